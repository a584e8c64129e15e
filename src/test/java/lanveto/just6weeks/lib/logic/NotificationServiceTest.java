/*
 * Robolectric tests of NotificationService as the receiver of reminder alarms and of boot. setUp
 * resets app state and keeps shadows of the alarm and notification managers so scheduled alarms
 * and posted notifications can be read. One test fires a reminder for program 2 and sends one for
 * program 1 directly, then checks each notification's title, text and the screen its tap opens.
 * The other stores reminders in the database, sends BOOT_COMPLETED and checks that only the
 * enabled ones are scheduled again, weekly.
 */
package lanveto.just6weeks.lib.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.InitialTestActivity;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private Context context;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		AppState.reset();
		context = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Every reminder is at 8:30; only day and enable vary.
	 */
	private static Alarm alarm(int day, boolean enable) {
		Alarm alarm = new Alarm();
		alarm.setDayOFWeek(day);
		alarm.setHour(8);
		alarm.setMinute(30);
		alarm.setEnable(enable);
		return alarm;
	}

	@Test
	public void alarmPostsNotificationThatStartsTheProgram() {
		// Loads saved data first so the day values set next are not replaced by it.
		Global.loadData(context);
		Global.setDay(context, 2, 4);
		Global.setDay(context, 1, 18);
		NotificationService.setAlarm(context, 2, alarm(5, true));
		// Fires the alarm setAlarm just scheduled, which sends its intent to the service.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Sent directly in the "timer:program;day" form the scheduled alarms use, here program 1,
		// day 0.
		context.sendBroadcast(new Intent(context, NotificationService.class).setData(Uri.parse("timer:1;0")));
		// Runs the queued broadcasts so both notifications are posted.
		shadowOf(Looper.getMainLooper()).idle();

		String[] titles = context.getResources().getStringArray(R.array.training_title);
		// Notifications are posted under the program index as id.
		Notification n = notifications.getNotification(2);
		assertEquals(titles[2], n.extras.getString(Notification.EXTRA_TITLE));
		// Program 2 on day 4 shows its week-and-day text, while program 1 on day 18 shows
		// continue_progress instead.
		assertEquals(Utils.getWeekNDayString(context, 4), n.extras.getString(Notification.EXTRA_TEXT));
		n = notifications.getNotification(1);
		assertEquals(titles[1], n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(context.getString(R.string.continue_progress), n.extras.getString(Notification.EXTRA_TEXT));
		// One notification per broadcast, no more.
		assertEquals(2, notifications.size());

		Intent open = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// The tap intent carries only the program, "timer:2", without the day.
		assertEquals("timer:2", open.getDataString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(InitialTestActivity.class.getName(), started.intent.getComponent().getClassName());
		// Main reacts to that data by starting the initial test for program 2, passed in the
		// "training" extra.
		assertEquals(2, started.intent.getIntExtra("training", -1));
	}

	@Test
	public void bootSchedulesEveryEnabledReminderAgain() {
		RecordsDBHelper db = new RecordsDBHelper(context);
		db.open();
		db.createAlarm(0, alarm(3, true));
		// Disabled, so it must not be scheduled after boot.
		db.createAlarm(4, alarm(1, false));
		db.createAlarm(4, alarm(6, true));
		db.close();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// Sorted, so the check does not depend on the order alarms were scheduled.
		TreeSet<String> scheduled = new TreeSet<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Each reminder repeats every seven days.
			assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
			scheduled.add(shadowOf(alarm.operation).getSavedIntent().getDataString());
		}
		assertEquals("[timer:0;3, timer:4;6]", scheduled.toString());
	}
}
