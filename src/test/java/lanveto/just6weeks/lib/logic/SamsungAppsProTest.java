/*
 * Robolectric tests of SamsungAppsPro's start-up check, which reports its outcome to a Handler.
 * check() builds a bare Activity, overrides its package name, loads the saved preferences, starts
 * the check, runs the main looper and returns the message codes received. A package other than the
 * pro one gets code 0; the pro one gets code 1, a toast and a stored license flag of false.
 */
package lanveto.just6weeks.lib.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.R;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SamsungAppsProTest {

	/**
	 * The what codes, in arrival order.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Bound to the main looper, so messages arrive only when check() idles it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	private List<Integer> check(String packageName) {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// Overwrites the package name the check reads from the application info.
		activity.getApplicationInfo().packageName = packageName;
		SamsungAppsPro.loadSharedPreferences(activity);
		SamsungAppsPro.initSamsungAppsPro(activity, handler);
		shadowOf(Looper.getMainLooper()).idle();
		return messages;
	}

	@Test
	public void otherBuildGoesOn() {
		assertEquals("[0]", check("lanveto.just6weeks.full").toString());
	}

	@Test
	public void proEditionRefusedClosesAndTellsTheUser() {
		assertEquals("[1]", check("lanveto.just6weeks.pro").toString());
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(R.string.login_with_samsung_account),
				ShadowToast.getTextOfLatestToast());
		// The default is true, so this passes only if the flag was written as false.
		assertFalse(Global.getSettings(context).getBoolean("samsung_apps_pro_license_valid", true));
	}
}
