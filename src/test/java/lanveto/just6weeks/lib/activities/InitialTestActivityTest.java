/*
 * Robolectric tests of the initial test screen, reached by tapping Start on a main-screen item in
 * the free or the full edition. startTest sets the application's package name, which picks the
 * edition, and returns the intent MainActivity started with request code 2. pick opens
 * InitialTestActivity with that intent, touches a range button and taps Done. close() saves the
 * choice and finishes on its own thread, so awaitResultOk polls for the finish. Each test checks
 * the column, day, need-test and jump-to-week-3 values kept by Global.
 */
package lanveto.just6weeks.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitialTestActivityTest {

	@Before
	public void setUp() {
		AppState.reset();
	}

	/** Taps Start on the program's item (and Demo in the demo dialog); returns the test's intent. */
	private Intent startTest(String packageName, int training, boolean demo) {
		// The package name decides the edition: the base name runs programs as demos and asks for
		// a Demo tap, while the full-edition name has every program bought.
		RuntimeEnvironment.getApplication().getApplicationInfo().packageName = packageName;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((LinearLayout) main.findViewById(R.id.layoutTrainings)).getChildAt(training)
				.findViewById(R.id.btnStart).performClick();
		// The demo dialog needs its positive button before the test is started.
		if (demo) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		assertEquals(InitialTestActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	/** Opens the test, touches the range button (none if 0) and taps Done. */
	private InitialTestActivity pick(Intent intent, int button) {
		InitialTestActivity activity = Robolectric.buildActivity(InitialTestActivity.class, intent).setup().get();
		if (button != 0) {
			// Sends a touch-down event instead of a click, because the range buttons pick their
			// range on touch.
			activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		activity.findViewById(R.id.btnDone).performClick();
		return activity;
	}

	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A hidden range button reads as "-", so one string shows both labels and visibility.
		return view.getVisibility() == View.VISIBLE ? ((Button) view).getText().toString() : "-";
	}

	/** close() saves and finishes on its own thread. */
	private static void awaitResultOk(Activity activity) throws InterruptedException {
		// Waits up to 500 × 10 ms = 5 s for the worker thread to finish the activity.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void demoTestSavesThePickedRange() throws Exception {
		Intent intent = startTest("lanveto.just6weeks", 0, true);
		// Done with no range picked shows a toast and keeps the screen open.
		InitialTestActivity activity = pick(intent, 0);
		// Program 0 offers four ranges.
		assertEquals("0 - 5|6 - 10|11 - 20|21+", text(activity, R.id.btnSet1) + "|" + text(activity, R.id.btnSet2)
				+ "|" + text(activity, R.id.btnSet3) + "|" + text(activity, R.id.btnSet4));
		assertEquals(activity.getString(R.string.select_reps_count_message), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The second range gives column 1, and the test is no longer needed.
		awaitResultOk(pick(intent, R.id.btnSet2));
		assertEquals(1, Global.getColumn(0));
		assertFalse(Global.getNeedTest(0));

		// In the demo the top range gives column 2 without the week 3 offer.
		awaitResultOk(pick(intent, R.id.btnSet4));
		assertEquals(2, Global.getColumn(0));
		assertEquals(0, Global.getDay(0));
	}

	@Test
	public void topRangeOutsideTheDemoOffersWeek3() throws Exception {
		// Full edition, program 4: it has only three ranges, so its top range is the third button.
		Intent intent = startTest("lanveto.just6weeks.full", 4, false);
		InitialTestActivity activity = pick(intent, R.id.btnSet3);
		assertEquals("0 - 2|3 - 5|6+|-", text(activity, R.id.btnSet1) + "|" + text(activity, R.id.btnSet2)
				+ "|" + text(activity, R.id.btnSet3) + "|" + text(activity, R.id.btnSet4));
		// Accepting the week 3 offer moves to day 6, the first day of week 3, with column 1 and
		// the jump flag set.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitResultOk(activity);
		assertEquals(6, Global.getDay(4));
		assertEquals(1, Global.getColumn(4));
		assertTrue(Global.getJumpToWeek3(4));
		assertFalse(Global.getNeedTest(4));

		// Same screen for program 0 with its top range; declining the offer keeps day 0 and gives
		// column 2 without the jump flag.
		activity = pick(new Intent(intent).putExtra("training", 0), R.id.btnSet4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitResultOk(activity);
		assertEquals(0, Global.getDay(0));
		assertEquals(2, Global.getColumn(0));
		assertFalse(Global.getJumpToWeek3(0));
	}
}
