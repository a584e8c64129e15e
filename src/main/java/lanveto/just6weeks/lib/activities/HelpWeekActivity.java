/*
 * Shows the help text for the training's current week and day and returns RESULT_OK when OK is
 * pressed. A fresh launch reads the training from the intent; a recreated one calls Global.init
 * and restores the index it saved. Opening the screen during week index 1 clears the training's
 * jump-to-week-3 flag.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HelpWeekActivity extends Activity implements View.OnClickListener
{
    private String mTextHelp;
    private TextView mTextViewHelp;
    private Button mBtnOK;
    private int mTraining;

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnOK)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }).start();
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
        }
        else
        {
            Global.init(this);
            mTraining = savedInstanceState.getInt("training");
        }

        // The help text depends only on the training index, so it is read before the theme and
        // layout are set.
        mTextHelp = Utils.getHelpText(this, mTraining);
        Utils.setTheme(this, mTraining);
        setContentView(R.layout.help_week);
        ((TextView)findViewById(R.id.textWeekDay)).setText(Utils.getWeekNDayString(this, Global.getDay(mTraining)));
        mTextViewHelp = findViewById(R.id.textHelp);
        mTextViewHelp.setText(mTextHelp);
        mBtnOK = findViewById(R.id.btnOK);
        mBtnOK.setOnClickListener(this);

        // Three days per week, zero-based. Day 4 gives 4 / 3 = 1, so the flag is cleared.
        int week = Global.getDay(mTraining) / 3;
        if (week == 1)
        {
            Global.setJumpToWeek3(this, mTraining, false);
        }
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
