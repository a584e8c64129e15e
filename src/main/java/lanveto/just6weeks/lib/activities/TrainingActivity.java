/*
 * Runs one day's workout for one exercise: it loads that day's rep targets and rest time from a
 * string array, lets the user record the reps done for each set, and counts down a rest timer
 * between sets. Progress is held in mSet, its label index mSetText and the flag mSecondSet. mSet
 * comes from Global and is written back after each recorded set, so reopening resumes at the same
 * set. done records a set and starts the timer. The timer's end or the stop button goes through
 * stopTimer and fill to show the next target. Timer state survives recreation through
 * onSaveInstanceState, and the time spent away is subtracted on restore.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;
import lanveto.just6weeks.lib.views.TimerView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainingActivity extends Activity implements OnClickListener {
	
	/**
	 * Exercise index from 0 to 4; it picks the sets array, the theme and the Global slots used.
	 */
	private int mTraining;
	private String mTrainingName;
	private int mDay;
	private int mColumn;
	/**
	 * Index into mSets, the expanded list in which an x2 label counts as two sets.
	 */
	private int mSet;
	/**
	 * One raw label per set box, in the order shown; entries may end in x2 or +.
	 */
	private String[] mSetsString;
	private List<Integer> mSets;
	/**
	 * True once the first of the two sets behind an x2 label is recorded, so the next record moves
	 * mSetText on.
	 */
	private boolean mSecondSet;
	private TextView mTextWeekDay;
	private TextView mTextSet1;
	private TextView mTextSet2;
	private TextView mTextSet3;
	private TextView mTextSet4;
	private TextView mTextSet5;
	private ImageView mBtnRestart;
	private ImageView mBtnHelp;
	private TextView mTextMain;
	private TimerView mTimerView;
	private TextView mTextMainCounter;
	private Button mBtnAdd30Sec;
	private Button mBtnStopTimer;
	private LinearLayout mLayoutChangeReps;
	private TextView mTextChangeReps;
	private Button mBtnDone;
	private LinearLayout mLayoutHelp;
	private ImageView mBtnHelp2;
	private TextView mTextHelpChangeRepsInfo;
	private ImageView mBtnSound;
	private boolean mIsLayoutHelpShown;
	private CountDownTimer mTimer;
	private SoundPool mSoundPool;
	private int mSoundUpdate;
	private int mSoundFinal;
	private AudioManager mAudioManager;
	/**
	 * Public static, so these values outlast the instance within the process. fill resets the
	 * remaining time to mTimeoutMillis; restart returns mTimeoutMillis to mInitTimeoutMillis, the
	 * day's base rest.
	 */
	public static long mTimeoutMillis = 0;
	public static long mInitTimeoutMillis = 0;
	/**
	 * updateTimer compares the remaining and previous tick values to beep once per second.
	 */
	public static long mLeftMillis = 0;
	public static long mLeftMillisPrev = 0;
	private boolean mIsTimerRunning;
	/**
	 * Armed by a first restart tap; any other button clears it, so confirming needs two restart
	 * taps in a row.
	 */
	private boolean mIsCanRestart;
	/**
	 * True during a rest that follows leaving a label, so the finished label stays highlighted;
	 * see selectCurrentSet.
	 */
	private boolean mIsPreselect;
	/**
	 * Index of the highlighted label from 0 to 4; it lags behind mSet whenever an x2 label covers
	 * two sets.
	 */
	private int mSetText;
	private Drawable mLeftColorBG;
	private Drawable mRightColorBG;
	private Drawable mCenterColorBG;
	private Drawable mLeftSelectedBG;
	private Drawable mRightSelectedBG;
	private Drawable mCenterSelectedBG;
	private Drawable mRightUnselectedBG;
	private Drawable mCenterUnselectedBG;
	private LinearLayout mContainerSets;
	private Toast mToastRestart;
	private int circleSize;
	/**
	 * Reps picked in the dialog for the current set; -1 means none was picked, so done records the
	 * target mSets.get(mSet).
	 */
	private int currentSet = -1;

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The ad prepared here is shown by done after the last set.
		Global.createInterstitialAd(this);
		
		// Volume keys then adjust the music stream, the one both sounds play on and whose level
		// playSound reads.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mSoundUpdate = mSoundPool.load(this, R.raw.plink_08, 1);
		mSoundFinal = mSoundPool.load(this, R.raw.lift_arrive_beep, 1);
		
		// A fresh start takes the exercise from the intent; on recreation Global.init runs before
		// any Global read below.
		if (savedInstanceState == null) {
			mTraining = getIntent().getExtras().getInt("training");
		} else {
			Global.init(this);
			mTraining = savedInstanceState.getInt("training");
		}
		Utils.setTheme(this, mTraining);
		setContentView(R.layout.training);
		
		mToastRestart = Toast.makeText(this, R.string.click_restart_day, Toast.LENGTH_SHORT);
		
		// init needs the views from setContentView, and must run before getSets, which reads the
		// mDay and mColumn set in init.
		init();
		
		switch (mTraining) {
		case 0:
			getSets(getResources().getStringArray(R.array.pushups_sets));
			break;
		case 1:
			getSets(getResources().getStringArray(R.array.situps_sets));
			break;
		case 2:
			getSets(getResources().getStringArray(R.array.dips_sets));
			break;
		case 3:
			getSets(getResources().getStringArray(R.array.squats_sets));
			break;
		case 4:
			getSets(getResources().getStringArray(R.array.pullups_sets));
			break;
		}
		
		// Advance the highlighted set label to match the saved set; "x2" labels cover two sets
		for (int i = 0; i < mSet; i++) {
			// With labels 2, 3x2, 2 and mSet 3: label 0 moves the index on, the first pass over
			// 3x2 only sets mSecondSet, and the second pass moves on, so mSetText ends at 2.
			if (mSetsString[mSetText].contains("x2")) {
				if (mSecondSet) {
					mSecondSet = false;
					mSetText++;
				} else {
					mSecondSet = true;
				}
			} else {
				mSetText++;
			}
		}
		
		mTextWeekDay.setText(Utils.getWeekNDayString(this, mDay));
		mTextSet1.setText(mSetsString[0]);
		mTextSet2.setText(mSetsString[1]);
		mTextSet3.setText(mSetsString[2]);
		mTextSet4.setText(mSetsString[3]);
		mTextSet5.setText(mSetsString[4]);
		// fill needs both mSets and the mSetText worked out above.
		fill();
		
		if (savedInstanceState != null) {
			// A saved -1 means no pick, and setCurrentSet ignores it.
			setCurrentSet(savedInstanceState.getInt("current_set"));
			mIsTimerRunning = savedInstanceState.getBoolean("is_timer_running");
			mTimeoutMillis = savedInstanceState.getLong("timeout_millis");
			mLeftMillis = savedInstanceState.getLong("millis_left");
			long stopTime = savedInstanceState.getLong("stop_time");
			// Example: 40000 ms were left and the user was away 15000 ms, so the timer resumes at
			// 25000 ms. Had the time away exceeded what was left, the rest is dropped and the full
			// timeout shown.
			long dif = (new Date()).getTime() - stopTime;
			if (mIsTimerRunning && dif < mLeftMillis) {
				mLeftMillis -= dif;
				// Label index and preselect are taken from the bundle only when the rest resumes;
				// otherwise the values replayed above stand.
				mSetText = savedInstanceState.getInt("set_text");
				mIsPreselect = savedInstanceState.getBoolean("is_preselect");
				startTimer();
			} else {
				mIsTimerRunning = false;
				mLeftMillis = mTimeoutMillis;
			}
			
			if (savedInstanceState.getBoolean("training_help_visible")) {
				showLayoutHelp();
			}
		}
		
		// The day is over only once the last set is recorded too, one count per set done; a last
		// set still to do stays open.
		if (mSet == mSets.size() - 1 && Global.getUserSets(mTraining).split(", ").length > mSet) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("training", mTraining);
		outState.putInt("current_set", currentSet);
		// The help overlay is restored only if it was shown while no rest was running.
		outState.putBoolean("training_help_visible", mIsLayoutHelpShown && !mIsTimerRunning);
		
		outState.putLong("timeout_millis", mTimeoutMillis);
		outState.putLong("millis_left", mLeftMillis);
		// The save time lets onCreate take off the time spent away.
		long stopTime = (new Date()).getTime();
		outState.putLong("stop_time", stopTime);
		
		outState.putBoolean("is_timer_running", mIsTimerRunning);
		outState.putBoolean("is_preselect", mIsPreselect);
		outState.putInt("set_text", mSetText);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		
		// Cancelling stops ticks from reaching views or the sound pool after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		mSoundPool.release();
		mSoundPool = null;
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The tracking session opened here is ended in onStop.
		FlurryTracking.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryTracking.endSession(this);
	}
	
	private void init() {
		mTrainingName = getResources().getStringArray(R.array.training)[mTraining];
		mDay = Global.getDay(mTraining);
		mColumn = Global.getColumn(mTraining);
		// The saved set index lets the workout resume mid-day.
		mSet = Global.getSet(mTraining);
		mTextWeekDay = (TextView) findViewById(R.id.textWeekDay);
		mTextSet1 = (TextView) findViewById(R.id.textSet1);
		mTextSet2 = (TextView) findViewById(R.id.textSet2);
		mTextSet3 = (TextView) findViewById(R.id.textSet3);
		mTextSet4 = (TextView) findViewById(R.id.textSet4);
		mTextSet5 = (TextView) findViewById(R.id.textSet5);
		
		mBtnRestart = (ImageView) findViewById(R.id.btnRestart);
		mBtnRestart.setOnClickListener(this);
		
		mBtnHelp = (ImageView) findViewById(R.id.btnHelp);
		mBtnHelp.setOnClickListener(this);
		
		mTextMain = (TextView) findViewById(R.id.textMain);
		mTimerView = (TimerView) findViewById(R.id.timerView);
		// The timer circle is 43 percent of screen height, so a 1920 px screen gives 825 px.
		circleSize = (int) (Global.getHeightPixels() * 0.43);
		mTimerView.getLayoutParams().width = circleSize;
		mTimerView.getLayoutParams().height = circleSize;
		
		mTextMainCounter = (TextView) findViewById(R.id.textMainCounter);
		mTextMainCounter.getLayoutParams().width = circleSize;
		mTextMainCounter.getLayoutParams().height = circleSize;
		
		mBtnAdd30Sec = (Button) findViewById(R.id.btnAdd30Sec);
		mBtnAdd30Sec.setOnClickListener(this);
		mBtnAdd30Sec.setText(Html.fromHtml(getString(R.string.sec30)));
		mBtnAdd30Sec.setVisibility(View.GONE);
		
		mBtnStopTimer = (Button) findViewById(R.id.btnStopTimer);
		mBtnStopTimer.setOnClickListener(this);
		mBtnStopTimer.setVisibility(View.GONE);
		
		mLayoutChangeReps = (LinearLayout) findViewById(R.id.layoutChangeReps);
		mLayoutChangeReps.setOnClickListener(this);
		mTextChangeReps = (TextView) findViewById(R.id.textChangeReps);
		
		mBtnDone = (Button) findViewById(R.id.btnDone);
		mBtnDone.setOnClickListener(this);
		
		mLayoutHelp = (LinearLayout) findViewById(R.id.layoutHelp);
		mLayoutHelp.setOnClickListener(this);
		mBtnHelp2 = (ImageView) findViewById(R.id.btnHelp2);
		mBtnHelp2.setOnClickListener(this);
		mTextHelpChangeRepsInfo = (TextView) findViewById(R.id.textHelpChangeRepsInfo);
		
		mBtnSound = (ImageView) findViewById(R.id.btnSound);
		mBtnSound.setImageResource(Global.isSoundOn() ? R.drawable.volume_on : R.drawable.volume_off2);
		mBtnSound.setOnClickListener(this);
		
		mLeftColorBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.left_set_border_color_drawable));
		mRightColorBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.right_set_border_color_drawable));
		mCenterColorBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.center_set_border_color_drawable));
		mLeftSelectedBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.left_set_selected_drawable));
		mRightSelectedBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.right_set_selected_drawable));
		mCenterSelectedBG = getResources().getDrawable(Utils.getThemeAttrValue(this, R.attr.center_set_selected_drawable));
		mRightUnselectedBG = getResources().getDrawable(R.drawable.set_right_normal);
		mCenterUnselectedBG = getResources().getDrawable(R.drawable.set_center_normal);
		
		mContainerSets = (LinearLayout) findViewById(R.id.containerSets);
		
		// The sets row and title share what is left beside the circle and 140 dp. With 1920 px at
		// density 3 and an 825 px circle, each gets (1920 - 420 - 825) / 2 = 337 px.
		int height = (int) (Global.getHeightPixels() - 140 * Global.getDensity() - circleSize) / 2;
		mContainerSets.getLayoutParams().height = height;
		mTextMain.getLayoutParams().height = height;
	}
	
	@SuppressLint("NewApi")
	private void setBackgroundSet(TextView tv, Drawable drawable) {
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			tv.setBackground(drawable);
		} else {
			tv.setBackgroundDrawable(drawable);  
		}  
	}
	
	private void setCurrentSet(int n) {
		if (n == -1) {
			return;
		}
		
		currentSet = n;
		mTextMainCounter.setText(String.valueOf(currentSet));
		mTextChangeReps.setText(String.valueOf(currentSet));
	}
	
	// Adds 30 seconds, capped at 15 minutes
	private void addSeconds() {
		// Example: 880000 ms plus 30000 would exceed the cap, so the value becomes 900000. The
		// remaining time below is capped the same way.
		if (mTimeoutMillis + 30000L > 900000L) {
			mTimeoutMillis = 900000L;
		} else {
			mTimeoutMillis += 30000L;
		}
		
		if (mLeftMillis + 30000L > 900000L) {
			mLeftMillis = 900000L;
		} else {
			mLeftMillis += 30000L;
		}
	}
	
	private void getSets(String[] items) {
		// Each day's entry reads seconds:column;column, with comma-separated labels. For example,
		// 60:2,3x2,2,2,3+ in column 0 gives a 60000 ms rest and the targets 2, 3, 3, 2, 2, 3.
		String[] wSets = items[mDay].split(":");
		mInitTimeoutMillis = Integer.parseInt(wSets[0]) * 1000;
		mTimeoutMillis = mInitTimeoutMillis;
		String[] days = wSets[1].split(";");
		mSetsString = days[mColumn].split(",");
		
		mSets = new ArrayList<Integer>();
		// An x2 label adds its count twice; a plus sign is stripped from the count and kept only
		// in the label text.
		for (String s : mSetsString) {
			if (s.contains("x2")) {
				mSets.add(Integer.parseInt(s.replace("x2", "")));
				mSets.add(Integer.parseInt(s.replace("x2", "")));
			} else {
				mSets.add(Integer.parseInt(s.replace("+", "")));
			}
		}
		// The help text reads the last target, so it must run after mSets is built.
		setHelpText();
	}

	private void fill() {
		mTextMain.setText(mTrainingName);
		// The last set shows its target with a plus.
		mTextMainCounter.setText(mSet == mSets.size() - 1 ? String.valueOf(mSets.get(mSet)) + "+" : String.valueOf(mSets.get(mSet)));
		mTextChangeReps.setText(String.valueOf(mSets.get(mSet)));
		selectCurrentSet(false);
		// The remaining time is reset to the full timeout, so a stopped or finished rest starts
		// over in full next time.
		mLeftMillis = mTimeoutMillis;
	}
	
	private void done() {
		// This runs on a worker thread. View work happens only through the post below, which calls
		// startTimer on the UI thread. Done is hidden first, so a second quick tap cannot record
		// the set twice.
		mBtnDone.setVisibility(View.GONE);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// With no pick from the dialog, the target for this set is recorded.
				if (currentSet < 0) {
					currentSet = mSets.get(mSet);
				}
				
				mIsCanRestart = false;
				// Counts are joined with ", ", giving for example 12 and then 12, 10; onCreate
				// counts these entries to tell whether the day is finished.
				if (!TextUtils.isEmpty(Global.getUserSets(mTraining))) {
					Global.setUserSets(TrainingActivity.this,  mTraining, Global.getUserSets(mTraining) + ", " + currentSet);
				} else {
					Global.setUserSets(TrainingActivity.this,  mTraining, Global.getUserSets(mTraining) + currentSet);
				}
				currentSet = -1;
				
				// After the last set, mSet stays on the last index and no rest starts; the count
				// check in onCreate then closes the day on the next open.
				if (mSet == mSets.size() - 1) {
					
					setResult(RESULT_OK);
					Global.showInterstitialAd(TrainingActivity.this);
					return;
				}
				
				// Within an x2 pair, the first record only sets mSecondSet and keeps the same
				// label highlighted. The second record moves to the next label and preselects the
				// finished one during the rest.
				if (mSetsString[mSetText].contains("x2")) {
					if (mSecondSet) {
						mSecondSet = false;
						mIsPreselect = true;
						mSetText++;
					} else {
						mSecondSet = true;
						mIsPreselect = false;
					}
				} else {
					mIsPreselect = true;
					mSetText++;
				}
				
				mSet++;
				
				// The new index is saved before the rest starts, so leaving during the rest
				// resumes at the next set.
				Global.setSet(TrainingActivity.this, mTraining, mSet);
				
				mTextMain.post(new Runnable() {
	
					@Override
					public void run() {
						startTimer();
					}
				});
				
			}
		});
		t.start();
	}
	
	private void showLayoutHelp() {
		mIsLayoutHelpShown = true;
		mLayoutHelp.setVisibility(View.VISIBLE);
	}
	
	private void hideLayoutHelp() {
		mIsLayoutHelpShown = false;
		mLayoutHelp.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layoutChangeReps) {
			showChangeRepsDialog();
		} else if (v.getId() == R.id.btnDone) {
			done();
		} else if (v.getId() == R.id.btnAdd30Sec) {
			mIsCanRestart = false;
			// Both the full timeout and the remaining time grow. Later rests in this session are
			// longer too, until restart resets the timeout.
			addSeconds();
			startTimer();
		} else if (v.getId() == R.id.btnStopTimer) {
			mIsCanRestart = false;
			stopTimer();
		} else if (v.getId() == R.id.btnRestart) {
			// Restart needs a second tap to confirm
			if (!mIsCanRestart) {
				// The first tap only arms the confirm and shows the hint toast.
				mIsCanRestart = true;
				mToastRestart.show();
			} else {
				mIsCanRestart = false;
				restart();
				mToastRestart.cancel();
			}
		} else if (v.getId() == R.id.btnHelp) {
			mIsCanRestart = false;
			showLayoutHelp();
		} else if (v.getId() == R.id.btnHelp2) {
			mIsCanRestart = false;
			Utils.showHelp(this, mTraining);
			hideLayoutHelp();
		} else if (v.getId() == R.id.layoutHelp) {
			hideLayoutHelp();
		} else if (v.getId() == R.id.btnSound) {
			// The sound preference is flipped first, so the icon shows the new state.
			Global.setSoundOn(this, !Global.isSoundOn());
			mIsCanRestart = false;
			mBtnSound.setImageResource(Global.isSoundOn() ? R.drawable.volume_on : R.drawable.volume_off2);
		}
	}
	
	public void startTimer() {
		mIsTimerRunning = true;
		mTextMain.setText(getString(R.string.rest_time));
		setTimerVisible(true);
		// Cancelling the old countdown keeps the add-30-seconds button from running two timers at
		// once.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// The countdown starts from the remaining time, not the full timeout, and ticks every 50
		// ms so the circle redraws smoothly.
		mTimer = new CountDownTimer(mLeftMillis, 50L) {
	         public void onTick(long millisUntilFinished) {
	        	 mLeftMillisPrev = mLeftMillis;
	        	 mLeftMillis = millisUntilFinished;
	        	 updateTimer();
	         }
	         public void onFinish() {
	        	stopTimer();
	        	playSound(mSoundFinal);
	         }
	      }.start();
	      // During the rest the finished label stays highlighted if preselect is set; fill later
	      // calls this with false to highlight the next set.
	      selectCurrentSet(mIsPreselect);
	      setHelpText();
	}
	
	private void setHelpText() {
		if (mIsTimerRunning) {
			mTextHelpChangeRepsInfo.setText(R.string.help_add_sec_description);
		} else {
			// Outside a rest, the help names the last set's target, the open-ended one.
			mTextHelpChangeRepsInfo.setText(String.format(getString(R.string.help_change_reps_description), mSets.get(mSets.size() - 1)));
		}
	}
	
	public void updateTimer() {
		// The count is rounded up. At 4300 ms left it shows 5; moving from 5020 to 4970 ms crosses
		// a second, so one beep plays for each of the last five seconds.
		int val = (int) ((mLeftMillis / 1000) + 1);
		if (val <= 5 && (mLeftMillis / 1000 != mLeftMillisPrev / 1000)) {
			playSound(mSoundUpdate);
		}
		mTextMainCounter.setText(String.valueOf(val));
		mTimerView.invalidate();
	}
	
	private void setTimerVisible(boolean visible) {
		if (visible) {
			mTimerView.setVisibility(View.VISIBLE);
			mBtnAdd30Sec.setVisibility(View.VISIBLE);
			mBtnStopTimer.setVisibility(View.VISIBLE);
			mLayoutChangeReps.setVisibility(View.GONE);
			mBtnDone.setVisibility(View.GONE);
		} else {
			mTimerView.setVisibility(View.GONE);
			mBtnAdd30Sec.setVisibility(View.GONE);
			mBtnStopTimer.setVisibility(View.GONE);
			mLayoutChangeReps.setVisibility(View.VISIBLE);
			mBtnDone.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Labels before the current one get the done colour, and those after get the plain style. Case
	 * 0 ignores preselect, and an index above 4 leaves the backgrounds unchanged.
	 */
	private void selectCurrentSet(boolean preselect) {
		switch (mSetText) {
		case 0:
			setBackgroundSet(mTextSet1, mLeftSelectedBG);
			setBackgroundSet(mTextSet2, mCenterUnselectedBG);	
			setBackgroundSet(mTextSet3, mCenterUnselectedBG);	
			setBackgroundSet(mTextSet4, mCenterUnselectedBG);	
			setBackgroundSet(mTextSet5, mRightUnselectedBG);
			break;
		case 1:
			// With preselect the previous label keeps the selected look while the new one shows as
			// done; without it, the new label is selected.
			setBackgroundSet(mTextSet1, preselect ? mLeftSelectedBG : mLeftColorBG);
			setBackgroundSet(mTextSet2, preselect ? mCenterColorBG : mCenterSelectedBG);
			setBackgroundSet(mTextSet3, mCenterUnselectedBG);
			setBackgroundSet(mTextSet4, mCenterUnselectedBG);
			setBackgroundSet(mTextSet5, mRightUnselectedBG);
			break;
		case 2:
			setBackgroundSet(mTextSet1, mLeftColorBG);
			setBackgroundSet(mTextSet2, preselect ? mCenterSelectedBG : mCenterColorBG);
			setBackgroundSet(mTextSet3, preselect ? mCenterColorBG : mCenterSelectedBG);
			setBackgroundSet(mTextSet4, mCenterUnselectedBG);
			setBackgroundSet(mTextSet5, mRightUnselectedBG);
			break;
		case 3:
			setBackgroundSet(mTextSet1, mLeftColorBG);
			setBackgroundSet(mTextSet2, mCenterColorBG);
			setBackgroundSet(mTextSet3, preselect ? mCenterSelectedBG : mCenterColorBG);
			setBackgroundSet(mTextSet4, preselect ? mCenterColorBG : mCenterSelectedBG);
			setBackgroundSet(mTextSet5, mRightUnselectedBG);
			break;
		case 4:
			setBackgroundSet(mTextSet1, mLeftColorBG);
			setBackgroundSet(mTextSet2, mCenterColorBG);
			setBackgroundSet(mTextSet3, mCenterColorBG);
			setBackgroundSet(mTextSet4, preselect ? mCenterSelectedBG : mCenterColorBG);
			setBackgroundSet(mTextSet5, preselect ? mRightColorBG : mRightSelectedBG);
			break;
		}
	}
	
	public void restart() {
		// The rest length goes back to the day's base value, undoing any added 30 seconds.
		mTimeoutMillis = mInitTimeoutMillis;
		mSet = 0;
		mSetText = 0;
		mSecondSet = false;
		Utils.createTrainingRecord(this, mTraining, mDay);
		Utils.resetToDay(this, mTraining, mDay);
		stopTimer();
	}
	
	/**
	 * This is reached from the timer's end, the stop button and restart; both branches end in
	 * fill, which shows the current target and resets the remaining time.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mIsTimerRunning = false;
			mTimer.cancel();
			mTimer = null;
			setTimerVisible(false);
			fill();
			setHelpText();
		} else {
			fill();
		}
	}
	
	private void showChangeRepsDialog() {
		List<String> items = new ArrayList<String>();
		// The list index equals the rep count, so the chosen position is used as the reps
		// directly.
		for (int i = 0; i <= 200; i++) {
			items.add(i + " " + Utils.getRepsString(this, i));
		}
		CharSequence[] cs = items.toArray(new CharSequence[items.size()]); 
		
		Builder alertDialog = new Builder(this);
		alertDialog.setTitle(R.string.completed);
		
		// The current pick, or the set's target if none was made, starts out checked.
		alertDialog.setSingleChoiceItems(cs, currentSet < 0 ? mSets.get(mSet) : currentSet, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setCurrentSet(which);
				
				// Once the flag is set it is not cleared here, so a later full count leaves it
				// set.
				if (!Global.getNeedRepeatWorkout(mTraining)) {
					Global.setNeedRepeatWorkout(TrainingActivity.this, mTraining, currentSet < mSets.get(mSet));
				}
				
				dialog.cancel();
			}
		}).show();
		
	}

	public void playSound(final int soundID) {
		// With sound turned off, no beep plays and no thread is started.
		if (!Global.isSoundOn()) {
			return;
		}
		
		// Playback runs on its own thread. Volume follows the music stream's level, so 7 of 15
		// gives about 0.47. The thread keeps its own reference, as onDestroy clears the field.
		final SoundPool soundPool = mSoundPool;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				float actVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float volume = actVolume / maxVolume;
				soundPool.play(soundID, volume, volume, 1, 0, 1f);
			}
		});
		t.start();
	}
}
