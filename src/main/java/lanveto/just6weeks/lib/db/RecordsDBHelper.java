/*
 * Keeps two SQLite tables in one file. alarms holds a row per program and day of week, with no
 * key, and statistics holds a row per recorded training with an autoincrement _id. open() stores
 * the writable database in db, which each query and write method here uses, so until open() runs
 * db is null. Alarm rows are added with createAlarm and then found by the pair of program and day:
 * updateAlarm changes every row that matches, and a day never created is left without one.
 */
package lanveto.just6weeks.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reminders and the statistics of all programs. Every row carries its program (0-4). Call
 * open() before any query and close() when done.
 */
public class RecordsDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "records.db";
	/**
	 * onUpgrade is empty, so a later version number with a new schema also needs the statements
	 * that migrate existing files.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String ALARMS = "alarms";
	private static final String ALARM_TRAINING = "alarm_training";
	private static final String ALARM_DAY_OF_WEEK = "alarm_day_of_week";
	private static final String ALARM_HOUR = "alarm_hour";
	private static final String ALARM_MINUTE = "alarm_minute";
	private static final String ALARM_ENABLE = "alarm_enable";

	private static final String STATISTICS = "statistics";
	private static final String ID = "_id";
	private static final String STATISTICS_TRAINING = "statistics_training";
	private static final String STATISTICS_DATE = "statistics_date";
	private static final String STATISTICS_DAY = "statistics_day";
	private static final String STATISTICS_SETS = "statistics_sets";

	private SQLiteDatabase db;

	public RecordsDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order gives cursor indices: training 0, day 1, hour 2, minute 3, enable 4.
		// Nothing stops two rows for the same program and day.
		db.execSQL("CREATE TABLE " + ALARMS + " (" + ALARM_TRAINING + " INTEGER, " + ALARM_DAY_OF_WEEK + " INTEGER, "
				+ ALARM_HOUR + " INTEGER, " + ALARM_MINUTE + " INTEGER, " + ALARM_ENABLE + " INTEGER)");
		// Cursor indices: _id 0, training 1, date 2, day 3, sets 4. The date is TEXT in
		// TrainingRecord's sortable format.
		db.execSQL("CREATE TABLE " + STATISTICS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ STATISTICS_TRAINING + " INTEGER, " + STATISTICS_DATE + " TEXT, "
				+ STATISTICS_DAY + " INTEGER, " + STATISTICS_SETS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		// The first call creates the file and runs onCreate.
		db = getWritableDatabase();
	}

	/**
	 * The program's rows in day order, Sunday (0) first.
	 */
	public Cursor selectAlarmsByTraning(int training) {
		// Null columns returns every column in table order. Days sort ascending, so Sunday (0)
		// through Saturday (6).
		return db.query(ALARMS, null, ALARM_TRAINING + " = ?",
				new String[] { String.valueOf(training) }, null, null, ALARM_DAY_OF_WEEK);
	}

	public int countEnabledAlarmsByTraning(int training) {
		// Counts rows whose enable column is 1, the value isEnableAsInteger writes for an enabled
		// alarm.
		return (int) DatabaseUtils.queryNumEntries(db, ALARMS,
				ALARM_TRAINING + " = ? AND " + ALARM_ENABLE + " = ?",
				new String[] { String.valueOf(training), "1" });
	}

	public void createAlarm(int training, Alarm alarm) {
		// getAlarmValues leaves out program and day because updateAlarm matches on them instead of
		// writing them. A new row needs both added here.
		ContentValues values = getAlarmValues(alarm);
		values.put(ALARM_TRAINING, training);
		values.put(ALARM_DAY_OF_WEEK, alarm.getDayOFWeek());
		db.insert(ALARMS, null, values);
	}

	/**
	 * Writes the time and state into the row of this program and the alarm's day.
	 */
	public void updateAlarm(int training, Alarm alarm) {
		// The returned row count is ignored. When no row matches the program and day, nothing is
		// written and nothing signals it.
		db.update(ALARMS, getAlarmValues(alarm), ALARM_TRAINING + " = ? AND " + ALARM_DAY_OF_WEEK + " = ?",
				new String[] { String.valueOf(training), String.valueOf(alarm.getDayOFWeek()) });
	}

	public void clearAlarms(int training) {
		db.delete(ALARMS, ALARM_TRAINING + " = ?", new String[] { String.valueOf(training) });
	}

	private ContentValues getAlarmValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(ALARM_HOUR, alarm.getHour());
		values.put(ALARM_MINUTE, alarm.getMinute());
		values.put(ALARM_ENABLE, alarm.isEnableAsInteger());
		return values;
	}

	/**
	 * Newest first. The date text sorts in time order, so imported older records fall in place.
	 */
	public Cursor selectTrainingRecordsByTraning(int training) {
		// Records saved in the same second share a date string. The _id tie-break puts the later
		// insert first.
		return db.query(STATISTICS, null, STATISTICS_TRAINING + " = ?",
				new String[] { String.valueOf(training) }, null, null,
				STATISTICS_DATE + " DESC, " + ID + " DESC");
	}

	public void createTrainingRecord(int training, TrainingRecord record) {
		ContentValues values = new ContentValues();
		values.put(STATISTICS_TRAINING, training);
		values.put(STATISTICS_DATE, record.getDateString());
		values.put(STATISTICS_DAY, record.getDay());
		values.put(STATISTICS_SETS, record.getSets());
		db.insert(STATISTICS, null, values);
	}

	public void deleteTrainingRecords(int training) {
		db.delete(STATISTICS, STATISTICS_TRAINING + " = ?", new String[] { String.valueOf(training) });
	}

	public void deleteTrainingRecordById(int id) {
		// id is the _id column, as read into TrainingRecord.getId.
		db.delete(STATISTICS, ID + " = ?", new String[] { String.valueOf(id) });
	}
}
