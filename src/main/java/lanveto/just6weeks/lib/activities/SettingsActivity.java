/*
 * Builds the settings screen for one training, selected by the int mTraining that comes from the
 * launching intent or the saved state, as a column of six themed rows that all report to onClick.
 * Each row either opens another activity or shows a dialog. Destructive choices ask for
 * confirmation first and then act through Global, Utils, the records database helper and the
 * notification service. Export and import show a progress dialog and do their work on a new
 * thread. That thread then posts empty messages to handlers bound to the thread that constructed
 * the activity, which dismiss the progress dialog and show a result dialog chosen by the message
 * code.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.ExportImport;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.NotificationService;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingsActivity extends Activity implements View.OnClickListener {

  private LinearLayout mButtonsLayout;
  /**
   * Training index read from the "training" extra or the saved state, and passed as the key to
   * every data, alarm and theme call in this screen.
   */
  private int mTraining;

  /**
   * Shared between the click that creates and shows it and mHandlerProgress, which dismisses it;
   * each export or import assigns a new dialog here.
   */
  private ProgressDialog mProgress;
  /**
   * Dismisses whichever progress dialog mProgress holds when the message arrives; the message
   * content is ignored.
   */
  private Handler mHandlerProgress = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      mProgress.dismiss();
    }
  };

  private Handler mHandlerExportShowDialog = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Code 0 matches ReturnType.OK and code 1 matches Failed, as sent by the export thread; any
      // other code shows nothing.
      switch (msg.what) {
      case 0:
        ExportImport.showExportSuccefulDialog(SettingsActivity.this);
        break;
      case 1:
        ExportImport.showExportFailedDialog(SettingsActivity.this);
        break;
      }
    }
  };

  private Handler mHandlerImportShowDialog = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Codes 0, 1 and 2 match ReturnType OK, Failed and FailedVersion, as sent by the import
      // thread.
      switch (msg.what) {
      case 0:
        ExportImport.showImportSuccefulDialog(SettingsActivity.this);
        break;
      case 1:
        ExportImport.showImportFailedDialog(SettingsActivity.this);
        break;
      case 2:
        ExportImport.showImportFailedVersionDialog(SettingsActivity.this);
        break;
      }
    }
  };

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stored under the same key that onCreate reads back when the activity is recreated.
    outState.putInt("training", mTraining);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A fresh start requires the launching intent to carry an extras bundle; a missing "training"
    // key reads as 0.
    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      mTraining = extras.getInt("training");
    } else {
      // Global.init runs only on this restore path, before the Global calls made later in this
      // screen.
      Global.init(this);
      mTraining = savedInstanceState.getInt("training");
    }

    // The theme is applied before setContentView so that the inflated layout and the theme
    // attributes resolved in addButton use it.
    Utils.setTheme(this, mTraining);
    setContentView(R.layout.settings);

    TextView title = (TextView) findViewById(R.id.textTitle);
    title.setText(getString(R.string.settings));

    mButtonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);

    // Rows appear in call order; the first row takes the top background, the last takes the bottom
    // one, and the rest take the center one, so reordering rows means swapping these attributes
    // too.
    addButton(R.id.btnReminders, R.attr.table_view_item_top, R.drawable.alarm,
        R.string.reminders);
    addButton(R.id.btnResetToDay, R.attr.table_view_item_center,
        R.drawable.arrow_circle_left, R.string.reset_to_day);
    addButton(R.id.btnClearStatistics, R.attr.table_view_item_center,
        R.drawable.clear_statistics, R.string.clear_statistics);
    addButton(R.id.btnResetAllData, R.attr.table_view_item_center,
        R.drawable.trash, R.string.reset_all_data);
    addButton(R.id.btnExportData, R.attr.table_view_item_center,
        R.drawable.ic_export, R.string.export_to_sd);
    addButton(R.id.btnImportData, R.attr.table_view_item_bottom,
        R.drawable.ic_import, R.string.import_from_sd);
  }

  /**
   * Inflates one table_view_item without a parent and gives its inner button viewId, so that
   * onClick can tell the rows apart by id. It resolves bgAttr through the current theme into a
   * drawable resource, then appends the row to mButtonsLayout.
   */
  private void addButton(int viewId, int bgAttr, int imageId, int stringId) {
    View layout = getLayoutInflater().inflate(R.layout.table_view_item, null);
    LinearLayout btn = (LinearLayout) layout.findViewById(R.id.button);
    btn.setId(viewId);
    btn.setBackgroundResource(Utils.getThemeAttrValue(this, bgAttr));
    btn.setOnClickListener(this);
    ImageView btnImage = (ImageView) layout.findViewById(R.id.image);
    btnImage.setImageResource(imageId);
    TextView btnText = (TextView) layout.findViewById(R.id.text);
    btnText.setText(stringId);
    mButtonsLayout.addView(layout);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btnReminders) {
      Intent i = new Intent(this, AlarmsActivity.class);
      i.putExtra("training", mTraining);
      startActivity(i);
    } else if (v.getId() == R.id.btnResetToDay) {
      ArrayList<String> items = new ArrayList<String>();
      // One entry per training day, demo days included; entry i is labelled for day index i, so
      // with 18 days the choices are indices 0 to 17.
      for (int i = 0; i < Global.getTrainingDaysIncludeDemo(mTraining); i++) {
        items.add(Utils.getWeekNDayString(this, i));
      }

      CharSequence[] cs = items.toArray(new CharSequence[items.size()]);

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.select_day);
      // The current day starts out selected; the chosen index is passed to resetToDay as the new
      // day.
      builder.setSingleChoiceItems(cs, Global.getDay(mTraining),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              // A record for the day that is current now is written before resetToDay changes the
              // day, so Global.getDay still returns the old day here.
              Utils.createTrainingRecord(SettingsActivity.this, mTraining,
                  Global.getDay(mTraining));
              Utils.resetToDay(SettingsActivity.this, mTraining, item, true);
              dialog.cancel();
              Toast.makeText(getApplicationContext(), R.string.selected_day_message, Toast.LENGTH_SHORT).show();
            }
          });
      AlertDialog alert = builder.create();
      alert.show();
    } else if (v.getId() == R.id.btnClearStatistics) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(R.drawable.clear_statistics);
      builder.setTitle(R.string.clear_statistics_title);
      String msg = getString(R.string.clear_statistics_message);
      // The message string is a format template whose placeholder is filled with the training
      // title.
      builder.setMessage(String.format(msg,
          Global.getTrainingTitle(this, mTraining)));
      builder.setPositiveButton(R.string.yes,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              clearStatistics();
            }
          }).setNegativeButton(R.string.no, null).show();
    } else if (v.getId() == R.id.btnResetAllData) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(R.drawable.trash);
      builder.setTitle(R.string.reset_all_data_title);
      String msg = getString(R.string.reset_all_data_message);
      builder.setMessage(String.format(msg,
          Global.getTrainingTitle(this, mTraining)));
      builder.setPositiveButton(R.string.yes,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Resets the training's data, then deletes its statistics, then cancels and deletes
              // its alarms.
              Global.resetData(SettingsActivity.this, mTraining);
              clearStatistics();
              clearAlarms();
            }
          }).setNegativeButton(R.string.no, null).show();
    } else if (v.getId() == R.id.btnExportData) {
      mProgress = new ProgressDialog(this);
      mProgress.setMessage(getString(R.string.please_wait));
      mProgress.show();
      new Thread(new Runnable() {
        @Override
        public void run() {
          // rt starts as OK so that the first export runs; each later step runs only if every
          // earlier one returned OK, so the first failure skips the rest and decides the dialog.
          ExportImport.ReturnType rt = ExportImport.ReturnType.OK;
          if (rt == ExportImport.ReturnType.OK) {
            rt = ExportImport.exportStatisticsForTraining(SettingsActivity.this,
                mTraining);
          }
          if (rt == ExportImport.ReturnType.OK) {
            rt = ExportImport.exportAlarmsForTraining(SettingsActivity.this,
                mTraining);
          }
          if (rt == ExportImport.ReturnType.OK) {
            rt = ExportImport.exportSettingsForTraining(SettingsActivity.this,
                mTraining);
          }

          // The dismiss message is queued before the result message on the same looper, so the
          // progress dialog closes before the result dialog opens.
          mHandlerProgress.sendEmptyMessage(0);
          // A result other than OK or Failed posts no result dialog, although the progress dialog
          // is still dismissed.
          switch (rt) {
          case OK:
            mHandlerExportShowDialog.sendEmptyMessage(0);
            break;
          case Failed:
            mHandlerExportShowDialog.sendEmptyMessage(1);
            break;
          }
        }
      }).start();
    } else if (v.getId() == R.id.btnImportData) {
      // Indices 0, 1 and 2 map to statistics, alarms and progress, which match importChecked and
      // the three import calls below.
      CharSequence[] checkboxes = new CharSequence[] {
          getString(R.string.import_statistics),
          getString(R.string.import_alarms),
          getString(R.string.import_progress) };
      // Declared final so that both listeners can use it; the array's elements can still change.
      // It starts all true to match the initial checked states passed to setMultiChoiceItems.
      final boolean[] importChecked = { true, true, true };

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.import_title);
      builder.setPositiveButton(R.string.ok,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              mProgress = new ProgressDialog(SettingsActivity.this);
              mProgress.setMessage(getString(R.string.please_wait));
              mProgress.show();
              new Thread(new Runnable() {
                @Override
                public void run() {
                  // Same chain as export, except that an unchecked part is skipped and leaves rt
                  // unchanged; for example, with alarms unchecked and statistics returning OK, the
                  // settings import still runs.
                  ExportImport.ReturnType rt = ExportImport.ReturnType.OK;
                  if (rt == ExportImport.ReturnType.OK && importChecked[0]) {
                    rt = ExportImport.importStatisticsForTraining(
                        SettingsActivity.this, mTraining);
                  }
                  if (rt == ExportImport.ReturnType.OK && importChecked[1]) {
                    rt = ExportImport.importAlarmsForTraining(
                        SettingsActivity.this, mTraining);
                  }
                  if (rt == ExportImport.ReturnType.OK && importChecked[2]) {
                    rt = ExportImport.importSettingsForTraining(
                        SettingsActivity.this, mTraining);
                  }
                  mHandlerProgress.sendEmptyMessage(0);
                  switch (rt) {
                  case OK:
                    mHandlerImportShowDialog.sendEmptyMessage(0);
                    break;
                  case Failed:
                    mHandlerImportShowDialog.sendEmptyMessage(1);
                    break;
                  case FailedVersion:
                    mHandlerImportShowDialog.sendEmptyMessage(2);
                    break;
                  }
                }
              }).start();
            }
          });
      builder.setMultiChoiceItems(checkboxes,
          new boolean[] { true, true, true },
          new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int whichButton,
                boolean isChecked) {
              // whichButton is the checkbox index, so importChecked stays in step with what the
              // user sees.
              importChecked[whichButton] = isChecked;
            }
          }).show();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The tracking session spans the time the activity is started, ending in onStop.
    FlurryTracking.startSession(SettingsActivity.this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryTracking.endSession(SettingsActivity.this);
  }

  /**
   * Cancels the scheduled alarms for indices 0 to 6 first, then deletes the stored alarm rows for
   * this training.
   */
  private void clearAlarms() {
    // one alarm per day of the week
    for (int i = 0; i < 7; i++) {
      NotificationService.cancelAlarm(this, mTraining, i);
    }

    // Uses a short-lived helper that is opened and closed within this call.
    RecordsDBHelper dbHelper = new RecordsDBHelper(this);
    dbHelper.open();
    dbHelper.clearAlarms(mTraining);
    dbHelper.close();
  }

  private void clearStatistics() {
    // Deletes every training record stored for this training.
    RecordsDBHelper dbHelper = new RecordsDBHelper(this);
    dbHelper.open();
    dbHelper.deleteTrainingRecords(mTraining);
    dbHelper.close();
  }
}
