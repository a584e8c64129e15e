/*
 * Robolectric tests that drive a training day from the main screen for program 0. setUp resets app
 * state and builds MainActivity; start() writes the day, set, column and test flag through Global,
 * taps the first row's Start, checks which screen was launched for a result and builds that screen
 * from the recorded intent. Screens do some work on their own threads, so await() polls with short
 * sleeps and done() waits for the rest timer to appear. Tests then check on-screen text, Global
 * state, drawn timer pixels, the records database and the results handed back to main. The started
 * field links start() to later steps that reuse its intent.
 */
package lanveto.just6weeks.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Global;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingDayTest {

	/**
	 * Rebuilt for every test; Global setters are called with it as the context.
	 */
	private MainActivity main;
	/**
	 * Set by start() and reused by tests to rebuild the same screen or to return a result to main
	 * as if that screen had finished.
	 */
	private ShadowActivity.IntentForResult started;

	@Before
	public void setUp() {
		// Runs before the activity is built so the main screen is created from the reset state.
		AppState.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work that setup posted, so tests start with the main screen settled.
		idle();
	}

	private static void idle() {
		// Runs every main-looper task that is due now without moving the clock forward; timed
		// tasks need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Push-ups in column 1 at the day and set, test done: taps Start; returns the started screen. */
	private <T extends Activity> T start(Class<T> screen, int day, int set) {
		Global.setDay(main, 0, day);
		Global.setSet(main, 0, set);
		Global.setColumn(main, 0, 1);
		Global.setNeedTest(main, 0, false);
		((LinearLayout) main.findViewById(R.id.layoutTrainings)).getChildAt(0).findViewById(R.id.btnStart).performClick();
		// Takes the next recorded launch, so each call sees only what this tap started.
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// Built from the same intent so the screen gets whatever extras main put in it.
		T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
		idle();
		return activity;
	}

	/** Polls for the effect of a screen's own thread, running the main looper between polls if asked. */
	private static void await(BooleanSupplier condition, boolean runLooper) throws InterruptedException {
		// At most 500 polls of 10 ms, about 5 s; a condition already true returns without
		// sleeping.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			if (runLooper) {
				idle();
			}
		}
		// Fails the test if the condition never held within the polls.
		assertTrue(condition.getAsBoolean());
	}

	/** Taps Done, whose thread starts the rest by a post to the main looper. */
	private static void done(Activity activity) throws InterruptedException {
		activity.findViewById(R.id.btnDone).performClick();
		// The stop button shows only once the posted work has run, so the looper must run between
		// polls.
		await(() -> visible(activity, R.id.btnStopTimer), true);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void weekHelpLeadsToTheTraining() throws Exception {
		Global.setJumpToWeek3(main, 0, true);
		// With the jump-to-week-3 flag set, day 3 opens the week help screen with request code 1
		// instead of the training.
		HelpWeekActivity help = start(HelpWeekActivity.class, 3, 0);
		assertEquals(1, started.requestCode);
		assertEquals(help.getResources().getStringArray(R.array.pushups_weeks_help)[1], text(help, R.id.textHelp));
		// Opening the help clears the flag, so it shows only once.
		assertFalse(Global.getJumpToWeek3(0));
		help.findViewById(R.id.btnOK).performClick();
		// No looper run needed: the OK tap marks the screen finishing directly.
		await(help::isFinishing, false);
		// Hands help's result code to main, which then launches TrainingActivity with request code
		// 3.
		shadowOf(main).receiveResult(started.intent, shadowOf(help).getResultCode(), null);
		ShadowActivity.IntentForResult training = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TrainingActivity.class.getName(), training.intent.getComponent().getClassName());
		assertEquals(3, training.requestCode);
	}

	@Test
	public void setsRestsAndChangedReps() throws Exception {
		// Day 2 of week 1, column 1: 60 s rest, sets 4,5,3x2,3,5+.
		TrainingActivity training = start(TrainingActivity.class, 1, 0);
		assertEquals("4 5 3x2 3 5+ 4", text(training, R.id.textSet1) + " " + text(training, R.id.textSet2) + " "
				+ text(training, R.id.textSet3) + " " + text(training, R.id.textSet4) + " "
				+ text(training, R.id.textSet5) + " " + text(training, R.id.textMainCounter));
		done(training);
		// Each Done appends the reps just done to the day's user sets.
		assertEquals("4", Global.getUserSets(0));
		assertTrue(visible(training, R.id.timerView));
		assertFalse(visible(training, R.id.btnDone));

		training.findViewById(R.id.btnAdd30Sec).performClick();
		// Adding 30 s to the 60 s rest gives 90000 ms for both the total and the time left.
		assertEquals(90000, TrainingActivity.mTimeoutMillis);
		assertEquals(90000, TrainingActivity.mLeftMillis);
		// Moves the clock 10 s; the counter then reads 81 for a 90 s rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("81", text(training, R.id.textMainCounter));
		// 80 of 90 s left: the sector reaches 3 o'clock but not the point just left of 12.
		View timer = training.findViewById(R.id.timerView);
		// A new ARGB_8888 bitmap is fully transparent, so a pixel of 0 below means nothing was
		// drawn there.
		Bitmap bitmap = Bitmap.createBitmap(timer.getWidth(), timer.getHeight(), Bitmap.Config.ARGB_8888);
		timer.draw(new Canvas(bitmap));
		assertNotEquals(0, bitmap.getPixel(timer.getWidth() * 7 / 8, timer.getHeight() / 2));
		assertEquals(0, bitmap.getPixel(timer.getWidth() / 2 - 4, timer.getHeight() / 8));

		training.findViewById(R.id.btnStopTimer).performClick();
		assertFalse(visible(training, R.id.timerView));
		// Stopping the rest early shows the next set's target, 5.
		assertEquals("5", text(training, R.id.textMainCounter));

		training.findViewById(R.id.layoutChangeReps).performClick();
		ListView reps = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The reps dialog offers 201 choices; position 2 sets the reps to 2.
		assertEquals(201, reps.getCount());
		reps.performItemClick(null, 2, 2);
		assertEquals("2", text(training, R.id.textChangeReps));
		// Doing other than the planned reps marks the workout for repeating.
		assertTrue(Global.getNeedRepeatWorkout(0));
		done(training);
		// Sets are stored comma-separated: "4" then "4, 2".
		assertEquals("4, 2", Global.getUserSets(0));

		// The rest runs out by itself; the added 30 s stay until a restart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
		assertFalse(visible(training, R.id.btnDone));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(visible(training, R.id.btnDone));
		assertEquals("3", text(training, R.id.textMainCounter));
	}

	@Test
	public void restartOnTheSecondTapRecordsTheDaySoFar() throws Exception {
		TrainingActivity training = start(TrainingActivity.class, 1, 0);
		done(training);
		training.findViewById(R.id.btnStopTimer).performClick();
		// Read first so the toggle can be checked in either direction.
		boolean soundOn = Global.isSoundOn();
		View restart = training.findViewById(R.id.btnRestart);
		restart.performClick();
		// The first Restart tap only shows a toast asking for a second tap.
		assertEquals(training.getString(R.string.click_restart_day), ShadowToast.getTextOfLatestToast());
		// Any other tap in between asks for two taps again.
		training.findViewById(R.id.btnSound).performClick();
		assertEquals(!soundOn, Global.isSoundOn());
		// The default is the old value, so this passes only if "sound_on" was written with the new
		// one.
		assertEquals(!soundOn, Global.getSettings(training).getBoolean("sound_on", soundOn));
		// Because the sound tap came between, this counts as a first tap again: set and counter
		// are unchanged.
		restart.performClick();
		assertEquals(1, Global.getSet(0));
		assertEquals("5", text(training, R.id.textMainCounter));

		// Two taps in a row restart: set 0, empty user sets, first target 4, and the day so far is
		// stored as one record.
		restart.performClick();
		assertEquals(0, Global.getSet(0));
		assertEquals("", Global.getUserSets(0));
		assertEquals("4", text(training, R.id.textMainCounter));
		RecordsDBHelper db = new RecordsDBHelper(training);
		db.open();
		Cursor records = db.selectTrainingRecordsByTraning(0);
		assertEquals(1, records.getCount());
		records.moveToFirst();
		assertEquals("4", records.getString(records.getColumnIndex("statistics_sets")));
		// The stored day is the Global day, 1, not the set.
		assertEquals(1, records.getInt(records.getColumnIndex("statistics_day")));
		records.close();
		db.close();
	}

	@Test
	public void reopenedOnTheLastSetWaitsForItUnlessItIsDone() {
		// Day 1, column 1: sets 4,5,4,3,5+, the first four done.
		Global.setUserSets(main, 0, "4, 5, 4, 3");
		TrainingActivity training = start(TrainingActivity.class, 0, 4);
		assertFalse(training.isFinishing());
		assertEquals("5+", text(training, R.id.textMainCounter));
		// With five sets recorded, rebuilding the same screen finishes it at once with RESULT_OK.
		Global.setUserSets(main, 0, "4, 5, 4, 3, 6");
		training = Robolectric.buildActivity(TrainingActivity.class, started.intent).setup().get();
		assertTrue(training.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(training).getResultCode());
	}

	/** Day 1, column 1 (4,5,4,3,5+) from set 3: Done, Stop, then Done on the last set. */
	private TrainingActivity lastSet() throws Exception {
		// Starting at set 3 makes the day's sets "3, 5" once the last Done records 5.
		TrainingActivity training = start(TrainingActivity.class, 0, 3);
		done(training);
		training.findViewById(R.id.btnStopTimer).performClick();
		assertEquals("5+", text(training, R.id.textMainCounter));
		training.findViewById(R.id.btnDone).performClick();
		return training;
	}

	@Test
	public void lastSetShowsTheAdThenCongratulations() throws Exception {
		TrainingActivity training = lastSet();
		// The result code is set before the screen finishes.
		await(() -> shadowOf(training).getResultCode() == Activity.RESULT_OK, false);
		// Gives any background work time to act; without the looper the screen still must not
		// finish.
		Thread.sleep(100);
		// The ad stand-in shows and closes on the main looper; only its close finishes the screen.
		assertFalse(training.isFinishing());
		// Running the looper lets the close run, after which the screen finishes.
		await(training::isFinishing, true);
		assertEquals("3, 5", Global.getUserSets(0));

		// An OK result from the training makes main open the congratulations screen.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CongratulationsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withEveryProgramBoughtNoAdAndTheDayEndsAtOnce() throws Exception {
		// Marks every program bought, which changes the last-set path below.
		Global.setPurchasedAllPrograms(main);
		TrainingActivity training = lastSet();
		// Without running the main looper: no ad to show and close first.
		await(training::isFinishing, false);
		assertEquals(Activity.RESULT_OK, shadowOf(training).getResultCode());
	}
}
