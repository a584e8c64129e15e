/*
 * Robolectric tests of the main screen's list of training items in each edition, chosen by the
 * application's package name before MainActivity is built. start builds the activity, runs posted
 * work and keeps the item list in a field that view, text and isOpen read from. Items open and
 * close through their header button, and the tests check labels, alarm icons, buy buttons, which
 * item is open after recreation, and the store link in the single-program edition.
 */
package lanveto.just6weeks.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Global;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Item list of the activity built last; start and the recreation test set it again, and view
	 * and text read from it.
	 */
	private LinearLayout trainings;

	@Before
	public void setUp() {
		AppState.reset();
	}

	private MainActivity start(String packageName) {
		// Set before the activity is built, because the edition is read from the package name.
		RuntimeEnvironment.getApplication().getApplicationInfo().packageName = packageName;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(packageName, activity.getApplicationInfo().packageName);
		trainings = (LinearLayout) activity.findViewById(R.id.layoutTrainings);
		return activity;
	}

	private View view(int item, int id) {
		return trainings.getChildAt(item).findViewById(id);
	}

	private String text(int item, int id) {
		return ((TextView) view(item, id)).getText().toString();
	}

	/** An open item hides its header; a closed one shows it. */
	private boolean isOpen(int item) {
		// The item counts as open when its header button is GONE.
		return view(item, R.id.imageButtonInfoBG).getVisibility() == View.GONE;
	}

	@Test
	public void freeEditionShowsDemosAndOpensOneItemAtATime() {
		// One day per program, separated by semicolons; program 2 is on day 4, which shows as Week
		// 2, Day 2.
		Global.getSettings(RuntimeEnvironment.getApplication()).edit().putString("days", "0;0;4;0;0;").commit();
		RecordsDBHelper db = new RecordsDBHelper(RuntimeEnvironment.getApplication());
		db.open();
		Alarm alarm = new Alarm();
		alarm.setEnable(true);
		// One enabled alarm for program 3 makes only that item show the alarm-on icon.
		db.createAlarm(3, alarm);
		db.close();
		MainActivity activity = start("lanveto.just6weeks");
		String[] titles = activity.getResources().getStringArray(R.array.training_title);
		assertEquals(5, trainings.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], text(i, R.id.textViewTraining));
			assertEquals(i == 2 ? "Week 2   Day 2" : "Week 1   Day 1", text(i, R.id.textViewWeekNDay));
			assertEquals(i == 3 ? R.drawable.alarm_on : R.drawable.alarm_off,
					shadowOf(((ImageView) view(i, R.id.imageViewAlarm)).getDrawable()).getCreatedFromResId());
			assertEquals("Demo", text(i, R.id.btnStart));
			assertEquals(View.VISIBLE, view(i, R.id.btnBuy).getVisibility());
			assertFalse(isOpen(i));
		}

		// Opening item 1 closes item 0, so at most one item is open.
		view(0, R.id.imageButtonInfoBG).performClick();
		assertTrue(isOpen(0));
		view(1, R.id.imageButtonInfoBG).performClick();
		assertTrue(isOpen(1));
		assertFalse(isOpen(0));
	}

	@Test
	public void turnedScreenReopensOnlyTheOpenItem() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// After recreation, no item is open.
		trainings = (LinearLayout) controller.recreate().get().findViewById(R.id.layoutTrainings);
		for (int i = 0; i < 5; i++) {
			assertFalse(isOpen(i));
		}
		view(2, R.id.imageButtonInfoBG).performClick();
		// After the second recreation, only item 2, the open one, is open again.
		trainings = (LinearLayout) controller.recreate().get().findViewById(R.id.layoutTrainings);
		assertTrue(isOpen(2));
		assertFalse(isOpen(0));
	}

	@Test
	public void fullEditionHasEveryProgramBought() {
		// The full edition labels every Start button as Start and hides every buy button.
		start("lanveto.just6weeks.full");
		for (int i = 0; i < 5; i++) {
			assertEquals("Start", text(i, R.id.btnStart));
			assertEquals(View.GONE, view(i, R.id.btnBuy).getVisibility());
		}
	}

	@Test
	public void singleProgramEditionShowsItsProgramAndTheFullEditionItem() {
		// The single-program edition lists its own program, already open, plus one item for the
		// full edition.
		MainActivity activity = start("lanveto.just6weeks.pushups");
		assertEquals(2, trainings.getChildCount());
		assertEquals("Push-ups", text(0, R.id.textViewTraining));
		assertTrue(isOpen(0));
		assertEquals("Get all five programs in Google Play", text(1, R.id.textViewGetThemAll));
		// Tapping the full-edition item opens its store page.
		view(1, R.id.imageButtonInfoBG).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=lanveto.just6weeks.full", intent.getDataString());
	}
}
