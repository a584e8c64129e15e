/*
 * Robolectric tests of the settings screen for program 0, opened from that item's settings button
 * on the main screen. They cover resetting to a chosen day, clearing statistics, resetting all
 * data, and exporting and then importing files on external storage. Export and import run on a
 * worker thread, so await clicks and then polls the main looper until a toast or a result dialog
 * appears. The seed and record helpers write rows straight into the RecordsDBHelper database. db
 * sums up a program's records and alarms in one string that the assertions compare.
 */
package lanveto.just6weeks.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;
import lanveto.just6weeks.lib.logic.ExportImport;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.NotificationService;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application context that Global and RecordsDBHelper read and write in these tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private SettingsActivity settings;

	@Before
	public void openSettingsOfPushups() {
		AppState.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		((LinearLayout) main.findViewById(R.id.layoutTrainings)).getChildAt(0)
				.findViewById(R.id.btnSettings).performClick();
		settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void resetToDayRecordsTheCurrentDayAndMovesToThePickedDay() {
		// Day 4 with the sets "5, 6" done so far.
		Global.setDay(context, 0, 4);
		Global.setSet(context, 0, 2);
		Global.setNeedTest(context, 0, false);
		Global.setUserSets(context, 0, "5, 6");
		// The free demo offers 6 days to pick from.
		ListView days = click(R.id.btnResetToDay).getListView();
		assertEquals(6, days.getCount());
		// Picking position 1 moves to day 1, sets the set back to 0 and asks for a test; the day
		// being left is saved as a record with its sets.
		days.performItemClick(null, 1, 1);
		assertEquals(1, Global.getDay(0));
		assertEquals(0, Global.getSet(0));
		assertTrue(Global.getNeedTest(0));
		assertEquals("1 records, newest day 4 sets 5, 6; 0 alarms, 0 on", db(0));
		assertEquals(context.getString(R.string.selected_day_message), ShadowToast.getTextOfLatestToast());

		// A purchased program has all 18 days; with no user sets no record is made.
		Global.setPurchasedAllPrograms(context);
		days = click(R.id.btnResetToDay).getListView();
		assertEquals(18, days.getCount());
		days.performItemClick(null, 17, 17);
		assertEquals(17, Global.getDay(0));
		assertEquals("1 records, newest day 4 sets 5, 6; 0 alarms, 0 on", db(0));
	}

	@Test
	public void clearStatisticsRemovesOnlyThisProgramsRecords() {
		seed(0);
		seed(1);
		// Clearing program 0 removes its two records but keeps its alarms, and program 1 keeps
		// both.
		click(R.id.btnClearStatistics).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0 records; 7 alarms, 1 on", db(0));
		assertEquals("2 records, newest day 1 sets 5, 6; 7 alarms, 1 on", db(1));
	}

	@Test
	public void resetAllDataResetsProgressRecordsAndReminders() {
		Global.setDay(context, 0, 5);
		Global.setNeedTest(context, 0, false);
		Global.setUserSets(context, 0, "5");
		seed(0);
		seed(1);
		// Reset all clears program 0's progress, records and alarms. Program 1 keeps its data, and
		// the one alarm still scheduled is program 1's.
		click(R.id.btnResetAllData).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, Global.getDay(0));
		assertTrue(Global.getNeedTest(0));
		assertEquals("", Global.getUserSets(0));
		assertEquals("0 records; 0 alarms, 0 on", db(0));
		assertEquals("2 records, newest day 1 sets 5, 6; 7 alarms, 1 on", db(1));
		assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().size());
	}

	@Test
	public void exportThenImportRestoresTheTickedParts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		seed(0);
		Global.setDay(context, 0, 7);
		Global.setColumn(context, 0, 2);
		Global.setSet(context, 0, 1);
		Global.setNeedTest(context, 0, false);
		Global.setJumpToWeek3(context, 0, true);
		Global.setUserSets(context, 0, "9, 8");
		Global.setNeedRepeatWorkout(context, 0, true);
		await(settings.findViewById(R.id.btnExportData));
		assertEquals(context.getString(R.string.export_succeful), ShadowToast.getTextOfLatestToast());
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/lanveto.just6weeks");
		// Each file begins with 1; a statistics file that begins with 2 makes import show the
		// version-failure dialog. After it come day, column, set, need-test, jump, user sets and
		// repeat flag.
		assertEquals("1\n7\n2\n1\nfalse\ntrue\n9, 8\ntrue\n", read(new File(dir, "settings_0")));
		// One row per weekday, as day;hour;minute;enabled; row 2 is the Tuesday 7:30 alarm that is
		// on.
		assertEquals("1\n0;0;0;0\n1;0;0;0\n2;7;30;1\n3;0;0;0\n4;0;0;0\n5;0;0;0\n6;0;0;0\n",
				read(new File(dir, "alarms_0")));
		// Newest record first, as date;day;sets.
		assertEquals("1\n2024-01-02 10:00:00;1;5, 6\n2024-01-01 10:00:00;0;5, 6\n",
				read(new File(dir, "statistics_0")));

		click(R.id.btnResetAllData).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// One record added after the reset; after import there are 2 records, not 3, so import
		// replaces the statistics.
		record(0, 0);
		// Progress unticked: statistics and reminders come back, the progress stays reset.
		importData(2);
		assertEquals(context.getString(R.string.import_succeful), ShadowToast.getTextOfLatestToast());
		assertEquals("2 records, newest day 1 sets 5, 6; 7 alarms, 1 on", db(0));
		assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().size());
		assertEquals(0, Global.getDay(0));

		importData(-1);
		// Three toasts so far: the export and the two imports.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("2 records, newest day 1 sets 5, 6; 7 alarms, 1 on", db(0));
		assertEquals("7 2 1 false true 9, 8 true", Global.getDay(0) + " " + Global.getColumn(0) + " "
				+ Global.getSet(0) + " " + Global.getNeedTest(0) + " " + Global.getJumpToWeek3(0) + " "
				+ Global.getUserSets(0) + " " + Global.getNeedRepeatWorkout(0));
	}

	@Test
	public void exportAndImportFailuresShowTheirDialogs() throws Exception {
		// With storage unmounted, export ends in its failure dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		await(settings.findViewById(R.id.btnExportData));
		assertEquals(context.getString(R.string.export_failed_description), latestMessage());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nothing has been exported in this test, so import fails.
		importData(-1);
		assertEquals(context.getString(R.string.import_failed_description), latestMessage());

		// A statistics file whose first line is 2 is refused with the version dialog, nothing is
		// written to the database, and no toast is shown.
		ExportImport.writeFile("statistics_0", "2\n2024-01-01 10:00:00;0;5\n");
		importData(-1);
		assertEquals(context.getString(R.string.import_version_failed_description), latestMessage());
		assertEquals("0 records; 0 alarms, 0 on", db(0));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	private AlertDialog click(int button) {
		settings.findViewById(button).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Ticks off the given part (-1: none) and presses OK. */
	private void importData(int untick) throws Exception {
		AlertDialog dialog = click(R.id.btnImportData);
		if (untick >= 0) {
			// Tapping a row of the checkbox list unticks that part before OK.
			dialog.getListView().performItemClick(null, untick, untick);
		}
		await(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Clicks and waits for the worker thread's toast or result dialog. */
	private void await(View button) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int toasts = ShadowToast.shownToastCount();
		button.performClick();
		// Up to 500 × 10 ms. A ProgressDialog shown while the work runs does not count as the
		// result, and after the last try it returns without failing, so later assertions catch a
		// timeout.
		for (int i = 0; i < 500; i++) {
			idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (ShadowToast.shownToastCount() > toasts
					|| latest != before && !(latest instanceof ProgressDialog)) {
				return;
			}
			Thread.sleep(10);
		}
	}

	private String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two records, seven reminder rows and Tuesday 7:30 on and scheduled. */
	private void seed(int training) {
		// Days 0 and 1 give two records, day 1 being the newest.
		record(training, 0);
		record(training, 1);
		RecordsDBHelper helper = new RecordsDBHelper(context);
		helper.open();
		Alarm alarm = new Alarm();
		// Seven rows, one per weekday, all with the alarm's default fields.
		for (int day = 0; day < 7; day++) {
			alarm.setDayOFWeek(day);
			helper.createAlarm(training, alarm);
		}
		// Only the Tuesday row is updated to 7:30 and switched on.
		alarm.setDayOFWeek(2);
		alarm.setHour(7);
		alarm.setMinute(30);
		alarm.setEnable(true);
		helper.updateAlarm(training, alarm);
		helper.close();
		// Schedules that alarm with the AlarmManager, so reset and import can be checked by
		// counting scheduled alarms.
		NotificationService.setAlarm(context, training, alarm);
	}

	private void record(int training, int day) {
		TrainingRecord record = new TrainingRecord();
		// The day plus one is used as a single day-of-month digit.
		record.setDateString("2024-01-0" + (day + 1) + " 10:00:00");
		record.setDay(day);
		record.setSets("5, 6");
		RecordsDBHelper helper = new RecordsDBHelper(context);
		helper.open();
		helper.createTrainingRecord(training, record);
		helper.close();
	}

	/**
	 * Gives "N records", then ", newest day D sets S" when there is at least one record, then "; A
	 * alarms, E on".
	 */
	private String db(int training) {
		RecordsDBHelper helper = new RecordsDBHelper(context);
		helper.open();
		Cursor records = helper.selectTrainingRecordsByTraning(training);
		String text = records.getCount() + " records";
		if (records.moveToFirst()) {
			text += ", newest day " + records.getInt(records.getColumnIndex("statistics_day")) + " sets "
					+ records.getString(records.getColumnIndex("statistics_sets"));
		}
		Cursor alarms = helper.selectAlarmsByTraning(training);
		text += "; " + alarms.getCount() + " alarms, " + helper.countEnabledAlarmsByTraning(training) + " on";
		records.close();
		alarms.close();
		helper.close();
		return text;
	}
}
