/*
 * Robolectric tests of the statistics screen for program 1, opened from that item's statistics
 * button. Records are written straight into the database before the screen is built; one record
 * for program 0 checks that only program 1's records are shown. The tests switch between chart and
 * list, check that the list is newest first, delete a row in delete mode, and check the screen
 * with no records.
 */
package lanveto.just6weeks.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lanveto.just6weeks.lib.AppState;
import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private MainActivity main;
	private RecordsDBHelper db;

	@Before
	public void setUp() {
		AppState.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Kept open for the whole test so records can be written and read back.
		db = new RecordsDBHelper(main);
		db.open();
	}

	private StatisticsActivity open() {
		((ViewGroup) main.findViewById(R.id.layoutTrainings)).getChildAt(1).findViewById(R.id.btnStatistics).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StatisticsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
	}

	private void record(String date, int day, String sets) {
		TrainingRecord record = new TrainingRecord();
		record.setDateString(date);
		record.setDay(day);
		record.setSets(sets);
		// Every record goes to program 1.
		db.createTrainingRecord(1, record);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chartAndListNewestFirstAndDeleteAsksThenRemoves() {
		record("2024-01-01 10:00:00", 0, "5, 4, 3");
		record("2024-01-03 10:00:00", 1, "6, 5, 4");
		record("2024-01-05 10:00:00", 2, "8, 7, 6");
		// Has the same date as day 2; the list is expected to show day 3 first.
		record("2024-01-05 10:00:00", 3, "9, 9, 9");
		// A record for program 0, which the statistics for program 1 must not show.
		db.createTrainingRecord(0, new TrainingRecord());
		StatisticsActivity activity = open();
		ListView list = activity.getListView();
		ViewGroup charts = (ViewGroup) activity.findViewById(R.id.layoutCharts);
		assertEquals(View.GONE, activity.findViewById(R.id.textNoRecords).getVisibility());
		// Chart mode at first: one chart view is shown and the list is hidden.
		assertEquals(1, charts.getChildCount());
		View chart = charts.getChildAt(0);
		assertTrue(chart instanceof GraphicalView);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		activity.findViewById(R.id.btnList).performClick();
		assertEquals(View.GONE, chart.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		// the list, and in chart mode the chart, fills the space below the buttons
		shadowOf(Looper.getMainLooper()).idle();
		View buttons = (View) activity.findViewById(R.id.btnList).getParent();
		// Height of the list's parent after layout; both the list and the chart must reach its
		// bottom.
		int bottom = ((View) list.getParent()).getHeight();
		assertEquals(buttons.getBottom(), list.getTop());
		assertEquals(bottom, list.getBottom());
		activity.findViewById(R.id.btnChart).performClick();
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(bottom - buttons.getBottom(), chart.getHeight());

		assertEquals(4, list.getAdapter().getCount());
		String[] days = new String[4];
		for (int i = 0; i < 4; i++) {
			days[i] = text(list.getAdapter().getView(i, null, list), R.id.textViewDay);
		}
		assertEquals(Utils.getWeekNDayString(activity, 3), days[0]);
		assertEquals(Utils.getWeekNDayString(activity, 2), days[1]);
		assertEquals(Utils.getWeekNDayString(activity, 0), days[3]);
		// Row 2, newest first, is the day 1 record, with its sets and its date.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("6, 5, 4", text(row, R.id.textViewSets));
		assertEquals(Utils.getStringFromDate(activity, new java.util.GregorianCalendar(2024, 0, 3).getTime()),
				text(row, R.id.textViewDate));

		// outside delete mode a tap asks nothing
		list.performItemClick(row, 2, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.findViewById(R.id.btnDelete).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		list.performItemClick(row, 2, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In delete mode, tapping a row asks for confirmation, with that row's day as the title.
		assertEquals(Utils.getWeekNDayString(activity, 1), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Cursor cursor = db.selectTrainingRecordsByTraning(1);
		// Only the day 1 record is deleted; program 0's record stays.
		assertEquals(3, cursor.getCount());
		while (cursor.moveToNext()) {
			assertTrue(cursor.getInt(cursor.getColumnIndex("statistics_day")) != 1);
		}
		cursor.close();
		assertEquals(1, db.selectTrainingRecordsByTraning(0).getCount());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(Utils.getWeekNDayString(activity, 0),
				text(list.getAdapter().getView(2, null, list), R.id.textViewDay));
		assertEquals(1, charts.getChildCount());
		// The chart is rebuilt as a new view but stays hidden, since the screen is still in list
		// mode.
		assertNotSame(chart, charts.getChildAt(0));
		assertEquals(View.GONE, charts.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void noRecordShowsTextOnly() {
		StatisticsActivity activity = open();
		// With no records, only the no-records text is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoRecords).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutStatistics).getVisibility());
	}
}
