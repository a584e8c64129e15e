/*
 * Tests how the lite build sells programs, starting each test from a reset first-start state.
 * startEndedDemo moves a program to day 6 without a pending test, so its start button opens the
 * ended-demo dialog, whose message it checks before pressing a button. The negative button
 * restarts the demo. The positive button opens the full edition's store page by default, or an
 * in-app purchase dialog once the lite-full policy is off. Stored billing transactions are
 * restored when MainActivity opens, and only a completed purchase unlocks programs.
 */
package lanveto.just6weeks.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Global;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyingTest {

	private MainActivity main;

	@Before
	public void setUp() {
		AppState.reset();
	}

	private void openMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles so work posted during start, including restoring purchases, has finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View item(int training, int id) {
		return ((ViewGroup) main.findViewById(R.id.layoutTrainings)).getChildAt(training).findViewById(id);
	}

	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Start on a demo past its second week, then the given button of the dialog that opens. */
	private void startEndedDemo(int training, int button) {
		Global.setDay(main, training, 6);
		// With a test still pending, the start button would not reach the ended-demo dialog.
		Global.setNeedTest(main, training, false);
		click(item(training, R.id.btnStart));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.demo_ended_restart_description, Global.getTrainingTitle(main, training)),
				shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(button));
	}

	private void assertNothingUnlocked() {
		assertEquals(0, Global.getPurchasedCount());
		for (int i = 0; i < 5; i++) {
			assertEquals("Demo", ((TextView) item(i, R.id.btnStart)).getText().toString());
			assertEquals(View.VISIBLE, item(i, R.id.btnBuy).getVisibility());
		}
	}

	@Test
	public void endedDemoRestartsOrOpensTheFullEditionInTheStore() {
		openMain();
		startEndedDemo(3, AlertDialog.BUTTON_NEGATIVE);
		// Restarting puts the program back at day 0 with its test pending again.
		assertEquals(0, Global.getDay(3));
		assertTrue(Global.getNeedTest(3));

		startEndedDemo(3, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The same address Store.goToFullVersion builds from the full edition's package.
		assertEquals("market://details?id=lanveto.just6weeks.full", store.getDataString());
		assertNothingUnlocked();
	}

	@Test
	public void inAppPurchaseIsAnsweredUnpaidAndUnlocksNothing() {
		// A transaction that is not a purchase unlocks nothing when restored.
		Transaction refunded = new Transaction();
		refunded.productId = "full_product_5";
		refunded.purchaseState = Transaction.PurchaseState.REFUNDED;
		BillingController.storeTransaction(RuntimeEnvironment.getApplication(), refunded);
		openMain();
		// With the policy off, the dialog's positive button opens the in-app purchase dialog
		// instead of the store.
		Global.setLiteFullPolicy(main, false);
		startEndedDemo(2, AlertDialog.BUTTON_POSITIVE);
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		// Program 2 is Dips, priced in the default English resources.
		assertEquals("Only Dips", ((TextView) buy.findViewById(R.id.radioTraining)).getText().toString());
		assertEquals("All programs for $2.99", ((TextView) buy.findViewById(R.id.radioAllTrainings)).getText().toString());
		click(buy.findViewById(R.id.radioAllTrainings));
		click(buy.getButton(AlertDialog.BUTTON_POSITIVE));
		// No activity was started and the buy dialog is still the latest, so the purchase went
		// unanswered and changed nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(buy, ShadowAlertDialog.getLatestAlertDialog());
		assertNothingUnlocked();
	}

	@Test
	public void restoredPurchaseUnlocksEveryProgram() {
		Transaction purchase = new Transaction();
		purchase.productId = "situps";
		purchase.purchaseState = Transaction.PurchaseState.PURCHASED;
		// Stored before MainActivity opens, so the restore at start finds it.
		BillingController.storeTransaction(RuntimeEnvironment.getApplication(), purchase);
		openMain();
		// A single purchased product, here "situps", unlocks all five programs.
		assertEquals(5, Global.getPurchasedCount());
		for (int i = 0; i < 5; i++) {
			assertEquals("Start", ((TextView) item(i, R.id.btnStart)).getText().toString());
			assertEquals(View.GONE, item(i, R.id.btnBuy).getVisibility());
		}
	}
}
