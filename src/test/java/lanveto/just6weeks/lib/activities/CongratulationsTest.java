/*
 * Robolectric tests that finish a training day from the main screen and then check the
 * congratulations screen: the reps total, the saved record, the day moved on, the chain of
 * dialogs, the buttons and the rating prompt. finishDay drives the real flow. Start on the main
 * screen opens TrainingActivity, and the test stores the user sets and returns RESULT_OK.
 * MainActivity then starts CongratulationsActivity for a result, and the test builds that activity
 * from the captured intent. All tests share state through Global settings and the RecordsDBHelper
 * database, and setUp resets both before MainActivity is built.
 */
package lanveto.just6weeks.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CongratulationsTest {

	/**
	 * Main screen that starts each training and receives the results the tests feed back to it.
	 */
	private MainActivity main;
	/**
	 * Kept so a test can return the congratulations result to main, which decides whether main
	 * finishes.
	 */
	private Intent congratulationsIntent;
	/**
	 * Kept so a test can recreate the congratulations screen as if the device were turned.
	 */
	private ActivityController<CongratulationsActivity> controller;

	@Before
	public void setUp() {
		// Runs before MainActivity is built so the activity starts from the state the reset
		// leaves, not from an earlier test.
		AppState.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work that setup posted to the main looper, so the list of training items exists
		// before anything is clicked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the program's day on the main screen and hands back a finished training. */
	private CongratulationsActivity finishDay(int training, int day, String userSets) {
		// With the day set and the need-test flag cleared, Start opens TrainingActivity instead of
		// the initial test, as the assertion below checks.
		Global.setDay(main, training, day);
		Global.setNeedTest(main, training, false);
		Global.setSet(main, training, 4);
		click(R.id.btnStart, training);
		Intent trainingIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TrainingActivity.class.getName(), trainingIntent.getComponent().getClassName());
		// Written before the result is delivered, because main reacts to RESULT_OK by starting the
		// congratulations screen, which totals these sets: 10 + 12 + 8 = 30.
		Global.setUserSets(main, training, userSets);
		shadowOf(main).receiveResult(trainingIntent, Activity.RESULT_OK, null);
		// The next activity started for a result after the training result arrives is the
		// congratulations screen.
		congratulationsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(CongratulationsActivity.class, congratulationsIntent).setup();
		return controller.get();
	}

	/**
	 * Clicks the view with the given id inside the item at index training of the list, then runs
	 * any posted work.
	 */
	private void click(int id, int training) {
		((ViewGroup) main.findViewById(R.id.layoutTrainings)).getChildAt(training).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages of the dialog chain, each closed with its OK. */
	private static List<String> dialogs() {
		List<String> messages = new ArrayList<String>();
		AlertDialog dialog;
		// Stops when no dialog has been shown or the latest one is closed; pressing OK can open
		// the next dialog, so each pass reads a new message. The list is empty when no dialog
		// appears.
		while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog.isShowing()) {
			messages.add(shadowOf(dialog).getMessage().toString());
			press(dialog, AlertDialog.BUTTON_NEUTRAL);
		}
		return messages;
	}

	@Test
	public void finishedDayIsTotalledSavedAndMovedOn() {
		CongratulationsActivity congratulations = finishDay(0, 1, "10, 12, 8");
		assertEquals(main.getString(R.string.total_reps, 30),
				((TextView) congratulations.findViewById(R.id.textViewTotalReps)).getText().toString());
		RecordsDBHelper db = new RecordsDBHelper(main);
		db.open();
		Cursor records = db.selectTrainingRecordsByTraning(0);
		assertTrue(records.moveToFirst());
		assertEquals(1, records.getInt(records.getColumnIndex("statistics_day")));
		assertEquals("10, 12, 8", records.getString(records.getColumnIndex("statistics_sets")));
		records.close();
		db.close();
		// Finishing day 1 moves the program on to day 2.
		assertEquals(2, Global.getDay(0));
		assertFalse(Global.getNeedTest(0));
		// An ordinary day with no repeat flag shows no dialog.
		assertEquals("[]", dialogs().toString());
		// A demo day does not count towards the rating prompt.
		assertEquals(0, Global.getTrainingDoneCount());

		// Done returns RESULT_OK and finishes; main then finishes too when it gets that result.
		congratulations.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(congratulations).getResultCode());
		assertTrue(congratulations.isFinishing());
		shadowOf(main).receiveResult(congratulationsIntent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void turnedScreenKeepsTheDayItRecordedOnce() {
		// The repeat flag makes finishing the day show the repeat-hard-week message.
		Global.setNeedRepeatWorkout(main, 0, true);
		finishDay(0, 1, "10, 12, 8");
		assertEquals("[" + main.getString(R.string.repeat_hard_week_message) + "]", dialogs().toString());
		// After recreation the total is still 30, the day is still 2 rather than 3, and only one
		// record exists, so the day is not saved twice; the repeat message is shown again.
		CongratulationsActivity turned = controller.recreate().get();
		assertEquals(main.getString(R.string.total_reps, 30),
				((TextView) turned.findViewById(R.id.textViewTotalReps)).getText().toString());
		assertEquals(2, Global.getDay(0));
		RecordsDBHelper db = new RecordsDBHelper(main);
		db.open();
		Cursor records = db.selectTrainingRecordsByTraning(0);
		assertEquals(1, records.getCount());
		records.close();
		db.close();
		assertEquals("[" + main.getString(R.string.repeat_hard_week_message) + "]", dialogs().toString());
		// Restart day takes the advanced day 2 back to the finished day 1.
		turned.findViewById(R.id.btnRestartDay).performClick();
		assertEquals(1, Global.getDay(0));
	}

	@Test
	public void lastDemoDayRemindsOfTheTestAndEndsTheDemo() {
		// Finishing day 5 of the free Push-ups demo shows the test reminder and then the
		// demo-ended message; the day becomes 6 and a test is needed again.
		finishDay(0, 5, "5");
		assertEquals("[" + main.getString(R.string.init_test_reminder) + ", "
				+ main.getString(R.string.demo_ended_description, "Push-ups") + "]", dialogs().toString());
		assertEquals(6, Global.getDay(0));
		assertTrue(Global.getNeedTest(0));
	}

	@Test
	public void dayToRepeatSkipsTheReminderAndLastDayShowsTheFinalTest() {
		// Bought program 2 with the repeat flag set: finishing day 14 shows only the repeat
		// message, moves to day 15, asks for a test and clears the flag.
		Global.setPurchasedAllPrograms(main);
		Global.setNeedRepeatWorkout(main, 2, true);
		finishDay(2, 14, "5");
		assertEquals("[" + main.getString(R.string.repeat_hard_week_message) + "]", dialogs().toString());
		assertEquals(15, Global.getDay(2));
		assertTrue(Global.getNeedTest(2));
		assertFalse(Global.getNeedRepeatWorkout(2));
		// Finishing day 17 shows entry 2 of the final-test descriptions, the one for this program,
		// and moves to day 18.
		finishDay(2, 17, "5");
		assertEquals("[" + main.getResources().getStringArray(R.array.final_test_description)[2] + "]",
				dialogs().toString());
		assertEquals(18, Global.getDay(2));
	}

	@Test
	public void buttonsDoWhatTheySay() {
		CongratulationsActivity congratulations = finishDay(1, 4, "5");
		// Reminders opens AlarmsActivity for program 1 and leaves this screen open.
		congratulations.findViewById(R.id.btnReminders).performClick();
		Intent alarms = shadowOf(congratulations).getNextStartedActivity();
		assertEquals(AlarmsActivity.class.getName(), alarms.getComponent().getClassName());
		assertEquals(1, alarms.getIntExtra("training", -1));
		assertFalse(congratulations.isFinishing());
		// Finishing day 4 advanced the program to 5, and Restart day puts it back to 4.
		congratulations.findViewById(R.id.btnRestartDay).performClick();
		assertEquals(4, Global.getDay(1));
		assertEquals(main.getString(R.string.repeat_day_message), ShadowToast.getTextOfLatestToast());
		assertTrue(congratulations.isFinishing());

		congratulations = finishDay(1, 4, "5");
		// Day 4 is week 2 day 2 (three days a week, counting from 0), so Restart week goes back to
		// day 3, the first day of week 2.
		congratulations.findViewById(R.id.btnRestartWeek).performClick();
		assertEquals(3, Global.getDay(1));
		assertEquals(main.getString(R.string.repeat_week_message), ShadowToast.getTextOfLatestToast());

		congratulations = finishDay(1, 4, "5");
		// Home cancels, leaves the day at 5 and does not make main finish.
		congratulations.findViewById(R.id.btnHome).performClick();
		assertTrue(congratulations.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(congratulations).getResultCode());
		assertEquals(5, Global.getDay(1));
		assertFalse(main.isFinishing());
	}

	@Test
	public void completedProgramGoesOnFromWeek4OrWeek1() {
		Global.setPurchasedAllPrograms(main);
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			// Day 18 is past the last day, so Start opens a dialog: the positive button goes to
			// day 9 (week 4), the negative to day 0 (week 1), and both ask for a test.
			Global.setDay(main, 3, 18);
			Global.setNeedTest(main, 3, false);
			click(R.id.btnStart, 3);
			press(ShadowAlertDialog.getLatestAlertDialog(), button);
			assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 9 : 0, Global.getDay(3));
			assertTrue(Global.getNeedTest(3));
		}
	}

	@Test
	public void everyFifthBoughtDayAsksForRatingAndNoThanksKeepsTheCheckBox() {
		Global.setPurchasedAllPrograms(main);
		// Four finished bought days show no dialog; the fifth brings the rating prompt.
		for (int i = 1; i < 5; i++) {
			finishDay(4, 1, "5");
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		finishDay(4, 1, "5");
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(((CheckBox) rating.findViewById(R.id.checkBoxTemplate)).isChecked());
		// No thanks leaves both the rate-later and the rated flags false.
		press(rating, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(Global.isRateLater());
		assertFalse(Global.isRated());
	}

	@Test
	public void rateOpensTheStorePage() {
		Global.setPurchasedAllPrograms(main);
		// Four counted days beforehand make this finished day the fifth, so the rating prompt
		// appears.
		for (int i = 1; i < 5; i++) {
			Global.addTrainingDoneCount(main);
		}
		CongratulationsActivity congratulations = finishDay(0, 1, "5");
		// Rate opens the store page for the app and marks it rated.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(congratulations).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=lanveto.just6weeks", store.getDataString());
		assertTrue(Global.isRated());
	}
}
