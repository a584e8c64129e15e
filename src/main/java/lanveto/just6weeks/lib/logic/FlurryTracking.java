/*
 * Wraps the Flurry analytics agent: it opens and closes sessions and logs events. The string
 * constants supply the screen names and action types passed to trackAction.
 */
package lanveto.just6weeks.lib.logic;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracking {

	/**
	 * Screen names, passed to trackAction as the event name.
	 */
	public static final String STATISTICS_ACTIVITY = "StatisticsActivity";
	public static final String HELP_WEEK_ACTIVITY = "HelpWeekActivity";
	public static final String ALARMS_ACTIVITY = "AlarmsActivity";
	public static final String INITIAL_TEST_ACTIVITY = "InitialTestActivity";
	public static final String MAIN_ACTIVITY = "MainActivity";
	public static final String TRAINING_ACTIVITY = "TrainingActivity";
	public static final String CONGRATULATIONS_ACTIVITY = "CongratulationsActivity";
	public static final String SETTINGS_ACTIVITY = "SettingsActivity";

	/**
	 * Action types, used as the parameter key in trackAction.
	 */
	public static final String CLICK_ACTION = "Clicks";
	public static final String SHOW_DIALOG_ACTION = "Show Dialog";
	public static final String REQUEST_PURCHASE_ACTION = "Request Purchase";
	public static final String OTHER_ACTION = "Other";

	public static final String NOT_PURCHASED = "Not Purchased";
	public static final String PURCHASED = "Purchased";

	/**
	 * Ends the session that startSession opened with this context.
	 */
	public static void endSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/**
	 * Picks the session key by checking the app variant in order (push-ups, then sit-ups, then
	 * full) and falls back to a default key when none matches.
	 */
	public static void startSession(Context context) {
		if (Utils.isPushupsVersion(context)) {
			FlurryAgent.onStartSession(context, "FLURRY_API_KEY_PUSHUPS");
		} else if (Utils.isSitupsVersion(context)) {
			FlurryAgent.onStartSession(context, "FLURRY_API_KEY_SITUPS");
		} else if (Utils.isFullVersion(context)) {
			FlurryAgent.onStartSession(context, "FLURRY_API_KEY_FULL");
		} else {
			FlurryAgent.onStartSession(context, "FLURRY_API_KEY_DEFAULT");
		}

	}

	/**
	 * Logs one event named after the screen, with a single parameter whose key is the action and
	 * whose value is the name. Example: trackAction(MAIN_ACTIVITY, CLICK_ACTION, "start") logs
	 * event MainActivity with Clicks=start.
	 */
	public static void trackAction(String activity, String action, String name) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(action, name);
		FlurryAgent.logEvent(activity, params);
	}
}
