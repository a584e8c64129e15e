/*
 * Static helpers shared by the app: date arithmetic on Calendar, round trips between arrays and
 * semicolon-separated strings, localized text for reps, week and day labels and times,
 * package-name checks that pick the build variant, and theme and alert setup. Several methods read
 * or write per-training state in Global. There, training is an index from 0 to 4, and the day
 * counts from 0 with three days per week. createTrainingRecord moves the sets held in Global into
 * a database row and then clears them.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.HelpWeekActivity;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Truncates the time to midnight, keeping the milliseconds, then adds the given days plus one
	 * extra day. For example, 15:30 on the 10th with days = 2 gives 00:00 on the 13th.
	 * Calendar.add rolls over month and year ends.
	 */
	public static Date addDayToDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0); // delete time
		c.set(Calendar.MINUTE, 0); // delete time
		c.set(Calendar.SECOND, 0); // delete time
		c.add(Calendar.DAY_OF_YEAR, days); // + days
		c.add(Calendar.DAY_OF_YEAR, 1); // + 1 day
		return c.getTime();
	}

	/**
	 * Uses the same truncation, then adds the months and one day. Calendar clamps the day when the
	 * target month is shorter: 31 January plus one month is 28 February in a non-leap year, and
	 * the extra day makes it 1 March.
	 */
	public static Date addMonthToDate(Date date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0); // delete time
		c.set(Calendar.MINUTE, 0); // delete time
		c.set(Calendar.SECOND, 0); // delete time
		c.add(Calendar.MONTH, months); // + months
		c.add(Calendar.DAY_OF_YEAR, 1); // + 1 day
		return c.getTime();
	}

	/**
	 * Every element is followed by ";", including the last, so {true, false} becomes
	 * "true;false;".
	 */
	public static String convertBooleanArrayToString(boolean[] array) {
		String string = "";
		for (int i = 0; i < array.length; i++) {
			string += (String.valueOf(array[i]) + ";");
		}
		return string;
	}

	public static String convertIntArrayToString(int[] array) {
		String string = "";
		for (int i = 0; i < array.length; i++) {
			string += (String.valueOf(array[i]) + ";");
		}
		return string;
	}

	/**
	 * Empty or null entries become "-" because split in convertStringToStringArray would drop
	 * trailing empty strings.
	 */
	public static String convertStringArrayToString(String[] array) {
		String string = "";
		for (int i = 0; i < array.length; i++) {
			// empty entries are stored as "-"
			string += ((TextUtils.isEmpty(array[i]) ? "-" : array[i]) + ";");
		}
		return string;
	}

	/**
	 * split drops the empty piece left after the final ";". Any text other than "true" (ignoring
	 * case) parses as false, and an empty input yields the one-element array {false}.
	 */
	public static boolean[] convertStringToBooleanArray(String string) {
		String[] boolStrings = string.split(";");
		boolean[] boolArray = new boolean[boolStrings.length];
		for (int i = 0; i < boolStrings.length; i++) {
			boolArray[i] = Boolean.parseBoolean(boolStrings[i]);
		}
		return boolArray;
	}

	/**
	 * Any piece that is not an integer throws NumberFormatException, including the single piece
	 * produced by an empty input.
	 */
	public static int[] convertStringToIntArray(String string) {
		String[] strings = string.split(";");
		int[] array = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			array[i] = Integer.parseInt(strings[i]);
		}
		return array;
	}

	/**
	 * Reverses the "-" marker, so an entry that was literally "-" also comes back empty.
	 */
	public static String[] convertStringToStringArray(String string) {
		String[] strings = string.split(";");
		for (int i = 0; i < strings.length; i++) {
			strings[i] = strings[i].equals("-") ? "" : strings[i];
		}
		return strings;
	}

	/**
	 * Moves the sets held in Global for this training into a new database row stamped with the
	 * current time. Nothing is written when no sets are held.
	 */
	public static void createTrainingRecord(Context context, int training,
											int weekNday) {
		if (TextUtils.isEmpty(Global.getUserSets(training))) {
			// user did nothing
			return;
		}
		TrainingRecord record = new TrainingRecord();
		record.setDate(Calendar.getInstance().getTimeInMillis());
		record.setDay(weekNday);
		// The sets must be copied into the record before the next line clears them in Global.
		record.setSets(Global.getUserSets(training));

		Global.setUserSets(context, training, ""); // empty user sets

		// The helper is opened for this one insert and closed right after it.
		RecordsDBHelper db = new RecordsDBHelper(context);
		db.open();
		db.createTrainingRecord(training, record);
		db.close();
	}

	/**
	 * Returns the next moment (today or later) falling on the given day of week
	 * at the given hour and minute.
	 */
	public static Calendar getCalendarByDayOFWeek(int dayOfWeek, int hour,
												  int minute) {
		// NOTE: difference between standart date. SUNDAY --- 1 , MONDAY ---- 2
		// ... SATURDAY ------- 7
		// But cool Calendar's methods (for example add(Calendar.Day, 1) can
		// make correct replace to next month or year...)
		dayOfWeek = dayOfWeek + 1; // convert to real date

		// Example: at Wednesday (4) 10:00, dayOfWeek 1 becomes Monday (2) at 09:00, and diff is
		// -2, which plus 7 gives 5 days ahead. On the same day, a target at or before the current
		// minute also moves a week on. dayOfWeek is expected in 0..6 with Sunday as 0.
		Calendar finishDate = Calendar.getInstance();
		int diff = dayOfWeek - finishDate.get(Calendar.DAY_OF_WEEK);
		if (diff < 0
				|| diff == 0
				&& (finishDate.get(Calendar.HOUR_OF_DAY) > hour || (finishDate
				.get(Calendar.HOUR_OF_DAY) == hour && finishDate
				.get(Calendar.MINUTE) >= minute))) {
			// we need next week
			diff += 7;
		}
		// Adding days through Calendar crosses month and year borders. Only seconds are zeroed;
		// milliseconds stay as they were.
		finishDate.add(Calendar.DAY_OF_MONTH, diff);
		finishDate.set(Calendar.HOUR_OF_DAY, hour);
		finishDate.set(Calendar.MINUTE, minute);
		finishDate.set(Calendar.SECOND, 0);
		return finishDate;
	}

	public static DisplayMetrics getDisplayMetrics(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Picks the help text for the current week of a training from that training's string array,
	 * indexed by week (day / 3).
	 */
	public static String getHelpText(Activity a, int training) {
		int needWeek = Global.getDay(training) / 3;
		String additionalInfo = "";
		// With the jump-to-week-3 flag, week index 3 gets the extra note appended after a space,
		// and week index 2 shows the first week's text. For example, day 7 gives index 2, which is
		// shown as index 0.
		if (needWeek == 3 && Global.getJumpToWeek3(training))
			additionalInfo = " "
					+ a.getResources().getString(
					R.string.init_test_additional_info);
		else if (needWeek == 2 && Global.getJumpToWeek3(training))
			needWeek = 0; // like it is first week;

		switch (training) {
			case 0: // push_ups
				return (a.getResources().getStringArray(
						R.array.pushups_weeks_help))[needWeek]
						+ additionalInfo;
			case 1: // sit_ups
				return (a.getResources()
						.getStringArray(R.array.situps_weeks_help))[needWeek]
						+ additionalInfo;
			case 2: // dips
				return (a.getResources().getStringArray(
						R.array.dips_weeks_help))[needWeek]
						+ additionalInfo;
			case 3: // squats
				return (a.getResources().getStringArray(
						R.array.squats_weeks_help))[needWeek]
						+ additionalInfo;
			case 4: // pull_ups
				return (a.getResources().getStringArray(
						R.array.pullups_weeks_help))[needWeek]
						+ additionalInfo;
			// Training indexes other than 0 to 4 give an empty string.
			default:
				return "";
		}
	}

	/**
	 * Get correct ending to word depends on last number. Rules: Word = how many
	 * reps; Last number = number
	 */
	public static String getNumberWordString(int number, String one_string,
											 String few_string, String all_string) {
		// Examples: 21 ends in 1 and is not 11, so it gives one_string; 111 becomes 11, so
		// all_string; 23 gives few_string; 12, 5 and 0 give all_string. A negative number leaves a
		// negative remainder that matches no case, so it gives all_string.
		number %= 100; // save only last two digits
		switch (number % 10) { // check by last digit
			case 1:
				// 11 goes to the common form
				if (number != 11)
					return one_string;
				else
					break;
			case 2:
				if (number != 12)
					return few_string;
				else
					break;
			case 3:
				if (number != 13)
					return few_string;
				else
					break;
			case 4:
				if (number != 14)
					return few_string;
				else
					break;
		}
		return all_string;
	}

	public static String getRepsString(Context c, int reps) {
		// When the localized word is plain "reps", English singular and plural are returned
		// directly. Any other translation goes through the last-digit rule with three forms.
		if (c.getString(R.string.reps).toLowerCase().equals("reps")) {
			if (reps == 1)
				return "Rep";
			else
				return "Reps";
		}
		else {
			return getNumberWordString(reps, c.getString(R.string.reps_1),
					c.getString(R.string.reps_234),
					c.getString(R.string.reps_all));
		}
	}

	/**
	 * Size multiplier by screen layout: large - 1.5 (1 on old hdpi devices),
	 * xlarge - 2, others - 1.
	 */
	public static float getScreenSizeRatio(Context c) {
		// screenLayout packs several flags, so the mask keeps only the size bits before the
		// switch.
		int screenSize = c.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				// Breaking out here falls through to the default ratio of 1.
				if (Global.getDensityDpi() == DisplayMetrics.DENSITY_HIGH && VERSION.SDK_INT < VERSION_CODES.HONEYCOMB)
					break;
				return 1.5f;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return 2f;
			default:
				break;
		}
		return 1f;
	}

	public static String getStringFromDate(Context c, Date date) {
		return DateFormat.getDateFormat(c).format(date);
	}

	/**
	 * Passing true follows attribute references to the final value. resourceId stays 0 when the
	 * attribute does not resolve to a resource.
	 */
	public static int getThemeAttrValue(Context c, int attr) {
		TypedValue tv = new TypedValue();
		c.getTheme().resolveAttribute(attr, tv, true); // search value (go up the
														// tree!)
		return tv.resourceId;
	}

	/**
	 * Formats hour:minute with the device's time format and pads a one-digit hour with a leading
	 * zero.
	 */
	public static String getTimeInSistemFormat(Context c, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		String s = android.text.format.DateFormat.getTimeFormat(c).format(
				calendar.getTime());

		// Matches the hour to the 12-hour digits the formatter shows: 0 becomes 12, 13 becomes 1,
		// 15 becomes 3 and 23 becomes 11, while 1 to 12 stay as they are.
		if (!android.text.format.DateFormat.is24HourFormat(c))
			hour = hour == 0 ? 12 : hour % 13 + hour / 13;

		// For example, "9:05 AM" starts with "9:", which is not a number, so the first "9" is
		// replaced and the result is "09:05 AM".
		if (isNumeric(s.substring(0, 2))) // time already starts with a
											// two-digit hour
			return s;
		else
			// pad the hour with a leading zero
			return s.replaceFirst((hour + ""),
					((hour >= 0 && hour < 10 ? "0" : "") + hour));
	}

	/**
	 * Sums a ", "-separated list, so "10, 12, 8" gives 30. An empty string or any non-integer
	 * piece throws NumberFormatException.
	 */
	public static int getTotalReps(String reps) {
		int total = 0;
		String[] array = reps.split(", ");
		for (String r : array)
			total += Integer.parseInt(r);
		return total;
	}

	/**
	 * weekNday counts days from 0 with three days per week, so 7 shows week 3, day 2. Korean and
	 * Chinese put each number before its word, and Chinese adds 第 before each number.
	 */
	public static String getWeekNDayString(Context c, int weekNday) {
		if (Locale.getDefault().getLanguage().equals("ko")) { // korean
			return String.format("%d %s   %d %s", weekNday / 3 + 1,
					c.getString(R.string.week), weekNday % 3 + 1,
					c.getString(R.string.day));
		} else if (Locale.getDefault().getLanguage().equals("zh")) { // chinese
			return String.format("第 %d %s 第 %d %s", weekNday / 3 + 1,
					c.getString(R.string.week), weekNday % 3 + 1,
					c.getString(R.string.day));
		} else {
			return String.format("%s %d   %s %d", c.getString(R.string.week),
					weekNday / 3 + 1, c.getString(R.string.day), weekNday % 3 + 1);
		}
	}

	/**
	 * All the variant checks read the application package name; this one matches "full" or "pro"
	 * anywhere in it.
	 */
	public static boolean isFullVersion(Context context) {
		return context.getApplicationInfo().packageName.contains("full")
				|| context.getApplicationInfo().packageName.contains("pro");
	}

	/**
	 * Uses an exact match, unlike the substring checks around it.
	 */
	public static boolean isLiteVersion(Context c) {
		return c.getApplicationInfo().packageName
				.equals("lanveto.just6weeks");
	}

	/**
	 * Returns true only for text that Integer.parseInt accepts, so a sign is allowed but spaces,
	 * decimals and empty text are not.
	 */
	public static boolean isNumeric(String string) {
		try {
			Integer.parseInt(string);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static boolean isPushupsVersion(Context c) {
		return c.getApplicationInfo().packageName.contains("pushups");
	}

	public static boolean isSitupsVersion(Context c) {
		return c.getApplicationInfo().packageName.contains("situps");
	}

	public static boolean isTrialVersion(Context c) {
		return c.getApplicationInfo().packageName.contains("trial");
	}

	public static void log(String message) {
		Log.d("clog", message);
	}

	/**
	 * A purchase of all programs turns ads off first. Otherwise ads show only in the pushups,
	 * situps and base-package builds.
	 */
	public static boolean needAd(Context c) {
		if (Global.isPurchasedAllPrograms())
			return false;

		if (!isPushupsVersion(c) && !isSitupsVersion(c) && !isLiteVersion(c))
			return false;
		return true;
	}

	/**
	 * Puts a training back to the given day at its first set and clears the repeat flag.
	 */
	public static void resetToDay(Context context, int training, int day) {
		Global.setDay(context, training, day);
		Global.setSet(context, training, 0);
		Global.setNeedRepeatWorkout(context, training, false);
	}

	/**
	 * Stores the test flag, then does the same reset.
	 */
	public static void resetToDay(Context context, int training, int day, boolean needTest) {
		Global.setNeedTest(context, training, needTest);
		resetToDay(context, training, day);
	}

	/**
	 * Must run before the activity inflates its views to take effect. Numbers other than 0 to 4
	 * leave the current theme in place.
	 */
	public static void setTheme(Activity a, int themeNumber) {
		switch (themeNumber) {
			case 0:
				a.setTheme(R.style.Theme_Blue);
				break;
			case 1:
				a.setTheme(R.style.Theme_Yellow);
				break;
			case 2:
				a.setTheme(R.style.Theme_Purple);
				break;
			case 3:
				a.setTheme(R.style.Theme_Green);
				break;
			case 4:
				a.setTheme(R.style.Theme_Red);
				break;
		}
	}

	public static void showAlert(Context context, int messageID) {
		showAlert(context, context.getString(messageID));
	}

	public static void showAlert(Context context, int messageID, OnClickListener listener) {
		showAlert(context, context.getString(messageID), listener);
	}

	/**
	 * The default listener just cancels the dialog.
	 */
	public static void showAlert(Context context, String message) {
		showAlert(context, message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}

	/**
	 * The dialog is not cancelable, so the OK button is the only way to close it. Any exception
	 * while building or showing it is printed and swallowed.
	 */
	public static void showAlert(Context context, String message, OnClickListener listener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message)
					.setCancelable(false)
					.setNeutralButton(R.string.ok, listener)
					.show(); // shows alert box
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the week help screen for this training. The result comes back to the activity's
	 * onActivityResult with request code 1.
	 */
	public static void showHelp(Activity a, int training) {
		Intent helpIntent = new Intent(a, HelpWeekActivity.class);
		helpIntent.putExtra("training", training);
		a.startActivityForResult(helpIntent, 1); // start HelpWeekActivity
	}

	public static final String key3 = "bmvB8WKVvjORHdKtm/GMewxDLCX/0nDEbOIsCcY+iaZKWLsMOTAeO3ioxsnyd4gLAHTO/demF2SAmxHgZ525eT9mvBramp8OCjBzgqSdQmUOhnBf7OAxPqWya6pRSzgVMxZ1kgBuGCSTYNrR9jHrW9DBi8wIDAQAB";

}
