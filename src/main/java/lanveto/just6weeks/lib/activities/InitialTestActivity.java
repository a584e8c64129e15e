/*
 * Lets the user report an initial-test result for one exercise by picking one rep range out of
 * three or four. The ranges are built from one semicolon-separated resource row for the exercise
 * and its current week, and each range is shown as a label on a button. Touching a button
 * highlights it through selectColumn and records its index in currentColumn, which is kept across
 * recreation through the saved bundle. Done stores the index and clears the need-test flag on a
 * worker thread. For the top ranges it first offers a jump to week three, unless the training is
 * in demo mode.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class InitialTestActivity extends Activity implements OnClickListener, OnTouchListener
{
	/**
	 * Exercise index. It picks the row of every per-exercise string array and the branch in
	 * getColumnsSets, where 0 to 4 are pushups, situps, dips, squats and pullups.
	 */
	private int		mTraining;
	private String	mTextInfo;
	/**
	 * Button labels, always 3 or 4 long. The length decides whether button 4 is shown and whether
	 * button 3 takes the center or the right-edge drawable.
	 */
	private String	mSets[];
	private Button	mBtnSet1, mBtnSet2, mBtnSet3, mBtnSet4;
	/**
	 * Index of the chosen range; -1 means nothing is chosen yet, and Done then only shows a toast.
	 */
	private int		currentColumn = -1;
	/**
	 * Upper bound shown in the jump-to-week-three dialog. With four sets it comes from the third
	 * threshold; with three sets it is set only for training 4, from the second threshold, and
	 * otherwise stays 0.
	 */
	private int		maxToJump3Week;

	private TextView	mTextViewInfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// On first launch the exercise comes from the intent extras. On recreation it comes from
		// the saved bundle, and Global.init runs before any Global getter below is used.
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

		//set info text
		if (Global.getDay(mTraining) == 0)
			mTextInfo = getResources().getStringArray(R.array.training_initial_test)[mTraining];
		else
			mTextInfo = getResources().getStringArray(R.array.training_initial_test_all_days)[mTraining];
		
		//set theme
		Utils.setTheme(this, mTraining);

		setContentView(R.layout.initial_test);

		// init needs the inflated layout for findViewById and assigns mTextViewInfo, so it must
		// run after setContentView and before the setText below.
		init();
		mTextViewInfo.setText(mTextInfo);

		//restore the selected button after the activity is recreated
		if (savedInstanceState != null)
		{
			int column = savedInstanceState.getInt("init_test_button");

			// Runs after init because it restyles the buttons and reads mSets. A saved -1 matches
			// no case, so nothing is highlighted.
			selectColumn(column);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("training", mTraining);
		outState.putInt("init_test_button", currentColumn);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Labels the buttons from getColumnsSets and gives them unselected backgrounds: the left-edge
	 * style for the first button, the right-edge style for the last one shown, and the center
	 * style for any in between.
	 */
	private void init()
	{
		TextView textView = (TextView) findViewById(R.id.textWeekDay);
		textView.setText(Utils.getWeekNDayString(this, Global.getDay(mTraining)));

		mTextViewInfo = (TextView) findViewById(R.id.textInfo);

		mSets = getColumnsSets();

		mBtnSet1 = (Button) findViewById(R.id.btnSet1);
		mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
		mBtnSet1.setText(mSets[0]);
		mBtnSet1.setOnTouchListener(this);
		mBtnSet2 = (Button) findViewById(R.id.btnSet2);
		mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
		mBtnSet2.setText(mSets[1]);
		mBtnSet2.setOnTouchListener(this);
		mBtnSet3 = (Button) findViewById(R.id.btnSet3);
		mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, (mSets.length == 4) ? R.attr.center_set_border_color_drawable
				: R.attr.right_set_border_color_drawable)); //if 3 sets - the last
															// button will be
															// right set, in other
															// quantity 2nd(in
															// sequence) - center
		mBtnSet3.setText(mSets[2]);
		mBtnSet3.setOnTouchListener(this);
		mBtnSet4 = (Button) findViewById(R.id.btnSet4);

		// With three sets, button 4 is hidden and gets no touch listener, so index 3 can never be
		// selected by touch.
		if (mSets.length == 3) //3 sets
		{
			mBtnSet4.setVisibility(View.GONE);
		}
		else
		{
			mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
			mBtnSet4.setText(mSets[3]);
			mBtnSet4.setOnTouchListener(this);
		}

		((Button) findViewById(R.id.btnDone)).setOnClickListener(this);
	}

	/**
	 * Resets all four backgrounds and then gives the chosen one the selected style. Button 4 is
	 * restyled even when it is hidden. Any index outside 0 to 3 changes nothing, including
	 * currentColumn.
	 */
	public void selectColumn(int column)
	{
		switch (column)
		{
			case 0: //if 1st set pressed
				mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_selected_drawable));
				mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
				mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, (mSets.length == 4) ? R.attr.center_set_border_color_drawable
						: R.attr.right_set_border_color_drawable)); //if 3 sets - the last
																	// button will be
																	// right set, in
																	// other
																	// quantity
																	// 2nd(in
																	// sequence) -
																	// center
				mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
				currentColumn = 0;
				break;
			case 1: //2nd set
				mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
				mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_selected_drawable));
				mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, (mSets.length == 4) ? R.attr.center_set_border_color_drawable
						: R.attr.right_set_border_color_drawable)); //if 3 sets - the last
																	// button will be
																	// right set, in
																	// other
																	// quantity
																	// 2nd(in
																	// sequence) -
																	// center
				mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
				currentColumn = 1;
				break;
			case 2: //3rd set
				mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
				mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
				mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this,
						(mSets.length == 4) ? R.attr.center_set_selected_drawable : R.attr.right_set_selected_drawable)); //if
																															// 3 sets
																															// -
																															// right
																															// button
				mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
				currentColumn = 2;
				break;
			case 3: //4th set
				mBtnSet1.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
				mBtnSet2.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
				mBtnSet3.setBackgroundResource(Utils.getThemeAttrValue(this, (mSets.length == 4) ? R.attr.center_set_border_color_drawable
						: R.attr.right_set_border_color_drawable)); //if 3 sets - the last
																	// button will be
																	// right set, in
																	// other
																	// quantity
																	// 2nd(in
																	// sequence) -
																	// center
				mBtnSet4.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_selected_drawable)); //if 4th set -
																													// right button
				currentColumn = 3;
		}
	}

	/**
	 * The week row is day / 3, so day 7 reads row 2. The row is split on ';' into thresholds, and
	 * each range starts one above the previous threshold. For example, "5;10;15" gives "0 - 5", "6
	 * - 10", "11 - 15" and "16+".
	 */
	private String[] getColumnsSets()
	{
		int week = Global.getDay(mTraining)/3;
		String columns[] = null;

		switch (mTraining)
		{
			case 0: //pushups
				columns = getResources().getStringArray(R.array.pushups_init_test)[week].split(";");
				break;
			case 1: //situps
				columns = getResources().getStringArray(R.array.situps_init_test)[week].split(";");
				break;
			case 2: //dips
				columns = getResources().getStringArray(R.array.dips_init_test)[week].split(";");
				break;
			case 3: //squats
				columns = getResources().getStringArray(R.array.squats_init_test)[week].split(";");
				break;
			case 4: //pullups
				columns = getResources().getStringArray(R.array.pullups_init_test)[week].split(";");
		}

		//1000 in the third column means there are only 3 sets
		if (Integer.parseInt(columns[2]) == 1000)
		{
			if (mTraining == 4)
			{
				maxToJump3Week = Integer.parseInt(columns[1]);
			}
			String lastSet = getIncrementedSet(columns[1]) + "+";
			String sets[] = new String[3];
			sets[0] = getSetText("-1", columns[0]);
			sets[1] = getSetText(columns[0], columns[1]);
			sets[2] = lastSet;

			return sets;
		}
		else
		{
			maxToJump3Week = Integer.parseInt(columns[2]);
			String lastSet = getIncrementedSet(columns[2]) + "+";
			String sets[] = new String[4];
			sets[0] = getSetText("-1", columns[0]);
			sets[1] = getSetText(columns[0], columns[1]);
			sets[2] = getSetText(columns[1], columns[2]);
			sets[3] = lastSet;

			return sets;
		}
	}

	private String getSetText(String lastColumn, String newColumn)
	{
		String thisSet = getIncrementedSet(lastColumn) + " - " + newColumn;
		return String.format(thisSet);
	}

	private String getIncrementedSet(String lastColumn)
	{
		// Integer.parseInt throws NumberFormatException if a threshold in the resource row is not
		// a whole number.
		int set = Integer.parseInt(lastColumn);
		set += 1;
		return String.valueOf(set);
	}

	@Override
	public void onClick(View v)
	{
		// Only the Done button is handled here; the range buttons are served by onTouch.
		if (v.getId() == R.id.btnDone)
		{
			if (currentColumn >= 0)
			{
				// The jump is offered for the highest of four ranges. It is also offered for
				// training 4 at index 2 while Global.getWeek returns less than 2; with three sets,
				// index 2 is that training's top "N+" range.
				if (currentColumn == 3 || (mTraining == 4 && currentColumn == 2
						&& (Global.getWeek(mTraining) < 2)))
				{
					// In demo mode the jump is skipped, and the top range is stored as index 2.
					if (Global.isDemo(mTraining))
					{
						currentColumn = 2;
						close();
					}
					else
					{
						jumpToThirdWeekAlert();
					}
				}
				else
				{
					close();
				}
			}
			else
			{
				Toast.makeText(this, R.string.select_reps_count_message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Writes the column and clears the need-test flag off the UI thread, then sets RESULT_OK and
	 * finishes. currentColumn is read when the thread runs, so callers set it before calling.
	 */
	private void close()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Global.setColumn(InitialTestActivity.this, mTraining, currentColumn);
				Global.setNeedTest(InitialTestActivity.this, mTraining, false);
				setResult(RESULT_OK);
				finish();
			}
		}).start();
	}

	private void jumpToThirdWeekAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wow);
		// The dialog message is filled with maxToJump3Week.
		builder.setMessage(String.format(getString(R.string.jump3week_message), maxToJump3Week));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Day 6 gives row 6 / 3 = 2 in getColumnsSets, the third-week row, and the column
				// is set to 1 in that week.
				Global.setJumpToWeek3(InitialTestActivity.this, mTraining, true);
				Global.setDay(InitialTestActivity.this, mTraining, 6);
				currentColumn = 1;
				close();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Declining stores index 2 and keeps the current week.
				currentColumn = 2;
				close();
			}
		});
		builder.show();
	}

	/**
	 * Any touch event on a range button, down, move or up, selects it. Returning true consumes the
	 * event, so the buttons' own click handling never receives it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (v.getId() == R.id.btnSet1)
		{
			selectColumn(0);
			return true;
		}
		if (v.getId() == R.id.btnSet2)
		{
			selectColumn(1);
			return true;
		}
		if (v.getId() == R.id.btnSet3)
		{
			selectColumn(2);
			return true;
		}
		if (v.getId() == R.id.btnSet4)
		{
			selectColumn(3);
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The tracking session is opened in onStart and closed in onStop, so it covers only the
		// time this screen is visible.
		FlurryTracking.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryTracking.endSession(this);
	}
}
