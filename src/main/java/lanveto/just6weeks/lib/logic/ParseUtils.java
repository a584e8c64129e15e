package lanveto.just6weeks.lib.logic;

import android.app.Activity;

import com.parse.Parse;
import com.parse.ParseAnalytics;

public class ParseUtils {

	private static boolean initialized = false;

	/**
	 * The Parse client is set up once per process, with the keys of the first matching variant
	 * (pushups, situps, full, otherwise default). Every call records an app opening.
	 */
	public static void init(Activity activity) {
		if (!initialized) {
			if (Utils.isPushupsVersion(activity)) {
				Parse.initialize(activity, "PARSE_APPLICATION_ID_PUSHUPS", "PARSE_CLIENT_KEY_PUSHUPS");
			} else if (Utils.isSitupsVersion(activity)) {
				Parse.initialize(activity, "PARSE_APPLICATION_ID_SITUPS", "PARSE_CLIENT_KEY_SITUPS");
			} else if (Utils.isFullVersion(activity)) {
				Parse.initialize(activity, "PARSE_APPLICATION_ID_FULL", "PARSE_CLIENT_KEY_FULL");
			} else {
				Parse.initialize(activity, "PARSE_APPLICATION_ID_DEFAULT", "PARSE_CLIENT_KEY_DEFAULT");
			}
			initialized = true;
		}
		ParseAnalytics.trackAppOpenedInBackground(activity.getIntent());
	}
}
