/*
 * Lets the user manage one weekly reminder per weekday for the training whose index arrives in the
 * "training" extra. initAlarms loads the seven Alarm records from the database, or creates and
 * stores them on first use. createAlarmItems inflates seven rows and attaches their listeners.
 * Each onResume rotates the list so the locale's first day of the week comes first, then binds the
 * rows to it. Checkbox and time edits write the shared Alarm objects back through RecordsDBHelper
 * and schedule or cancel them with NotificationService.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.NotificationService;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmsActivity extends Activity
{
    /**
     * Kept false while onResume sets checkbox states in code, so the change listener does not save
     * or reschedule alarms merely because the screen was rebound.
     */
    private boolean isCheckBoxEnabled;
    private LinearLayout mLayoutAlarms;
    /**
     * Alarms in the order the cursor returns them; sortAlarmsByFirstDayOFWeek reads positions
     * modulo 7, so it expects exactly seven entries.
     */
    private List<Alarm> mAlarms;
    /**
     * Holds the same Alarm objects as mAlarms, rotated, so row i always edits entry i and a change
     * made through either list is seen by both.
     */
    private List<Alarm> mSortedAlarms;
    private int mTraining;
    private RecordsDBHelper mDbHelper;

    private void createAlarmItems()
    {
        final LayoutInflater li = getLayoutInflater();

        // Always seven rows, because onResume binds row i to mSortedAlarms.get(i) by child
        // position.
        for (int i = 0; i < 7; ++i)
        {
            View view = li.inflate(R.layout.alarm_item, null);

            CheckBox checkBox = view.findViewById(R.id.checkBoxEnable);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Skips the programmatic setChecked calls in onResume; only user taps reach
                    // the save and schedule code.
                    if (!isCheckBoxEnabled)
                    {
                        return;
                    }

                    // The tag is the row's position in mSortedAlarms, set in onResume.
                    int tag = (Integer)buttonView.getTag();
                    Alarm alarm = mSortedAlarms.get(tag);
                    alarm.setEnable(isChecked);
                    mDbHelper.updateAlarm(mTraining, alarm);

                    // Enabling schedules the alarm at its stored time; disabling cancels by day of
                    // week only.
                    if (isChecked)
                    {
                        NotificationService.setAlarm(AlarmsActivity.this, mTraining, alarm);
                    }
                    else
                    {
                        NotificationService.cancelAlarm(AlarmsActivity.this, mTraining, alarm.getDayOFWeek());
                    }
                }
            });

            LinearLayout button = view.findViewById(R.id.btnTime);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // tags chain: time button -> time text -> check box -> index in sorted alarms
                    final TextView textTime = (TextView)v.getTag();
                    final CheckBox checkBoxEnable = (CheckBox)textTime.getTag();
                    int index = (Integer)checkBoxEnable.getTag();
                    final Alarm alarm = mSortedAlarms.get(index);
                    View view = li.inflate(R.layout.set_time, null);
                    final TimePicker timePicker = view.findViewById(R.id.timePicker);
                    // The picker follows the system's 12 or 24 hour setting.
                    timePicker.setIs24HourView(DateFormat.is24HourFormat(AlarmsActivity.this));
                    timePicker.setCurrentHour(alarm.getHour());
                    timePicker.setCurrentMinute(alarm.getMinute());
                    new AlertDialog.Builder(AlarmsActivity.this)
                    .setTitle(R.string.set_time)
                    .setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Clearing focus commits a value typed into the picker's field before
                            // the hour and minute are read.
                            timePicker.clearFocus();

                            alarm.setHour(timePicker.getCurrentHour());
                            alarm.setMinute(timePicker.getCurrentMinute());
                            // An already checked box needs a direct reschedule: setChecked(true)
                            // on it changes nothing and fires no listener. An unchecked box gets
                            // switched on below, and its listener saves and schedules the alarm
                            // with the new time already set.
                            if (checkBoxEnable.isChecked())
                            {
                                NotificationService.setAlarm(AlarmsActivity.this, mTraining, alarm);
                            }
                            checkBoxEnable.setChecked(true);
                            textTime.setText(Utils.getTimeInSistemFormat(AlarmsActivity.this, alarm.getHour(), alarm.getMinute()));
                            mDbHelper.updateAlarm(mTraining, alarm);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
                }
            });

            // Rows are appended in creation order, so child index matches the index onResume
            // assigns.
            mLayoutAlarms = findViewById(R.id.layoutAlarms);
            mLayoutAlarms.addView(view);
        }
    }

    private void initAlarms()
    {
        Cursor cursor = mDbHelper.selectAlarmsByTraning(mTraining);

        mAlarms = new ArrayList<Alarm>();

        // An empty result means no alarms exist yet for this training.
        if (cursor.moveToFirst())
        {
            do
            {
                Alarm alarm = new Alarm();
                alarm.setDayOFWeek(cursor.getInt(cursor.getColumnIndex("alarm_day_of_week")));
                alarm.setHour(cursor.getInt(cursor.getColumnIndex("alarm_hour")));
                alarm.setMinute(cursor.getInt(cursor.getColumnIndex("alarm_minute")));
                alarm.setEnableAsInteger(cursor.getInt(cursor.getColumnIndex("alarm_enable")));
                mAlarms.add(alarm);
            }
            while (cursor.moveToNext());
        }
        else
        {
            // First use seeds day indices 0 to 6 with Alarm defaults and stores each one, so the
            // next launch reads them back.
            for (int i = 0; i < 7; ++i)
            {
                Alarm alarm = new Alarm();
                alarm.setDayOFWeek(i);
                mAlarms.add(alarm);
                mDbHelper.createAlarm(mTraining, alarm);
            }
        }

        // Closed on both paths, after the cursor is no longer read.
        cursor.close();
    }

    private void sortAlarmsByFirstDayOFWeek()
    {
        // Calendar gives SUNDAY as 1 and MONDAY as 2. For Monday, i runs from 1 to 7 and i % 7
        // picks entries 1,2,3,4,5,6,0. For Sunday the order stays 0 to 6.
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        mSortedAlarms = new ArrayList<Alarm>();

        for (int i = firstDayOfWeek-1; i < firstDayOfWeek-1 + 7; ++i)
        {
            mSortedAlarms.add(mAlarms.get(i % 7));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh launch reads the training from the intent. A recreated activity calls
        // Global.init and restores the index it saved in onSaveInstanceState.
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            mTraining = extras.getInt("training");
        }
        else
        {
            Global.init(this);
            mTraining = savedInstanceState.getInt("training");
        }

        Utils.setTheme(this, mTraining);
        setContentView(R.layout.alarms);
        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(getString(R.string.reminders));

        mDbHelper = new RecordsDBHelper(this);
        // Opened before initAlarms, which queries and inserts through it; closed in onDestroy.
        mDbHelper.open();

        initAlarms();
        createAlarmItems();
    }

    @Override
    protected void onDestroy()
    {
        mDbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        isCheckBoxEnabled = false;
        // The rotation is rebuilt on every resume, so a changed locale is picked up when the user
        // returns.
        sortAlarmsByFirstDayOFWeek();

        for (int i = 0; i < mLayoutAlarms.getChildCount(); ++i)
        {
            View view = mLayoutAlarms.getChildAt(i);

            CheckBox checkBox = view.findViewById(R.id.checkBoxEnable);
            checkBox.setTag(i);
            // The label comes from the alarm's own stored day, not the row position, so it stays
            // correct after rotation.
            checkBox.setText(getResources().getStringArray(R.array.days_of_the_week)[mSortedAlarms.get(i).getDayOFWeek()]);
            checkBox.setChecked(mSortedAlarms.get(i).isEnable());

            TextView textTime = view.findViewById(R.id.textTime);
            // Completes the tag chain the time button's click handler follows back to the row
            // index.
            textTime.setTag(checkBox);
            textTime.setText(Utils.getTimeInSistemFormat(this, mSortedAlarms.get(i).getHour(), mSortedAlarms.get(i).getMinute()));

            LinearLayout button = view.findViewById(R.id.btnTime);
            button.setTag(textTime);

            // The first row gets the top background, the last the bottom one, and all others the
            // center one, so the seven rows appear as one grouped table.
            int attr = R.attr.table_view_item_center;
            if (i == 0)
            {
                attr = R.attr.table_view_item_top;
            }
            else if (i == mLayoutAlarms.getChildCount() - 1)
            {
                attr = R.attr.table_view_item_bottom;
            }
            button.setBackgroundResource(Utils.getThemeAttrValue(this, attr));
        }

        // Set only after every row is bound, so later user taps are handled.
        isCheckBoxEnabled = true;

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("training", mTraining);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        FlurryTracking.startSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryTracking.endSession(this);
    }
}
