/*
 * Runs in the fr-FR locale, where the week starts on Monday. setUp resets the state, opens
 * MainActivity, and keeps the alarm icon of program 2 (the third row) and the shadow AlarmManager.
 * The test opens AlarmsActivity with the intent the icon click starts. It then ticks, times and
 * unticks days, checking the database rows, the scheduled alarms and the icon after each step.
 * alarmOn maps Calendar day numbers (Sunday 1) to the stored day numbers (Sunday 0).
 */
package lanveto.just6weeks.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class AlarmsTest {

	private ActivityController<MainActivity> controller;
	private ImageView icon;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		AppState.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		icon = (ImageView) ((ViewGroup) controller.get().findViewById(R.id.layoutTrainings)).getChildAt(2)
				.findViewById(R.id.imageViewAlarm);
		alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
	}

	private AlarmsActivity open(Intent intent) {
		return Robolectric.buildActivity(AlarmsActivity.class, intent).setup().get();
	}

	/**
	 * Opens the time dialog from the row's button, sets the picker, confirms it and idles so the
	 * save and rescheduling have run.
	 */
	private void setTime(View row, int hour, int minute) {
		row.findViewById(R.id.btnTime).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the alarm set for the day of week (Calendar numbering), one at most
	private ShadowAlarmManager.ScheduledAlarm alarmOn(int calendarDay) {
		// Each alarm scheduled on the wanted weekday must be the only one, repeat every 7 days and
		// carry that program and 0-based day. For Monday (Calendar 2) the data is "timer:2;1".
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(alarm.getTriggerAtMs());
			if (time.get(Calendar.DAY_OF_WEEK) == calendarDay) {
				assertEquals(null, found);
				assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
				assertEquals("timer:2;" + (calendarDay - 1), shadowOf(alarm.operation).getSavedIntent().getDataString());
				found = alarm;
			}
		}
		return found;
	}

	private static int hourMinute(ShadowAlarmManager.ScheduledAlarm alarm) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(alarm.getTriggerAtMs());
		// Packs the trigger time as hour * 100 + minute, so 6:45 gives 645.
		return time.get(Calendar.HOUR_OF_DAY) * 100 + time.get(Calendar.MINUTE);
	}

	@Test
	public void weekFromMondayTickTimeAndUntickKeepDatabaseAlarmsAndIcon() {
		assertEquals(R.drawable.alarm_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		AlarmsActivity activity = open(intent);
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layoutAlarms);
		String[] days = activity.getResources().getStringArray(R.array.days_of_the_week);
		assertEquals(Calendar.MONDAY, Calendar.getInstance().getFirstDayOfWeek());
		assertEquals(7, rows.getChildCount());
		for (int i = 0; i < 7; i++) {
			// days_of_the_week starts at Sunday, and rows start on Monday here. So row i shows
			// entry (i + 1) % 7, and row 6 is Sunday.
			assertEquals(days[(i + 1) % 7], ((CheckBox) rows.getChildAt(i).findViewById(R.id.checkBoxEnable)).getText());
		}
		RecordsDBHelper db = new RecordsDBHelper(activity);
		db.open();
		// Opening the screen created seven rows for program 2 only.
		assertEquals(7, db.selectAlarmsByTraning(2).getCount());
		assertEquals(0, db.selectAlarmsByTraning(1).getCount());

		// tick Monday, then set its time while ticked: the alarm moves
		View monday = rows.getChildAt(0);
		monday.findViewById(R.id.checkBoxEnable).performClick();
		assertEquals(1, db.countEnabledAlarmsByTraning(2));
		// A newly ticked day keeps its stored time of 0:00, so the alarm is at midnight.
		assertEquals(0, hourMinute(alarmOn(Calendar.MONDAY)));
		setTime(monday, 6, 45);
		assertEquals(645, hourMinute(alarmOn(Calendar.MONDAY)));

		// set Sunday's time while unticked: it ticks, stores and schedules
		View sunday = rows.getChildAt(6);
		// Sunday is unticked, yet confirming a time ticks it, stores it and schedules it.
		setTime(sunday, 19, 5);
		assertTrue(((CheckBox) sunday.findViewById(R.id.checkBoxEnable)).isChecked());
		assertEquals(Utils.getTimeInSistemFormat(activity, 19, 5), ((TextView) sunday.findViewById(R.id.textTime)).getText());
		assertEquals(1905, hourMinute(alarmOn(Calendar.SUNDAY)));
		assertEquals(2, alarms.getScheduledAlarms().size());

		monday.findViewById(R.id.checkBoxEnable).performClick();
		// Unticking cancels Monday's alarm but leaves Sunday's.
		assertEquals(null, alarmOn(Calendar.MONDAY));
		assertEquals(1, alarms.getScheduledAlarms().size());

		Cursor cursor = db.selectAlarmsByTraning(2);
		String stored = "";
		while (cursor.moveToNext()) {
			// Columns 1 to 4 are day, hour, minute and enable.
			stored += cursor.getInt(1) + ":" + cursor.getInt(2) + ":" + cursor.getInt(3) + ":" + cursor.getInt(4) + " ";
		}
		cursor.close();
		// Monday keeps 6:45 after it is unticked. Only Sunday (0) is enabled, at 19:05.
		assertEquals("0:19:5:1 1:6:45:0 2:0:0:0 3:0:0:0 4:0:0:0 5:0:0:0 6:0:0:0 ", stored);

		// a second opening shows the stored rows and adds none
		View sunday2 = ((ViewGroup) open(intent).findViewById(R.id.layoutAlarms)).getChildAt(6);
		assertTrue(((CheckBox) sunday2.findViewById(R.id.checkBoxEnable)).isChecked());
		// Child 0 of the same parent is Monday, unticked.
		assertFalse(((CheckBox) ((ViewGroup) sunday2.getParent()).getChildAt(0).findViewById(R.id.checkBoxEnable)).isChecked());
		assertEquals(Utils.getTimeInSistemFormat(activity, 19, 5), ((TextView) sunday2.findViewById(R.id.textTime)).getText());
		// Reopening read the existing rows and created no new ones.
		assertEquals(7, db.selectAlarmsByTraning(2).getCount());

		// The main screen updates its icon on resume; with Sunday still enabled it shows alarm_on.
		controller.pause().resume();
		assertEquals(R.drawable.alarm_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
