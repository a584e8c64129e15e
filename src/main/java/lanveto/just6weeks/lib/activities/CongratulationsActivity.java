/*
 * Runs when a training day is finished. On first creation it totals the reps, records a training
 * for the current day and moves the stored day on by one. A recreated screen restores the day,
 * total and repeat flag from saved state, so nothing is recorded or advanced twice. Follow-up
 * dialogs then run as a chain through showNextDialog. Each step either shows a dialog, whose
 * button calls showNextDialog again, or moves straight on. The table buttons built by addButton
 * send their clicks to onClick.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Store;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CongratulationsActivity extends Activity implements View.OnClickListener
{
    private TextView mTextViewTotalReps;
    private LinearLayout mDoneLayout;
    private int mTraining;
    private int mDay;
    private int mWeek;
    private int mResetToDay;
    private int mTotalReps;
    private boolean mNeedRepeatWorkout;
    private RecordsDBHelper mDBHelper;

    /**
     * Gives the inflated row the passed id so onClick can tell the buttons apart, and applies the
     * theme drawable named by backgroundAttr.
     */
    private void addButton(int itemId, int backgroundAttr, int iconId, int stringId)
    {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.table_view_item, null);
        LinearLayout button = view.findViewById(R.id.button);
        button.setId(itemId);
        button.setBackgroundResource(Utils.getThemeAttrValue(this, backgroundAttr));
        button.setOnClickListener(this);
        ImageView image = view.findViewById(R.id.image);
        image.setImageResource(iconId);
        TextView text = view.findViewById(R.id.text);
        text.setText(stringId);
        mDoneLayout.addView(view);
    }

    private void init()
    {
        ((TextView)findViewById(R.id.textWeekDay)).setText(Utils.getWeekNDayString(this, mDay));
        mTextViewTotalReps = findViewById(R.id.textViewTotalReps);
        ImageButton btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        mDoneLayout = findViewById(R.id.doneLayout);
        // Top, center, center, bottom backgrounds make the four rows one grouped table.
        addButton(R.id.btnHome, R.attr.table_view_item_top, R.drawable.home, R.string.done_real);
        addButton(R.id.btnRestartDay, R.attr.table_view_item_center, R.drawable.arrow_circle_left, R.string.restart_day);
        addButton(R.id.btnRestartWeek, R.attr.table_view_item_center, R.drawable.reload, R.string.restart_week);
        addButton(R.id.btnReminders, R.attr.table_view_item_bottom, R.drawable.alarm, R.string.reminders);
    }

    private void initTestReminder()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.init_test_reminder).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                showNextDialog();
            }
        }).show();
    }

    private boolean needInitTestReminder()
    {
        // Zero-based: day % 3 == 2 is the third day of a week, and mWeek counts from 0. For mDay =
        // 5, 5 % 3 = 2 and week 5 / 3 = 1, so the reminder is due.
        boolean isTestWorkoutDay = ((mDay % 3) == 2);
        boolean isTestWeek = (mWeek == 1 || mWeek == 3 || mWeek == 4);

        if (isTestWorkoutDay && isTestWeek)
        {
            return true;
        }

        return false;
    }

    private void notifyRateApp()
    {
        // Both buttons continue the dialog chain. If building the dialog throws, the stack trace
        // is printed and the chain stops there.
        try
        {
            LayoutInflater ratingLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View ratingLayout = ratingLayoutInflater.inflate(R.layout.rate_dialog, null);
            final CheckBox checkTemplate = ratingLayout.findViewById(R.id.checkBoxTemplate);
            TextView textDescription = ratingLayout.findViewById(R.id.textDescription);
            textDescription.setText(String.format(getResources().getString(R.string.rating_message), getResources().getString(R.string.app_name)));
            AlertDialog.Builder adb = new AlertDialog.Builder(this).setView(ratingLayout);
            adb.setTitle(String.format(getResources().getString(R.string.rating), getResources().getString(R.string.app_name))).setIcon(R.drawable.star).setCancelable(false);
            adb.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Global.setRated(CongratulationsActivity.this, true);
                    Store.rateApp(CongratulationsActivity.this);
                    showNextDialog();
                }
            });
            adb.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Stores whether the checkbox in the dialog was ticked.
                    Global.setRateLater(CongratulationsActivity.this, checkTemplate.isChecked());
                    showNextDialog();
                }
            });
            adb.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void restartDay()
    {
        // Resets to mDay, the day just finished, which takes back the advance made in onCreate.
        Utils.resetToDay(this, mTraining, mDay, false);
        Toast.makeText(this, R.string.repeat_day_message, Toast.LENGTH_LONG).show();
    }

    private void restartWeek()
    {
        // Rounds down to the week's first day. For mDay = 7, 3 * (7 / 3) = 6.
        int firstDayInThisWeek = 3 * (mDay / 3);
        Utils.resetToDay(this, mTraining, firstDayInThisWeek, false); // restart first day in current week
        Toast.makeText(this, R.string.repeat_week_message, Toast.LENGTH_LONG).show();
    }

    private void showBuyDialog()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.credit_card);
        adb.setMessage(String.format(getString(R.string.demo_ended_description), Global.getTrainingTitle(this, mTraining)));
        adb.setCancelable(false);
        adb.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                showNextDialog();
            }
        }).show();
    }

    private void showFinalTest()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.ic_launcher);
        adb.setTitle(R.string.final_test);
        // The message array is indexed by training.
        adb.setMessage(getResources().getStringArray(R.array.final_test_description)[mTraining]);
        adb.setCancelable(false);
        // No button listener, so the chain ends here.
        adb.setNeutralButton(R.string.ok, null).show();
    }

    /**
     * Counts steps of the dialog chain. It is not saved, so a recreated screen starts the chain
     * again at step 1.
     */
    int showsDialogCount;

    private void showNextDialog()
    {
        // Pre-increment makes the first call run case 1. A step that shows nothing calls itself
        // for the next case. A step that shows a dialog returns and waits for that dialog's
        // button. Past step 4 the default case ends the chain.
        switch (++showsDialogCount)
        {
        case 1:
        {
            if (mNeedRepeatWorkout)
            {
                showRepeatDialog();
            }
            else
            {
                // The rate prompt needs all of: not rated, rate-later set, training purchased, and
                // a store link. The done count grows each time those hold, and the prompt appears
                // when it reaches 5, 10 and so on.
                if (!Global.isRated())
                {
                    if (Global.isRateLater())
                    {
                        if (Global.isPurchasedTrainingByIndex(mTraining) && Store.hasLinkToStore())
                        {
                            Global.addTrainingDoneCount(this);
                            if (Global.getTrainingDoneCount() % 5 == 0)
                            {
                                notifyRateApp();
                                // Leaves without recursing; the rate dialog's buttons continue the
                                // chain.
                                break;
                            }
                        }
                    }
                }
                showNextDialog();
            }
            break;
        }
        case 2:
        {
            // Skipped when the repeat dialog was shown in step 1, or when the finished day is not
            // a test day.
            if (mNeedRepeatWorkout || !needInitTestReminder())
            {
                showNextDialog();
            }
            else
            {
                initTestReminder();
            }
            break;
        }
        case 3:
        {
            // Only a demo training whose next day is 6 or later (week 6 / 3 = 2) gets the buy
            // dialog.
            if (mResetToDay < 6 || !Global.isDemo(mTraining))
            {
                showNextDialog();
            }
            else
            {
                showBuyDialog();
            }
            break;
        }
        case 4:
        {
            // From next day 18 on, week index 18 / 3 = 6 or more, the final test is shown.
            if (mResetToDay < 18)
            {
                showNextDialog();
            }
            else
            {
                showFinalTest();
            }
            break;
        }
        default:
            break;
        }
    }

    private void showRepeatDialog()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.repeat_hard_week_message);
        adb.setCancelable(false);
        adb.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                showNextDialog();
            }
        }).show();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnHome)
        {
            finish();
        }
        else if (v.getId() == R.id.btnRestartDay)
        {
            restartDay();
            finish();
        }
        else if (v.getId() == R.id.btnRestartWeek)
        {
            restartWeek();
            finish();
        }
        else if (v.getId() == R.id.btnReminders)
        {
            // Opens reminders for the same training and leaves this screen open underneath.
            Intent intent = new Intent(this, AlarmsActivity.class);
            intent.putExtra("training", mTraining);
            startActivity(intent);
        }
        else if (v.getId() == R.id.btnDone)
        {
            // Only this button reports RESULT_OK to the caller; the home button finishes without
            // setting a result.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            mTraining = extras.getInt("training");
            mTotalReps = 0;
            // Sets are joined by ", "; blank pieces are skipped and each other piece must parse as
            // an integer. "10, 12, 8" gives 30.
            String setReps[] = Global.getUserSets(mTraining).split(", ");
            for (String s : setReps)
            {
                if (!TextUtils.isEmpty(s.trim()))
                {
                    mTotalReps += Integer.parseInt(s);
                }
            }

        }
        else
        {
            Global.init(this);
            mTraining = savedInstanceState.getInt("training");
            mTotalReps = savedInstanceState.getInt("total_reps");
        }

        // A recreated screen keeps the day it recorded, since the stored day has already moved on.
        mDay = savedInstanceState == null ? Global.getDay(mTraining) : savedInstanceState.getInt("day");
        // Zero-based week of the day just finished, three days per week.
        mWeek = mDay / 3;
        // Example: mDay = 5 gives mResetToDay 6, week 2 and first day in week, and week 2 is in
        // the deload list, so resetByWeek is true.
        mResetToDay = mDay + 1;
        int week = mResetToDay / 3;
        boolean isDayFirstInWeek = ((mResetToDay % 3) == 0);
        boolean isDeloadWeek = (week == 0 || week == 2 || week == 4 || week == 5);
        boolean resetByWeek = (isDayFirstInWeek && isDeloadWeek);
        mNeedRepeatWorkout = savedInstanceState == null ? Global.getNeedRepeatWorkout(mTraining)
                : savedInstanceState.getBoolean("need_repeat_workout");
        Utils.setTheme(this, mTraining);
        setContentView(R.layout.congratulations);

        mDBHelper = new RecordsDBHelper(this);
        // Opened here and closed in onDestroy.
        mDBHelper.open();

        init();
        mTextViewTotalReps.setText(String.format(getString(R.string.total_reps), mTotalReps));
        // Recorded under mDay before resetToDay moves the stored day forward, once per finished day.
        if (savedInstanceState == null)
        {
            Utils.createTrainingRecord(this, mTraining, mDay);

            Utils.resetToDay(this, mTraining, mResetToDay, resetByWeek); // move on to the next training day
        }
        // Runs on both new and recreated screens, since the step counter starts at 0 each time.
        showNextDialog();
    }

    @Override
    protected void onDestroy()
    {
        mDBHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("training", mTraining);
        outState.putInt("total_reps", mTotalReps);
        // Saved so a recreated screen keeps the finished day and does not read the already
        // advanced stored day.
        outState.putInt("day", mDay);
        outState.putBoolean("need_repeat_workout", mNeedRepeatWorkout);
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
