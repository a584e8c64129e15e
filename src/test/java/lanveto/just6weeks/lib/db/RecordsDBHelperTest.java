/*
 * Robolectric tests of RecordsDBHelper's alarms and training records, each test opening the helper
 * in setUp and closing it in tearDown. Helper builders fill Alarm and TrainingRecord with only the
 * fields a test checks, and column() reads one int column from every row of a query in cursor
 * order, then closes the cursor. Tests show that rows are kept per program, alarms come back in
 * day order, records newest first, and that updates, counts and deletes touch only the program or
 * row named.
 */
package lanveto.just6weeks.lib.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsDBHelperTest {

	private RecordsDBHelper db;

	@Before
	public void setUp() {
		db = new RecordsDBHelper(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Only day, hour and enable are set; other fields keep their defaults.
	 */
	private static Alarm alarm(int day, int hour, boolean enable) {
		Alarm alarm = new Alarm();
		alarm.setDayOFWeek(day);
		alarm.setHour(hour);
		alarm.setEnable(enable);
		return alarm;
	}

	private static TrainingRecord record(long millis, int day) {
		TrainingRecord record = new TrainingRecord();
		record.setDate(millis);
		record.setDay(day);
		// Every record gets the same sets, so only date and day tell rows apart.
		record.setSets("2, 3");
		return record;
	}

	private static int[] column(Cursor cursor, String name) {
		int[] values = new int[cursor.getCount()];
		while (cursor.moveToNext()) {
			// The cursor starts before the first row, so moveToNext visits each row once and
			// getPosition gives its 0-based slot.
			values[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex(name));
		}
		// Closes the cursor, so each check needs a fresh query.
		cursor.close();
		return values;
	}

	@Test
	public void alarmsAreKeptPerProgramInDayOrder() {
		// Inserted in reverse day order, so the ascending result shows the query sorts by day
		// rather than keeping insert order.
		for (int day = 6; day >= 0; day--) {
			db.createAlarm(1, alarm(day, 0, false));
		}
		db.createAlarm(2, alarm(4, 0, false));
		db.createAlarm(2, alarm(5, 0, true));

		// Only program 1's day-4 row changes: hour 7 and enabled, as the two arrays below show.
		db.updateAlarm(1, alarm(4, 7, true));

		assertEquals("[0, 1, 2, 3, 4, 5, 6]", Arrays.toString(
				column(db.selectAlarmsByTraning(1), "alarm_day_of_week")));
		assertEquals("[0, 0, 0, 0, 7, 0, 0]", Arrays.toString(
				column(db.selectAlarmsByTraning(1), "alarm_hour")));
		assertEquals("[0, 0, 0, 0, 1, 0, 0]", Arrays.toString(
				column(db.selectAlarmsByTraning(1), "alarm_enable")));
		// program 2's day 4 stays off, so each program counts only its own enabled row
		assertEquals(1, db.countEnabledAlarmsByTraning(1));
		// Program 2 has one enabled row, day 5.
		assertEquals(1, db.countEnabledAlarmsByTraning(2));

		// Clearing program 1 leaves program 2's two rows.
		db.clearAlarms(1);
		assertEquals(0, column(db.selectAlarmsByTraning(1), "alarm_hour").length);
		assertEquals(2, column(db.selectAlarmsByTraning(2), "alarm_hour").length);
	}

	@Test
	public void recordsComeNewestFirstAndAreDeletedByIdAndByProgram() {
		// Milliseconds in a day; dates fall 10, 20, 30 and 40 days after the epoch.
		long day = 86400000L;
		db.createTrainingRecord(0, record(20 * day, 1));
		db.createTrainingRecord(0, record(30 * day, 2));
		// Added out of date order; days 2, 1, 0 match dates 30, 20, 10, so the newest date comes
		// first.
		db.createTrainingRecord(0, record(10 * day, 0));
		db.createTrainingRecord(3, record(40 * day, 5));

		Cursor cursor = db.selectTrainingRecordsByTraning(0);
		cursor.moveToFirst();
		assertEquals("2, 3", cursor.getString(cursor.getColumnIndex("statistics_sets")));
		// The id of the newest row, used to delete exactly that one.
		int newestId = cursor.getInt(cursor.getColumnIndex("_id"));
		cursor.close();
		assertEquals("[2, 1, 0]", Arrays.toString(
				column(db.selectTrainingRecordsByTraning(0), "statistics_day")));

		db.deleteTrainingRecordById(newestId);
		assertEquals("[1, 0]", Arrays.toString(
				column(db.selectTrainingRecordsByTraning(0), "statistics_day")));

		db.deleteTrainingRecords(0);
		assertEquals(0, column(db.selectTrainingRecordsByTraning(0), "_id").length);
		// Deleting program 0's records leaves program 3's record.
		assertEquals(1, column(db.selectTrainingRecordsByTraning(3), "_id").length);
	}
}
