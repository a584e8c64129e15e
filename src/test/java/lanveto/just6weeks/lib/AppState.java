package lanveto.just6weeks.lib;

import android.content.Context;

import lanveto.just6weeks.lib.logic.Global;

import org.robolectric.RuntimeEnvironment;

/**
 * Global keeps its values in statics, which outlive one Robolectric test. Tests call reset() first:
 * it stores the first-start values under Global's keys and lets the next Global.init load them.
 */
public class AppState {

	public static void reset() {
		Context context = RuntimeEnvironment.getApplication();
		Global.getSettings(context).edit()
				.putString("days", "0;0;0;0;0;")
				.putString("columns", "0;0;0;0;0;")
				.putString("sets", "0;0;0;0;0;")
				.putString("needTest", "true;true;true;true;true;")
				.putString("purchasedTrainings", "false;false;false;false;false;")
				.putString("jump_to_week3", "false;false;false;false;false;")
				.putString("user_sets", "-;-;-;-;-;")
				.putString("need_repeat_workout", "false;false;false;false;false;")
				.commit();
		Global.dataLoaded = false;
		Global.densitySet = false;
	}
}
