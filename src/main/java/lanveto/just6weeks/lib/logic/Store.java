package lanveto.just6weeks.lib.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The store this build is sold in: Google Play.
 */
public class Store {

	private static final String FULL_VERSION_PACKAGE = "lanveto.just6weeks.full";

	public static boolean hasLinkToStore() {
		return true;
	}

	public static String getName(Context context) {
		return "Google Play";
	}

	public static void goToFullVersion(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + FULL_VERSION_PACKAGE)));
	}

	public static void rateApp(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	/**
	 * Only the builds that show ads ask for it (Utils.needAd): pushups, situps, otherwise the
	 * lite build.
	 */
	public static String getAdMobInterstitialAppID(Activity activity) {
		if (Utils.isPushupsVersion(activity)) {
			return "ADMOB_INTERSTITIAL_ID_PUSHUPS";
		} else if (Utils.isSitupsVersion(activity)) {
			return "ADMOB_INTERSTITIAL_ID_SITUPS";
		}
		return "ADMOB_INTERSTITIAL_ID_DEFAULT";
	}
}
