/*
 * Backs up and restores one training's alarms, settings and statistics as plain-text files in a
 * fixed directory on external storage. Each export builds a string whose first line is VERSION and
 * whose remaining lines hold the data, then passes it to writeFile. Each import reads the file
 * back through readFile and rejects it when it is empty or its first line differs from VERSION. It
 * then parses the rows and writes them to the database or to Global. The dialog and toast helpers
 * report these ReturnType outcomes to the user.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportImport {

	/**
	 * File name prefixes; the training number is appended, so training 2's alarms are stored as
	 * alarms_2.
	 */
	private static final String ALARMS = "alarms_";
	private static final String SETTINGS = "settings_";
	private static final String STATISTICS = "statistics_";
	/**
	 * Directory relative to the external storage root; path() creates it when it does not exist
	 * yet.
	 */
	private static final String PATH = "Android/data/lanveto.just6weeks";
	/**
	 * Written as the first line of every export and compared literally on import; any other first
	 * line yields FailedVersion.
	 */
	private static final String VERSION = "1";

	/**
	 * True when storage is mounted read-write or read-only, so reading can work; writeFile also
	 * checks writeable() before it writes.
	 */
	private static boolean available() {
		String state = Environment.getExternalStorageState();
		if (!writeable() && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return false;
		}
		return true;
	}

	public static ReturnType exportAlarmsForTraining(Context context, int training) {

		String data = VERSION + "\n";
		RecordsDBHelper helper = new RecordsDBHelper(context);
		helper.open();
		Cursor cursor = helper.selectAlarmsByTraning(training);
		ArrayList<Alarm> list = new ArrayList<Alarm>();
		if (cursor.moveToFirst()) {
			do {
				Alarm alarm = new Alarm();
				alarm.setDayOFWeek(cursor.getInt(cursor
						.getColumnIndex("alarm_day_of_week")));
				alarm.setHour(cursor.getInt(cursor
						.getColumnIndex("alarm_hour")));
				alarm.setMinute(cursor.getInt(cursor
						.getColumnIndex("alarm_minute")));
				alarm.setEnableAsInteger(cursor.getInt(cursor
						.getColumnIndex("alarm_enable")));
				list.add(alarm);
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();

		for (Alarm alarm : list) {
			data += "" + alarm.getDayOFWeek() + ";" + alarm.getHour() + ";"
					+ alarm.getMinute() + ";" + alarm.isEnableAsInteger() + "\n";
		}

		return writeFile(ALARMS + training, data);
	}

	/**
	 * Writes seven settings, one per line, after the version line; importSettingsForTraining reads
	 * them back by position, so both methods must keep the same order.
	 */
	public static ReturnType exportSettingsForTraining(Context context, int training) {
		String data = VERSION + "\n";
		data += Global.getDay(training) + "\n";
		data += Global.getColumn(training) + "\n";
		data += Global.getSet(training) + "\n";
		data += Global.getNeedTest(training) + "\n";
		data += Global.getJumpToWeek3(training) + "\n";
		data += Global.getUserSets(training) + "\n";
		data += Global.getNeedRepeatWorkout(training) + "\n";
		return writeFile(SETTINGS + training, data);
	}

	/**
	 * Each record becomes a date;day;sets line; the _id read from the cursor is not written to the
	 * file.
	 */
	public static ReturnType exportStatisticsForTraining(Context context, int training) {

		String data = VERSION + "\n";
		RecordsDBHelper helper = new RecordsDBHelper(context);
		helper.open();
		Cursor cursor = helper.selectTrainingRecordsByTraning(training);
		ArrayList<TrainingRecord> list = new ArrayList<TrainingRecord>();
		if (cursor.moveToFirst()) {
			do {
				TrainingRecord record = new TrainingRecord();
				record.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				record.setDateString(cursor.getString(cursor
						.getColumnIndex("statistics_date")));
				record.setDay(cursor.getInt(cursor
						.getColumnIndex("statistics_day")));
				record.setSets(cursor.getString(cursor
						.getColumnIndex("statistics_sets")));
				list.add(record);
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();

		for (TrainingRecord record : list) {
			data += ""
					+ record.getDateString()
					+ ";"
					+ record.getDay()
					+ ";"
					+ record.getSets() + "\n";
		}

		return writeFile(STATISTICS + training, data);
	}

	/**
	 * All rows are parsed before the database is opened, so an empty file or a version mismatch
	 * leaves the database unchanged. Each data row needs four integer fields.
	 */
	public static ReturnType importAlarmsForTraining(Context context, int training) {

		String data = readFile(ALARMS + training);
		if (TextUtils.isEmpty(data)) {
			return ReturnType.Failed;
		}
		// readFile ends every line with a newline, and split drops trailing empty strings, so rows
		// holds only the version line and the data lines. Example: "1\n2;7;30;1\n" gives two rows.
		String[] rows = data.split("\n");
		if (!rows[0].equals(VERSION)) {
			return ReturnType.FailedVersion;
		}
		ArrayList<Alarm> list = new ArrayList<Alarm>();
		for (int i = 1; i < rows.length; i++) {
			String[] values = rows[i].split(";");
			Alarm alarm = new Alarm();
			alarm.setDayOFWeek(Integer.parseInt(values[0]));
			alarm.setHour(Integer.parseInt(values[1]));
			alarm.setMinute(Integer.parseInt(values[2]));
			alarm.setEnableAsInteger(Integer.parseInt(values[3]));
			list.add(alarm);
		}

		RecordsDBHelper helper = new RecordsDBHelper(context);
		helper.open();

		// Make sure one alarm row exists per day of the week before updating
		Cursor cursor = helper.selectAlarmsByTraning(training);
		// When the training has no alarm rows yet, seven rows are created for days 0 to 6, so the
		// updates below have rows to change.
		if (!cursor.moveToFirst()) {
			for (int i = 0; i < 7; i++) {
				Alarm alarm = new Alarm();
				alarm.setDayOFWeek(i);
				helper.createAlarm(training, alarm);
			}
		}
		cursor.close();

		// Each imported alarm updates its stored row and also schedules or cancels its
		// notification, so the system alarms match the restored data.
		for (Alarm alarm : list) {
			helper.updateAlarm(training, alarm);
			if (alarm.isEnable()) {
				NotificationService.setAlarm(context, training, alarm);
			} else {
				NotificationService.cancelAlarm(context, training,
						alarm.getDayOFWeek());
			}
		}

		helper.close();
		return ReturnType.OK;
	}

	/**
	 * Values go into Global by position: rows 1 to 3 are ints, rows 4, 5 and 7 are booleans and
	 * row 6 is a string. Boolean.parseBoolean turns any text other than true into false.
	 */
	public static ReturnType importSettingsForTraining(Context context, int training) {

		String data = readFile(SETTINGS + training);
		if (TextUtils.isEmpty(data)) {
			return ReturnType.Failed;
		}
		String[] rows = data.split("\n");
		if (!rows[0].equals(VERSION)) {
			return ReturnType.FailedVersion;
		}
		Global.setDay(context, training, Integer.parseInt(rows[1]));
		Global.setColumn(context, training, Integer.parseInt(rows[2]));
		Global.setSet(context, training, Integer.parseInt(rows[3]));
		Global.setNeedTest(context, training, Boolean.parseBoolean(rows[4]));
		Global.setJumpToWeek3(context, training, Boolean.parseBoolean(rows[5]));
		Global.setUserSets(context, training, rows[6]);
		Global.setNeedRepeatWorkout(context, training, Boolean.parseBoolean(rows[7]));
		return ReturnType.OK;
	}

	public static ReturnType importStatisticsForTraining(Context context, int training) {

		String data = readFile(STATISTICS + training);
		if (TextUtils.isEmpty(data)) {
			return ReturnType.Failed;
		}
		String[] rows = data.split("\n");
		if (!rows[0].equals(VERSION)) {
			return ReturnType.FailedVersion;
		}
		ArrayList<TrainingRecord> list = new ArrayList<TrainingRecord>();
		for (int i = 1; i < rows.length; i++) {
			String[] values = rows[i].split(";");
			TrainingRecord record = new TrainingRecord();
			record.setDateString(values[0]);
			record.setDay(Integer.parseInt(values[1]));
			record.setSets(values[2]);
			list.add(record);
		}

		RecordsDBHelper helper = new RecordsDBHelper(context);
		helper.open();

		// Collects the dates already stored for the training so the loop below can compare each
		// imported record against them.
		Cursor cursor = helper.selectTrainingRecordsByTraning(training);
		ArrayList<String> dateStringsList = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			do {
				String date = cursor.getString(cursor
						.getColumnIndex("statistics_date"));
				dateStringsList.add(date);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Only add records whose date is not already stored
		for (TrainingRecord record : list) {
			// Matching uses only the exact date string, so a stored date with different sets is
			// skipped. Dates repeated within the file are each created, because dateStringsList is
			// not updated.
			boolean shouldCreate = true;
			for (String date : dateStringsList) {
				if (date.equals(record.getDateString())) {
					shouldCreate = false;
					break;
				}
			}
			if (shouldCreate) {
				helper.createTrainingRecord(training, record);
			}
		}
		helper.close();
		return ReturnType.OK;
	}

	/**
	 * Returns null when storage is neither mounted nor mounted read-only, which readFile and
	 * writeFile both treat as failure.
	 */
	private static File path(String fileName) {
		if (available()) {
			File dir = new File(Environment.getExternalStorageDirectory() + File.separator
					+ PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return new File(dir, fileName);
		} else {
			return null;
		}
	}

	public enum ReturnType {
		OK, Failed, FailedVersion
	}

	/**
	 * Returns the whole file with a newline after each line. It returns an empty string when
	 * storage is unavailable, the file is missing or reading fails, and the importers treat that
	 * as Failed.
	 */
	public static String readFile(String fileName) {

		String file = "";
		try {
			File path = path(fileName);
			if (path != null && path.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(path));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						file += line + "\n";
					}
				} finally {
					reader.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return file;
	}

	public static void showExportFailedDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.export_failed);
		builder.setMessage(R.string.export_failed_description);

		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	public static void showExportSuccefulDialog(Context context) {
		Toast.makeText(context, R.string.export_succeful, Toast.LENGTH_SHORT).show();
	}

	public static void showImportFailedDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.import_failed);
		builder.setMessage(R.string.import_failed_description);
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	public static void showImportFailedVersionDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.import_failed);
		builder.setMessage(R.string.import_version_failed_description);
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	public static void showImportSuccefulDialog(Context context) {
		Toast.makeText(context, R.string.import_succeful, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces any existing file. Returns Failed without writing when storage is unavailable or
	 * mounted read-only.
	 */
	public static ReturnType writeFile(String fileName, String fileContent) {
		try {
			File path = path(fileName);
			if (path != null && writeable()) {
				FileWriter writer = new FileWriter(path);
				try {
					writer.write(fileContent);
				} finally {
					writer.close();
				}
			} else {
				return ReturnType.Failed;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return ReturnType.Failed;
		}

		return ReturnType.OK;
	}

	/**
	 * True only when external storage is mounted read-write.
	 */
	private static boolean writeable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

}
