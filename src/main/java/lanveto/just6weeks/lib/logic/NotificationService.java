/*
 * Schedules weekly reminder alarms per training and weekday, and receives them as broadcasts. On
 * boot completion it reopens the records database and re-registers every enabled alarm for
 * programs 0 to 4. Any other broadcast is a firing alarm: it posts a notification with the
 * program's current week and day, and tapping it opens MainActivity. Global.loadData runs first on
 * every broadcast because the receiver may start in a fresh process.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class NotificationService extends BroadcastReceiver {
	/**
	 * Opened and closed only in the boot branch of onReceive. initAlarms reads through it, so it
	 * must be open before that call.
	 */
	private RecordsDBHelper mDbHelper;
	
	/**
	 * Cancels any earlier alarm for the same training and weekday before registering, so
	 * rescheduling replaces the alarm rather than duplicating it. The alarm wakes the device and
	 * repeats every 7 days from the start time.
	 */
	public static void setAlarm(Context context, int training, Alarm alarm) {
		Calendar startTime = Utils.getCalendarByDayOFWeek(
				alarm.getDayOFWeek(), 
				alarm.getHour(), 
				alarm.getMinute());
		
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, training, alarm.getDayOFWeek());
		
		manager.cancel(pendingIntent);
		
		manager.setRepeating(AlarmManager.RTC_WAKEUP, 
				startTime.getTimeInMillis(), 
				AlarmManager.INTERVAL_DAY * 7, 
				pendingIntent);
	}
	
	public static void cancelAlarm(Context context, int training, int dayOfWeek) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, training, dayOfWeek);
		
		manager.cancel(pendingIntent);
	}

	/**
	 * The request code is 0 for every alarm, so the data URI makes each pair a separate
	 * PendingIntent that cancel can match. For example, training 2 on weekday 4 gets timer:2;4.
	 */
	private static PendingIntent getPendingIntent(Context context, int training,
			int dayOfWeek) {
		Intent intent = new Intent(context, NotificationService.class);
		intent.setData(Uri.parse("timer:" + training + ";" + dayOfWeek));
		return PendingIntent.getBroadcast(context, 0, intent, 1);
	}
	
	private void initAlarms(Context context, int training) {
		Cursor c = mDbHelper.selectAlarmsByTraning(training);
		
		// Only rows marked enabled have their day and time read and scheduled. Disabled rows are
		// skipped, and an empty cursor schedules nothing.
		if (c.moveToFirst()) {
		    do {
		    	Alarm alarm = new Alarm();
		    	alarm.setEnableAsInteger(c.getInt(c.getColumnIndex("alarm_enable")));
		    	if (alarm.isEnable()) {
		    		alarm.setDayOFWeek(c.getInt(c.getColumnIndex("alarm_day_of_week")));
		    		alarm.setHour(c.getInt(c.getColumnIndex("alarm_hour")));
		    		alarm.setMinute(c.getInt(c.getColumnIndex("alarm_minute")));
			    	setAlarm(context, training, alarm);
		    	}
		    } while (c.moveToNext());
		}
		c.close();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {   	
    	Global.loadData(context);
    	if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
    		// handle boot completed
    		mDbHelper = new RecordsDBHelper(context);
    		mDbHelper.open(); 
    		for (int training = 0; training < 5; training++) {
    			initAlarms(context, training);
    		}
    		mDbHelper.close();
    	} else {
    		// An alarm URI timer:2;4 has the scheme-specific part 2;4, and its first field gives
    		// training 2. The weekday is not used here.
    		int training = Integer.parseInt(intent.getData().getSchemeSpecificPart().split(";")[0]);
    		
    		final Intent openClickIntent = new Intent(context, MainActivity.class);
    		openClickIntent.setData(Uri.parse("timer:" + training));
    		openClickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		// FLAG_CANCEL_CURRENT replaces a previous open intent, and the timer:N data tells
    		// MainActivity which program the reminder is for.
    		PendingIntent pendingOpenIntent = PendingIntent.getActivity(context, 0, openClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    		
    		// A training outside 0 to 4 keeps the launcher icon.
    		int notificationIcon = R.drawable.ic_launcher;
    		switch (training) {
			case 0:
				notificationIcon = R.drawable.ic_stat_pushups;
				break;
			case 1:
				notificationIcon = R.drawable.ic_stat_situps;
				break;
			case 2:
				notificationIcon = R.drawable.ic_stat_dips;
				break;
			case 3:
				notificationIcon = R.drawable.ic_stat_squats;
				break;
			case 4:
				notificationIcon = R.drawable.ic_stat_pullups;
				break;
			default:
				break;
			}
    		
    		String message = Utils.getWeekNDayString(context, Global.getDay(training));
    		// Day 18 and later is past the six-week plan, so a continue message replaces the
    		// week-and-day text.
    		if (Global.getDay(training) >= 18) {
    			message = context.getString(R.string.continue_progress);
    		}
    		Notification n = new NotificationCompat.Builder(context)
    			.setSmallIcon(notificationIcon)
    			.setAutoCancel(true)
    			.setTicker(context.getString(R.string.app_name))
    			.setContentText(message)
    			.setContentIntent(pendingOpenIntent)
    			.setWhen(System.currentTimeMillis())
    			.setContentTitle(context.getResources().getStringArray(R.array.training_title)[training])
    			.setDefaults(Notification.DEFAULT_ALL)
    			.build();
    		
    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		
    		// The training number is the notification id, so a newer reminder for the same program
    		// replaces the older one.
    		notificationManager.notify(training, n);
    	}
		
	}

}
