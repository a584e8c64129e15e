/*
 * Shows the stored training records of one training, either as a line chart of total reps per
 * record or as a list whose rows can be deleted. refresh reloads the records from the database
 * into mTrainingRecords and rebuilds both the list adapter and the chart from that list; each
 * confirmed deletion calls it again. The chart radio button switches which of the two views is
 * visible. The delete button toggles a mode in which tapping a list row asks to remove that
 * record. One database helper is opened in onCreate and stays open until onDestroy.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class StatisticsActivity extends ListActivity {

  /**
   * Replaced on each refresh; the previous instance is removed from layoutCharts first, so only
   * one chart is ever attached.
   */
  private View mChartView;
  private RadioButton mBtnChart;
  private RadioButton mBtnList;
  private ImageButton mBtnDelete;
  private StatisticsAdapter mAdapter;
  private RecordsDBHelper mDBHelper;
  /**
   * Holds the records in cursor order; list positions and adapter positions are the same, which is
   * what the delete dialog relies on.
   */
  private ArrayList<TrainingRecord> mTrainingRecords;
  /**
   * Checking the chart button always forces this back to false.
   */
  private boolean mDeleteMode;
  private int mTraining;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putInt("training", mTraining);
    // 0 = chart, 1 = list, 2 = list in delete mode
    int btn = 0;
    // The chart button's state alone is not saved; it is rebuilt from this code.
    if (mBtnList.isChecked()) {
      btn = 1;
      if (mDeleteMode) {
        btn = 2;
      }
    }
    outState.putInt("statistics_button", btn);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      mTraining = extras.getInt("training");
    } else {
      Global.init(this);
      mTraining = savedInstanceState.getInt("training");
    }

    Utils.setTheme(this, mTraining);
    setContentView(R.layout.statistics);

    mBtnChart = (RadioButton) findViewById(R.id.btnChart);
    mBtnList = (RadioButton) findViewById(R.id.btnList);
    mBtnDelete = (ImageButton) findViewById(R.id.btnDelete);

    // Checking the chart button hides the list, shows the chart and leaves delete mode; when it is
    // unchecked, the list is shown and the chart hidden.
    mBtnChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton,
          boolean isChecked) {
        getListView().setVisibility(isChecked ? View.GONE : View.VISIBLE);
        mChartView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) {
          changeDeleteMode(false);
        }
      }
    });
    mBtnDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles delete mode and always switches to the list, so a second press keeps the list
        // visible but leaves delete mode.
        changeDeleteMode(!mDeleteMode);
        mBtnList.setChecked(true);
      }
    });

    // Kept open for refresh and the delete dialog, and closed in onDestroy.
    mDBHelper = new RecordsDBHelper(this);
    mDBHelper.open();

    // Must run before the state below is restored, since changeDeleteMode needs the mAdapter and
    // mChartView that refresh creates; with no records both stay null, so the restore is skipped.
    refresh();

    if (mTrainingRecords.size() > 0) {
      // Fires the chart listener, which hides the list and clears delete mode before any saved
      // state is applied.
      mBtnChart.setChecked(true);

      if (savedInstanceState != null) {
        // Code 1 shows the list by visibility alone, code 2 enters delete mode and checks the list
        // button, and code 0 keeps the chart.
        switch (savedInstanceState.getInt("statistics_button")) {
        case 1:
          getListView().setVisibility(View.VISIBLE);
          mChartView.setVisibility(View.GONE);
          break;
        case 2:
          changeDeleteMode(true);
          mBtnList.setChecked(true);
          break;
        }
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    FlurryTracking.startSession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryTracking.endSession(this);
  }

  @Override
  protected void onDestroy() {
    mDBHelper.close();
    super.onDestroy();
  }

  /**
   * Requires mAdapter to be set, which happens only when refresh found records.
   */
  private void changeDeleteMode(boolean deleteMode) {
    mDeleteMode = deleteMode;
    mAdapter.setDeleteMode(mDeleteMode);
    mAdapter.notifyDataSetChanged();
    if (mDeleteMode) {
      mBtnDelete.setBackgroundResource(Utils.getThemeAttrValue(this,
          R.attr.right_set_selected_drawable));
    } else {
      mBtnDelete.setBackgroundResource(Utils.getThemeAttrValue(this,
          R.attr.radio_button_right));
    }
    // Padding is 11 dp scaled by the screen ratio; the compound assignment truncates to an int, so
    // density 2.0 gives 22, and a ratio of 1.5 then gives 33 px.
    int pad = (int) (11 * Global.getDensity());
    pad *= Utils.getScreenSizeRatio(this);
    mBtnDelete.setPadding(0, pad, 0, pad);
    // Rows are highlighted on touch only in delete mode; otherwise the selector is transparent.
    if (mDeleteMode) {
      getListView().setSelector(
          Utils.getThemeAttrValue(this, R.attr.bg_list_item));
    } else {
      getListView().setSelector(android.R.color.transparent);
    }
  }

  private void initStatistics() {
    Cursor cursor = mDBHelper.selectTrainingRecordsByTraning(mTraining);
    mTrainingRecords = new ArrayList<TrainingRecord>();

    // An empty result makes moveToFirst return false, leaving mTrainingRecords empty; columns are
    // looked up by name.
    if (cursor.moveToFirst()) {
      do {
        TrainingRecord tr = new TrainingRecord();
        tr.setId(cursor.getInt(cursor
            .getColumnIndex("_id")));
        tr.setDateString(cursor.getString(cursor
            .getColumnIndex("statistics_date")));
        tr.setDay(cursor.getInt(cursor
            .getColumnIndex("statistics_day")));
        tr.setSets(cursor.getString(cursor
            .getColumnIndex("statistics_sets")));
        mTrainingRecords.add(tr);

      } while (cursor.moveToNext());
    }
    cursor.close();
  }

  /**
   * Reloads the records, then either rebuilds the adapter and chart or shows the empty-state text
   * when no records remain.
   */
  private void refresh() {
    initStatistics();
    if (mTrainingRecords.size() > 0) {
      findViewById(R.id.textNoRecords).setVisibility(View.GONE);
      findViewById(R.id.layoutStatistics).setVisibility(View.VISIBLE);

      mAdapter = new StatisticsAdapter(this, mTrainingRecords);
      mAdapter.setDeleteMode(mDeleteMode);
      setListAdapter(mAdapter);

      LinearLayout layout = (LinearLayout) findViewById(R.id.layoutCharts);
      // Drops the old chart so that repeated refreshes do not stack views in the layout.
      if (mChartView != null) {
        layout.removeView(mChartView);
      }
      mChartView = getChartView();
      mChartView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
          android.view.ViewGroup.LayoutParams.FILL_PARENT));
      // A chart rebuilt after a delete in list mode stays hidden like the one it replaces.
      mChartView.setVisibility(mBtnChart.isChecked() ? View.VISIBLE : View.GONE);
      layout.addView(mChartView);
    } else {
      findViewById(R.id.textNoRecords).setVisibility(View.VISIBLE);
      findViewById(R.id.layoutStatistics).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // Taps outside delete mode do nothing beyond the default handling.
    if (mDeleteMode) {
      showDeleteDialog(position);
    }
  }

  private void showDeleteDialog(final int position) {
    // Icon size is 35 dp scaled by the screen ratio, so density 1.5 with ratio 1 gives 52 px,
    // truncated.
    int size = (int) (35 * Global.getDensity());
    size *= Utils.getScreenSizeRatio(this);
    Bitmap bmp = BitmapFactory.decodeResource(getResources(),
        R.drawable.delete);
    bmp = Bitmap.createScaledBitmap(bmp, size, size, true);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(new BitmapDrawable(getResources(), bmp));
    builder.setTitle(Utils.getWeekNDayString(this,
        mTrainingRecords.get(position).getDay()));
    builder.setMessage(R.string.delete_statistics_record_question);
    builder.setPositiveButton(R.string.yes,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // The record is read when Yes is pressed, using the position the user tapped.
            TrainingRecord tr = mTrainingRecords.get(position);
            mDBHelper.deleteTrainingRecordById(tr.getId());
            refresh();
          }
        }).setNegativeButton(R.string.no, null).show();
  }

  /**
   * Builds a non-interactive line chart of total reps per record, sized from the display density
   * and the screen ratio.
   */
  public View getChartView() {
    TimeSeries seriesReps = new TimeSeries(getString(R.string.reps_count));
    for (int i = 0; i < mTrainingRecords.size(); i++) {
      // Reads the list back to front, so the last list entry is plotted at x = 1 and the first at
      // x = n.
      TrainingRecord tr = mTrainingRecords.get(mTrainingRecords.size() - 1 - i);
      seriesReps.add(i + 1, Utils.getTotalReps(tr.getSets()));
    }

    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    dataset.addSeries(seriesReps);

    XYSeriesRenderer rendererReps = new XYSeriesRenderer();
    rendererReps.setColor(getResources().getColor(
        Utils.getThemeAttrValue(this, R.attr.main_color)));
    rendererReps.setPointStyle(PointStyle.CIRCLE);
    rendererReps.setFillPoints(true);
    float lw = 1.2f * Global.getDensity();
    lw *= Utils.getScreenSizeRatio(this);
    rendererReps.setLineWidth(lw);

    XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
    multipleRenderer.addSeriesRenderer(rendererReps);
    multipleRenderer.setShowGrid(true);
    multipleRenderer.setXAxisMin(0);
    // The x axis shows at least 0 to 4; for example, 2 records give maxX 2, hence 4, while 5
    // records give 6.
    multipleRenderer
        .setXAxisMax(seriesReps.getMaxX() < 3 ? 4 : seriesReps.getMaxX() + 1);
    multipleRenderer.setYAxisMin(0);
    // Headroom above the highest value equals the lowest value capped at 50; reps from 30 to 80
    // give 110, and reps from 60 to 120 give 170.
    multipleRenderer
        .setYAxisMax(seriesReps.getMaxY()
            + (seriesReps.getMinY() < 50 ? seriesReps.getMinY() : 50));
    multipleRenderer.setXTitle(getString(R.string.day));
    multipleRenderer.setAntialiasing(true);
    int marginsCommon = (int) (15 * Global.getDensity());
    marginsCommon *= Utils.getScreenSizeRatio(this);
    // The bottom margin is picked per density bucket, with 35 for buckets not listed, and is
    // scaled by the screen ratio only, not by density.
    int marginBottom = 35;
    if (Global.getDensityDpi() == DisplayMetrics.DENSITY_MEDIUM) {
      marginBottom = 10;
    } else if (Global.getDensityDpi() == DisplayMetrics.DENSITY_XHIGH) {
      marginBottom = 50;
    } else if (Global.getDensityDpi() == DisplayMetrics.DENSITY_XXHIGH) {
      marginBottom = 65;
    }
    multipleRenderer
        .setMargins(new int[] {
            marginsCommon,
            marginsCommon,
            (int) (marginBottom * Utils
                .getScreenSizeRatio(this)), marginsCommon });
    multipleRenderer.setApplyBackgroundColor(true);
    // Alpha 0 makes the margins and the background fully transparent.
    multipleRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
    multipleRenderer.setBackgroundColor(Color.argb(0, 1, 1, 1));
    multipleRenderer.setLabelsTextSize(12 * Global.getDensity()
        * Utils.getScreenSizeRatio(this));
    // The legend is 60 units high, or 50 at medium density, scaled by the screen ratio.
    int legendHeight = 60;
    if (Global.getDensityDpi() == DisplayMetrics.DENSITY_MEDIUM) {
      legendHeight = 50;
    }
    multipleRenderer.setLegendHeight((int) (legendHeight * Utils
        .getScreenSizeRatio(this)));
    multipleRenderer.setLegendTextSize(14 * Global.getDensity()
        * Utils.getScreenSizeRatio(this));
    multipleRenderer.setAxisTitleTextSize(12 * Global.getDensity()
        * Utils.getScreenSizeRatio(this));

    GraphicalView graphicalView = ChartFactory.getLineChartView(this, dataset,
        multipleRenderer);
    // consume all touches so the chart cannot be panned or zoomed
    graphicalView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch event as handled.
        return true;
      }
    });
    return graphicalView;
  }
}
