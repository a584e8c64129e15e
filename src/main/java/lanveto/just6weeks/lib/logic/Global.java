/*
 * Holds the app's progress and settings for five training programs in static fields. They are
 * loaded once from the default shared preferences and written back on every change. Callers run
 * init or loadData before reading, and each setter updates its field and then commits its key, so
 * memory and storage stay in step. Per-training values are arrays indexed 0 to 4, stored as
 * strings through the Utils converters. Purchase flags are read from storage, then overridden by
 * the installed variant, and billing transactions can raise them to all five. The class also
 * caches display metrics and drives one interstitial ad whose dismissal closes the activity.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.List;

import net.robotmedia.billing.model.Transaction;

/**
 * Setters chain edit() straight into commit(), which writes synchronously, so each value is stored
 * before its setter returns.
 */
@SuppressLint("CommitPrefEdits")
public class Global {
	public static final String key2 = "YOUR_LICENSE_KEY_PART_2";	
	private static final String DAYS = "days";
	private static final String COLUMNS = "columns";
	private static final String SETS = "sets";
	private static final String NEED_TEST = "needTest";
	private static final String PURCHASED_TRAININGS = "purchasedTrainings";
	private static final String DISABLE_AD_LAST_TIME = "disable_ad_last_time";
	private static final String DISABLE_AD_REMAINING_TIME = "disable_ad_remaining_time";
	private static final String RATED = "rated";
	private static final String RATE_LATER = "rate_later";
	private static final String JUMP_TO_WEEK3 = "jump_to_week3";
	private static final String ONE_TRAINING_DEMO = "one_training_demo";
	private static final String SOUND_ON = "sound_on";
	private static final String USER_SETS = "user_sets";
	private static final String NEED_REPEAT_WORKOUT = "need_repeat_workout";
	private static final String APP_VERSION = "app_version";
	private static final String UPDATED = "updated";
	private static final String LITE_FULL_POLICY = "lite_full_policy";
	private static final String TRAINING_DONE_COUNT = "training_done_count";
	/**
	 * Set only at the very end of loadData. While it is false, init calls loadData; once it is
	 * true, loadData returns at once, so stored values are read at most once per process.
	 */
	public static boolean dataLoaded = false;
	
	/**
	 * Per-training arrays with one slot per program. These literals are the defaults kept when a
	 * key was never saved, and loadData swaps in the parsed arrays when it was. A training index
	 * outside the array range makes the accessors throw ArrayIndexOutOfBoundsException.
	 */
	private static int[] days = { 0, 0, 0, 0, 0 };
	private static int[] columns = { 0, 0, 0, 0, 0 };
	private static int[] sets = { 0, 0, 0, 0, 0 };
	/**
	 * Defaults to true so that a program with no saved state starts with its test.
	 */
	private static boolean[] needTest = { true, true, true, true, true };
	private static boolean[] purchasedTrainings = { false, false, false, false, false };
	private static boolean rated = false;
	private static boolean rateLater = false;
	/**
	 * Raw millisecond values that this class only saves and returns.
	 */
	private static long disableAdLastTimeMillis = 0;
	private static long disableAdRemainingTimeMillis = 0;
	private static boolean[] jumpToWeek3 = { false, false, false, false, false };
	private static boolean oneTrainingDemo = false;
	private static boolean soundOn = false;
	private static String[] userSets = { "", "", "", "", "" };
	private static boolean[] needRepeatWorkout = { false, false, false, false, false };
	private static int appVersion = 0;
	private static boolean updated = false;
	private static boolean lite_full_policy = false;
	private static int trainingDoneCount = 0;
	
	/**
	 * Reads display metrics once per process, guarded by densitySet, then loads preferences if
	 * they are not yet in memory. The activity is needed here for the metrics.
	 */
	public static void init(Activity activity) {
		if (!densitySet) {
			setDensity(Utils.getDisplayMetrics(activity).density);
			setDensityDpi(Utils.getDisplayMetrics(activity).densityDpi);
			setHeightPixels(Utils.getDisplayMetrics(activity).heightPixels);
			densitySet = true;
		}
		if (dataLoaded == false) {
			loadData(activity);
		}
	}
	
	/**
	 * Null whenever no ad is wanted. showInterstitialAd treats null, or an ad that has not
	 * finished loading, as a signal to finish the activity directly.
	 */
	private static InterstitialAd interstitial;
	
	public static void createInterstitialAd(final Activity activity) {
		// Cleared first so that an ad built for an earlier activity is not shown when Utils.needAd
		// now returns false.
		interstitial = null;
		if (!Utils.needAd(activity)) {
			return;
		} 
			
    	interstitial = new InterstitialAd(activity, Store.getAdMobInterstitialAppID(activity));
    	AdRequest adRequest = new AdRequest();
    	interstitial.loadAd(adRequest);
    	interstitial.setAdListener(new AdListener() {
			
			@Override
			public void onReceiveAd(Ad ad) {
			}
			
			@Override
			public void onPresentScreen(Ad ad) {
			}
			
			@Override
			public void onLeaveApplication(Ad ad) {
			}
			
			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			}
			
			// Dismissing the ad closes the activity, so both the ad path and the fallback in
			// showInterstitialAd end with the activity finished.
			@Override
			public void onDismissScreen(Ad ad) {
				activity.finish();
			}
		});
	}
	
	/**
	 * Acts as an activity's exit path. If the ad is loaded it is shown and the listener finishes
	 * the activity on dismissal; otherwise the activity finishes at once.
	 */
	public static void showInterstitialAd(Activity activity) {
		if (interstitial != null && interstitial.isReady()) {
			interstitial.show();
		} else {
			activity.finish();
		}
	}
	
	/**
	 * Each per-training key replaces its array only when present, so missing keys keep the
	 * in-memory defaults. Among the scalar keys, rateLater, soundOn and lite_full_policy default
	 * to true, and the rest default to false or 0.
	 */
	public static void loadData(Context context) {
		if (dataLoaded) {
			return;
		}
		SharedPreferences settings = getSettings(context);
		
		String daysStr = settings.getString(DAYS, null);
		if (daysStr != null) {
			days = Utils.convertStringToIntArray(daysStr);
		}
		
		String columnsStr = settings.getString(COLUMNS, null);
		if (columnsStr != null) {
			columns = Utils.convertStringToIntArray(columnsStr);
		}
		
		String setsStr = settings.getString(SETS, null);
		if (setsStr != null) {
			sets = Utils.convertStringToIntArray(setsStr);
		}
		
		String needTestStr = settings.getString(NEED_TEST, null);
		if (needTestStr != null) {
			needTest = Utils.convertStringToBooleanArray(needTestStr);
		}
		
		String purchasedTrainingsStr = settings.getString(PURCHASED_TRAININGS, null);
		if (purchasedTrainingsStr != null) {
			purchasedTrainings = Utils.convertStringToBooleanArray(purchasedTrainingsStr);
		}
		
		// Runs after the stored flags are read, so the installed variant wins. A full build
		// unlocks all five programs, the pushups build only index 0 and the situps build only
		// index 1, while other builds keep the stored flags.
		if (Utils.isFullVersion(context)) {
			purchasedTrainings = new boolean[] { true, true, true, true, true };
		} else if (Utils.isPushupsVersion(context)) {
			purchasedTrainings = new boolean[] { true, false, false, false, false };
		} else if (Utils.isSitupsVersion(context)) {
			purchasedTrainings = new boolean[] { false, true, false, false, false };
		}
		
		
		rated = settings.getBoolean(RATED, false);
		rateLater = settings.getBoolean(RATE_LATER, true);
		trainingDoneCount = settings.getInt(TRAINING_DONE_COUNT, 0);
		
		String jumpToWeek3Str = settings.getString(JUMP_TO_WEEK3, null);
		if (jumpToWeek3Str != null) {
			jumpToWeek3 = Utils.convertStringToBooleanArray(jumpToWeek3Str);
		}
		
		String userSetsStr = settings.getString(USER_SETS, null);
		if (userSetsStr != null) {
			userSets = Utils.convertStringToStringArray(userSetsStr);
		}
		
		String needRepeatWorkoutStr = settings.getString(NEED_REPEAT_WORKOUT, null);
		if (needRepeatWorkoutStr != null) {
			needRepeatWorkout = Utils.convertStringToBooleanArray(needRepeatWorkoutStr);
		}
		
		oneTrainingDemo = settings.getBoolean(ONE_TRAINING_DEMO, false);
		
		soundOn = settings.getBoolean(SOUND_ON, true);
		
		lite_full_policy = settings.getBoolean(LITE_FULL_POLICY, true);
		
		disableAdLastTimeMillis = settings.getLong(DISABLE_AD_LAST_TIME, 0);
		disableAdRemainingTimeMillis = settings.getLong(DISABLE_AD_REMAINING_TIME, 0);
	
		appVersion = settings.getInt(APP_VERSION, 0);
		updated = settings.getBoolean(UPDATED, false);
		
		// Runs before dataLoaded is set, so if it throws, the flag stays false and the next call
		// reloads everything.
		SamsungAppsPro.loadSharedPreferences(context);
		
		dataLoaded = true;
	}
	
	/**
	 * Returns one program to its starting state: day, column and set 0, test needed, no week-3
	 * jump, empty user sets and no repeat. All seven arrays are then saved in a single commit, and
	 * purchase flags are left as they are.
	 */
	public static void resetData(Context context, int training) {
		days[training] = 0;
		columns[training] = 0;
		sets[training] = 0;
		needTest[training] = true;
		jumpToWeek3[training] = false;
		userSets[training] = "";
		needRepeatWorkout[training] = false;
		
		Editor editor = getSettings(context).edit();
		
		editor.putString(DAYS, Utils.convertIntArrayToString(days));
		editor.putString(COLUMNS, Utils.convertIntArrayToString(columns));
		editor.putString(SETS, Utils.convertIntArrayToString(sets));
		editor.putString(NEED_TEST, Utils.convertBooleanArrayToString(needTest));
		editor.putString(JUMP_TO_WEEK3, Utils.convertBooleanArrayToString(jumpToWeek3));
		editor.putString(USER_SETS, Utils.convertStringArrayToString(userSets));
		editor.putString(NEED_REPEAT_WORKOUT, Utils.convertBooleanArrayToString(needRepeatWorkout));		
		
		editor.commit();
	}
	
	/**
	 * Filled by init from the first activity's display metrics; the getters return 0 until then.
	 */
	public static boolean densitySet = false;
	private static float density = 0;
	private static int densityDpi = 0;
	private static int heightPixels = 0;
	
	public static void setDensity(float val) {
		density = val;
	}
	
	public static float getDensity() {
		return density;
	}
	
	public static void setDensityDpi(int densityDpi) {
		Global.densityDpi = densityDpi;
	}
	
	public static int getDensityDpi() {
		return densityDpi;
	}
	
	public static void setHeightPixels(int heightPixels) {
		Global.heightPixels = heightPixels;
	}
	
	public static int getHeightPixels() {
		return heightPixels;
	}
	
	public static void setDay(Context context, int training, int day) {
		days[training] = day;
		getSettings(context).edit().putString(DAYS, Utils.convertIntArrayToString(days)).commit();
	}
	
	public static int getDay(int training) {
		return days[training];
	}
	
	/**
	 * Weeks of three days, counted from zero: day 7 gives 7 / 3 = 2, which is the third week.
	 */
	public static int getWeek(int training) {
		return days[training] / 3;
	}
	
	public static void setColumn(Context context, int training, int column) {
		columns[training] = column;
		getSettings(context).edit().putString(COLUMNS, Utils.convertIntArrayToString(columns)).commit();
	}
	
	public static int getColumn(int training) {
		return columns[training];
	}
	
	public static void setSet(Context context, int training, int set) {
		sets[training] = set;
		getSettings(context).edit().putString(SETS, Utils.convertIntArrayToString(sets)).commit();
	}
	
	public static int getSet(int training) {
		return sets[training];
	}
	
	public static void setNeedTest(Context context, int training, boolean needTestVal) {
		needTest[training] = needTestVal;
		getSettings(context).edit().putString(NEED_TEST, Utils.convertBooleanArrayToString(needTest)).commit();
	}
	
	public static boolean getNeedTest(int training) {
		return needTest[training];
	}
	
	/**
	 * The product id depends on how many programs are still locked. With 2 bought, 5 - 2 = 3 gives
	 * full_product_3.
	 */
	public static String getPurchaseFullProduct() {
		return "full_product_" + (5 - getPurchasedCount());
	}
	
	public static int getPurchasedCount() {
		int count = 0;
		for (boolean purchased : purchasedTrainings) {
			count += purchased ? 1 : 0;
		}
		return count;
	}
	
	
	/**
	 * Skips every transaction that is not in the PURCHASED state. The first purchased transaction
	 * whose id contains full_product, or equals one of the five program ids, unlocks all five
	 * programs and ends the loop; other ids are ignored.
	 */
	public static void setPurchasedItems(Context context, List<Transaction> transactions) {
		for (Transaction t : transactions) {
			if (t.purchaseState != Transaction.PurchaseState.PURCHASED) {
				continue;
			} 
			if (t.productId.contains("full_product")) {
				setPurchasedAllPrograms(context);
				break;
			}
			if (t.productId.equals("pushups")) {
				setPurchasedAllPrograms(context);
				break;
			}
			if (t.productId.equals("situps")) {
				setPurchasedAllPrograms(context);
				break;
			}
			if (t.productId.equals("dips")) {
				setPurchasedAllPrograms(context);
				break;
			}
			if (t.productId.equals("squats")) {
				setPurchasedAllPrograms(context);
				break;
			}
			if (t.productId.equals("pullups")) {
				setPurchasedAllPrograms(context);
				break;
			}
		}
	}
	
	/**
	 * Writes true into indices 0 to 4 and persists the whole array in one commit.
	 */
	public static void setPurchasedAllPrograms(Context context) {
		for (int i = 0; i < 5; i++) {
			purchasedTrainings[i] = true;
		}
		getSettings(context).edit().putString(PURCHASED_TRAININGS, Utils.convertBooleanArrayToString(purchasedTrainings)).commit();
	}
	public static boolean isPurchasedAllPrograms() {
		return getPurchasedCount() == 5;
	}
	
	public static boolean isPurchasedTrainingByIndex(int index) {
		return purchasedTrainings[index] ? true : false;
	}
	
	/**
	 * In one-training demo mode, only an unpurchased program 0 counts as a demo and the others do
	 * not. Otherwise any unpurchased program is a demo, and a purchased program is never one.
	 */
	public static boolean isDemo(int training) {
		if (isOneTrainingDemo()) {
			return purchasedTrainings[training] ? false : (training == 0 ? true : false);	
		}
		
		return purchasedTrainings[training] ? false : true;		
	}
	
	/**
	 * A demo covers 6 days, two weeks of three days each, and a full program covers 18 days, six
	 * weeks.
	 */
	public static int getTrainingDaysIncludeDemo(int training) {
		if (isDemo(training)) {
			return 6;
		}
		return 18;
	}
	
	public static boolean isRated() {
		return rated;
	}
	
	public static void setRated(Context context, boolean ratedVal) {
		rated = ratedVal;
		getSettings(context).edit().putBoolean(RATED, rated).commit();
	}
	
	public static boolean isRateLater() {
		return rateLater;
	}
	
	public static void setRateLater(Context context, boolean rateLaterVal) {
		rateLater = rateLaterVal;
		getSettings(context).edit().putBoolean(RATE_LATER, rateLater).commit();
	}
	
	public static long getDisableAdLastTimeMillis() {
		return disableAdLastTimeMillis;
	}
	
	public static void setDisableAdLastTimeMillis(Context context, long value) {
		disableAdLastTimeMillis = value;
		getSettings(context).edit().putLong(DISABLE_AD_LAST_TIME, disableAdLastTimeMillis).commit();
	}
	
	public static long getDisableAdRemainingTimeMillis() {
		return disableAdRemainingTimeMillis;
	}
	
	public static void setDisableAdRemainingTimeMillis(Context context, long value) {
		disableAdRemainingTimeMillis = value;
		getSettings(context).edit().putLong(DISABLE_AD_REMAINING_TIME, disableAdRemainingTimeMillis).commit();
	}
	
	/**
	 * Every key in this class lives in the default shared preferences of the context's package.
	 */
	public static SharedPreferences getSettings(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static String getTrainingTitle(Context context, int training) {
		return context.getResources().getStringArray(R.array.training_title)[training];
	}
	
	public static void setJumpToWeek3(Context context, int training, boolean val) {
		jumpToWeek3[training] = val;
		getSettings(context).edit().putString(JUMP_TO_WEEK3, Utils.convertBooleanArrayToString(jumpToWeek3)).commit();
	}
	
	public static boolean getJumpToWeek3(int training) {
		return jumpToWeek3[training];
	}
	
	public static boolean isOneTrainingDemo() {
		return oneTrainingDemo;
	}
	
	public static void setOneTrainingDemo(Context context, boolean oneTrainingDemoVal) {
		oneTrainingDemo = oneTrainingDemoVal;
		getSettings(context).edit().putBoolean(ONE_TRAINING_DEMO, oneTrainingDemo).commit();
	}
	
	public static boolean isSoundOn() {
		return soundOn;
	}
	
	public static void setSoundOn(Context context, boolean soundOnVal) {
		soundOn = soundOnVal;
		getSettings(context).edit().putBoolean(SOUND_ON, soundOn).commit();
	}
	
	public static void setUserSets(Context context, int training, String val) {
		userSets[training] = val;
		getSettings(context).edit().putString(USER_SETS, Utils.convertStringArrayToString(userSets)).commit();
	}
	
	public static String getUserSets(int training) {
		return userSets[training];
	}
	
	public static void setNeedRepeatWorkout(Context context, int training, boolean val) {
		needRepeatWorkout[training] = val;
		getSettings(context).edit().putString(NEED_REPEAT_WORKOUT, Utils.convertBooleanArrayToString(needRepeatWorkout)).commit();
	}
	
	public static boolean getNeedRepeatWorkout(int training) {
		return needRepeatWorkout[training];
	}

	/**
	 * Compares the installed versionCode with the stored one and saves it only when it grew. A
	 * stored 0 means no earlier launch, so a fresh install is not flagged as updated. With a
	 * stored 12 and an installed 13, updated becomes true and 13 is stored. If the package lookup
	 * fails, the code stays 0 and nothing changes.
	 */
	public static void updateAppVersion(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// supposed no exception
		} 
		if (appVersion < versionCode) {
			if (appVersion != 0) {
				updated = true;
			}
			appVersion = versionCode;
			getSettings(context).edit().
				putInt(APP_VERSION, appVersion).
				putBoolean(UPDATED, updated).commit();
		}
	}
	
	public static int getAppVersion() {
		return appVersion;
	}
	
	public static boolean isUpdated() {
		return updated;
	}
	
	/**
	 * updateAppVersion only ever sets the flag to true, so this setter is the way to clear it.
	 */
	public static void setUpdated(Context context, boolean updatedVal) {
		updated = updatedVal;
		getSettings(context).edit().
			putBoolean(UPDATED, updated).commit();
	}
	
	public static boolean isLiteFullPolicy() {
		return lite_full_policy;
	}
	
	public static void setLiteFullPolicy(Context context, boolean lite_full_policyVal) {
		lite_full_policy = lite_full_policyVal;
		getSettings(context).edit().
			putBoolean(LITE_FULL_POLICY, lite_full_policy).commit();
	}
	
	public static int getTrainingDoneCount() {
		return trainingDoneCount;
	}
	
	/**
	 * Increments the count in memory and saves the new total; this class has no reset for it.
	 */
	public static void addTrainingDoneCount(Context context) {
		trainingDoneCount++;
		getSettings(context).edit().
			putInt(TRAINING_DONE_COUNT, trainingDoneCount).commit();
	}
}
