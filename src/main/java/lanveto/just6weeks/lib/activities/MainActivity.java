/*
 * Shows a list of exercise programs. For each program it shows progress, alarm state and purchase
 * state, and it routes taps to training, statistics, settings, alarm and purchase screens.
 * createTrainingItems builds one TrainingView per program index and tags every clickable view with
 * that index. onClick reads the tag back into mTraining, which the dialogs, activity launches and
 * purchase requests all use as the current program. refresh rewrites every row from Global
 * progress and purchase state and from the alarm database, so it runs on resume, after billing
 * changes, after a progress reset and from the handler.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.ExpandCollapseAnimation;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.ParseUtils;
import lanveto.just6weeks.lib.logic.SamsungAppsPro;
import lanveto.just6weeks.lib.logic.Store;
import lanveto.just6weeks.lib.logic.Utils;
import lanveto.just6weeks.lib.logic.VisibilityAnimation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingActivity;
import net.robotmedia.billing.model.Transaction;

public class MainActivity extends AbstractBillingActivity implements View.OnClickListener {
	/**
	 * Holds the widgets of one inflated program row. isExpanded is the only state kept here:
	 * onClick, onResume and onSaveInstanceState read it to decide whether to expand, collapse or
	 * restore the row.
	 */
	private class TrainingView {
		public ImageButton imageButtonInfoBG;
		public TextView textViewTraining;
		public TextView textViewWeekNDay;
		public TextView textPrice;
		public ImageView imageViewAlarm;
		public Button btnStart;
		public Button btnStatistics;
		public Button btnSettings;
		public Button btnBuy;
		public FrameLayout layoutTrainingInfo;
		public ImageView imageViewInfoBG;
		public ImageView imageViewTraining;
		public boolean isExpanded;
	}
	private int mTraining;
	private RecordsDBHelper mDbHelper;
	private List<TrainingView> mTrainingViews;
	/**
	 * These fields give the half-open range of program indices shown, which is 0 to 5 by default.
	 * Single-program builds narrow it in createTrainingItems to 0..1 or 1..2, while mTrainingViews
	 * then holds just one entry.
	 */
	private int mFromTrainingType = 0, mToTrainingType = 5;
	private boolean samsungAppsProChecked;
	
	/**
	 * A message with what == 0 refreshes the rows, and any other value closes the activity. The
	 * handler is passed to initSamsungAppsPro once, from onResume.
	 */
	private Handler samsungAppsProHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				refresh();
			} else {
				finish();
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Global.init(this);
		ParseUtils.init(this);
		
		// The database is opened before any refresh runs, because refresh counts alarms through
		// it. It stays open until onDestroy.
		mDbHelper = new RecordsDBHelper(this);
		mDbHelper.open();
		
		createTrainingItems();
		
		// The scheme-specific part of the launch URI is parsed as a program index; a non-numeric
		// value makes parseInt throw. Clearing the data keeps a later pass over the same intent
		// from launching it again. A day below 18 goes straight to choiceActivity, and a finished
		// program (day 18 or more) offers the continue-progress choice.
		if (getIntent().getData() != null) {
			mTraining = Integer.parseInt(getIntent().getData().getSchemeSpecificPart());
			getIntent().setData(null);
			if (Global.getDay(mTraining) < 18) {
				choiceActivity();
			} else {
				showContinueProgressDialog();
			}
		}
		
		// On recreation, single-program builds always expand their one row. Other builds re-expand
		// the row at the saved index only when onSaveInstanceState recorded that some row was
		// open. A zero duration makes the panel appear at once.
		if (savedInstanceState != null) {
			mTraining = savedInstanceState.getInt("training");
			if (Utils.isPushupsVersion(this) || Utils.isSitupsVersion(this)) {
				expand(mTrainingViews.get(0), 0, 0);
			} else if (savedInstanceState.getBoolean("expanded")) {
				// Only a panel that was open is opened again.
				expand(mTrainingViews.get(mTraining), 0, 0);				
			}
		}		
	}
	
	private void createTrainingItems() {
		LayoutInflater inflater = getLayoutInflater();
		
		// In single-program builds only the matching index is looped over: pushups gives [0,1) and
		// situps gives [1,2).
		if (Utils.isPushupsVersion(this)) {
			mFromTrainingType = 0;
			mToTrainingType = mFromTrainingType + 1;
		} else if (Utils.isSitupsVersion(this)) {
			mFromTrainingType = 1;
			mToTrainingType = mFromTrainingType + 1;
		}
		
		mTrainingViews = new ArrayList<MainActivity.TrainingView>();
		for (int i = mFromTrainingType; i < mToTrainingType; i++) {
			View root = inflater.inflate(R.layout.main_training_item, null);
			TrainingView trainingView = new TrainingView();

			trainingView.layoutTrainingInfo = (FrameLayout) root.findViewById(R.id.layoutTrainingInfo);
			// A zero-duration hide animation starts the coloured background invisible. expand
			// later fades it in.
			trainingView.imageViewInfoBG = (ImageView) root.findViewById(R.id.imageViewInfoBG);
			(new VisibilityAnimation(trainingView.imageViewInfoBG, false, 0)).startAnimation();

			trainingView.imageButtonInfoBG = (ImageButton) root.findViewById(R.id.imageButtonInfoBG);
			// Every clickable view in a row carries the program index as its tag, and onClick
			// casts that tag back to an Integer. A listener without a tag would fail there.
			trainingView.imageButtonInfoBG.setTag(i);
			trainingView.imageButtonInfoBG.setOnClickListener(this);

			trainingView.imageViewTraining = (ImageView) root.findViewById(R.id.imageViewTraining);
			// The image and background colour are chosen per index 0..4. An index outside this
			// range keeps the layout's defaults.
			switch (i) {
			case 0:
				trainingView.imageViewTraining.setImageResource(R.drawable.pushups);
				trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_blue);
				break;
			case 1:
				trainingView.imageViewTraining.setImageResource(R.drawable.situps);
				trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_yellow);
				break;
			case 2:
				trainingView.imageViewTraining.setImageResource(R.drawable.dips);
				trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_purple);
				break;
			case 3:
				trainingView.imageViewTraining.setImageResource(R.drawable.squats);
				trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_green);
				break;
			case 4:
				trainingView.imageViewTraining.setImageResource(R.drawable.pullups);
				trainingView.imageViewInfoBG.setBackgroundResource(R.drawable.main_button_red);
				break;
			}

			trainingView.textViewTraining = (TextView) root.findViewById(R.id.textViewTraining);
			trainingView.textViewTraining.setText(Global.getTrainingTitle(this, i));

			trainingView.textViewWeekNDay = (TextView) root.findViewById(R.id.textViewWeekNDay);
			// Global.getDay gives the stored progress day for program i, and Utils formats that
			// day as the week-and-day label.
			int day = Global.getDay(i);
			trainingView.textViewWeekNDay.setText(Utils.getWeekNDayString(this, day));

			trainingView.imageViewAlarm = (ImageView) root.findViewById(R.id.imageViewAlarm);
			trainingView.imageViewAlarm.setTag(i);
			trainingView.imageViewAlarm.setOnClickListener(this);
			
			trainingView.textPrice = (TextView) root.findViewById(R.id.textPrice);
			
			trainingView.btnStart = (Button) root.findViewById(R.id.btnStart);
			trainingView.btnStart.setTag(i);
			trainingView.btnStart.setOnClickListener(this);

			trainingView.btnStatistics = (Button) root.findViewById(R.id.btnStatistics);
			trainingView.btnStatistics.setTag(i);
			trainingView.btnStatistics.setOnClickListener(this);

			trainingView.btnSettings = (Button) root.findViewById(R.id.btnSettings);
			trainingView.btnSettings.setTag(i);
			trainingView.btnSettings.setOnClickListener(this);

			trainingView.btnBuy = (Button) root.findViewById(R.id.btnBuy);
			trainingView.btnBuy.setTag(i);
			trainingView.btnBuy.setOnClickListener(this);

			mTrainingViews.add(trainingView);
			((LinearLayout) findViewById(R.id.layoutTrainings)).addView(root);
		}
		
		// The extra row that advertises the full version appears only in single-program builds
		// that have a store link. The program this build already contains is hidden from its
		// picture set.
		if ((Utils.isPushupsVersion(this) || Utils.isSitupsVersion(this)) &&
				Store.hasLinkToStore()) {
			View root = inflater.inflate(R.layout.buy_all_item, null);
			
			((ImageButton) root.findViewById(R.id.imageButtonInfoBG)).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Store.goToFullVersion(MainActivity.this);
				}
			});
			
			if (Utils.isPushupsVersion(this)) {
				((ImageView) root.findViewById(R.id.imagePushups)).setVisibility(View.GONE);
			} else if (Utils.isSitupsVersion(this)) {
				((ImageView) root.findViewById(R.id.imageSitups)).setVisibility(View.GONE);
			}
			
			TextView textViewGetThemAll = (TextView) root.findViewById(R.id.textViewGetThemAll);
			textViewGetThemAll.setText(String.format(
					getResources().getString(R.string.get_them_all), Store.getName(this)));
			
			((LinearLayout) findViewById(R.id.layoutTrainings)).addView(root);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every listener registered in this class carries an Integer tag, so the current program
		// is switched before the tapped view is dispatched by id.
		mTraining = (Integer) v.getTag();
		if (v.getId() == R.id.imageButtonInfoBG) {
			// A row counts as selected only when it was tapped and is usable (demo or purchased).
			// That row expands and its info button is disabled. Every other expanded row collapses
			// and gets its button enabled again. Tapping an unusable row therefore collapses
			// everything and opens the buy dialog.
			for (int i = mFromTrainingType; i < mToTrainingType; i++) {
				boolean equal = (i == mTraining && (Global.isDemo(mTraining) ||
						Global.isPurchasedTrainingByIndex(mTraining)));
				TrainingView trainingView = mTrainingViews.get(i);
				trainingView.imageButtonInfoBG.setEnabled(!equal);
				if (equal && !trainingView.isExpanded) {
					expand(trainingView, 200, 300);
				} else if (!equal && trainingView.isExpanded) {
					collapse(trainingView, 200, 300);
				}
			}
			if (!Global.isDemo(mTraining) && !Global.isPurchasedTrainingByIndex(mTraining)) {
				showBuyDialog();
			}
		} else if (v.getId() == R.id.btnStart) {
			// The order of checks matters. A demo at day 6 or later is offered purchase or restart
			// before anything else. A demo that still needs its initial test gets the demo
			// explanation. Any program at day 18 or more is offered the week 1 or week 4 restart.
			// Otherwise choiceActivity decides the next screen.
			if (Global.isDemo(mTraining) && Global.getDay(mTraining) >= 6) {
				showBuyDemoEndedDialog();
			} else if (Global.isDemo(mTraining) && Global.getNeedTest(mTraining)) {
				showDemoDialog();
			} else if (Global.getDay(mTraining) >= 18) {
				showContinueProgressDialog();
			} else {
				choiceActivity();
			}
		} else if (v.getId() == R.id.btnStatistics) {
			Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
			intent.putExtra("training", mTraining);
			startActivity(intent);
		} else if (v.getId() == R.id.btnSettings) {
			Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
			intent.putExtra("training", mTraining);
			startActivity(intent);
		} else if (v.getId() == R.id.btnBuy) {
			showBuyDialog();
		} else if (v.getId() == R.id.imageViewAlarm) {
			Intent intent = new Intent(MainActivity.this, AlarmsActivity.class);
			intent.putExtra("training", mTraining);
			startActivity(intent);
		}
	}
	
	/**
	 * The info button is hidden and the background fades in while the info frame animates, using
	 * 148 as the ExpandCollapseAnimation target. The flag is set at once, not when the animation
	 * ends, so a second call during the animation is not blocked by the checks in onClick or
	 * onResume.
	 */
	private void expand(TrainingView trainingView, int expandDuration,
			int visibilityDuration) {
		trainingView.imageButtonInfoBG.setVisibility(View.GONE);
		(new VisibilityAnimation(trainingView.imageViewInfoBG, true, visibilityDuration)).startAnimation();
		(new ExpandCollapseAnimation(trainingView.layoutTrainingInfo, 148, expandDuration)).startAnimation();
		trainingView.isExpanded = true;
	}

	/**
	 * This mirrors expand: the info button becomes visible again, the background fades out and the
	 * frame animates with 69 as its target.
	 */
	private void collapse(TrainingView trainingView, int expandDuration,
			int visibilityDuration) {
		trainingView.imageButtonInfoBG.setVisibility(View.VISIBLE);
		(new VisibilityAnimation(trainingView.imageViewInfoBG, false, visibilityDuration)).startAnimation();
		(new ExpandCollapseAnimation(trainingView.layoutTrainingInfo, 69, expandDuration)).startAnimation();
		trainingView.isExpanded = false;
	}
	
	/**
	 * The loop runs over program indices, but in single-program builds every index maps to view 0.
	 * For example, the situps build loops with i = 1 and updates mTrainingViews.get(0).
	 */
	private void refresh() {
		for (int i = mFromTrainingType; i < mToTrainingType; i++) {
			TrainingView trainingView;
			// Single-program versions hold only one view
			if (Utils.isPushupsVersion(this) || Utils.isSitupsVersion(this)) {
				trainingView = mTrainingViews.get(0);
			} else {
				trainingView = mTrainingViews.get(i);
			}
			
			// Day 18 or more shows the completed text instead of a week-and-day label.
			if (Global.getDay(i) >= 18) {
				trainingView.textViewWeekNDay.setText(R.string.completed_real);
			} else {
				trainingView.textViewWeekNDay.setText(
						Utils.getWeekNDayString(this, Global.getDay(i)));
			}
			
			if (mDbHelper.countEnabledAlarmsByTraning(i) > 0) {
				trainingView.imageViewAlarm.setImageResource(R.drawable.alarm_on);
			} else {
				trainingView.imageViewAlarm.setImageResource(R.drawable.alarm_off);
			}
			
			// Demo rows swap the start label for the demo label. They also show a buy button and
			// take their four button weights from resources, while full rows share equal weight
			// among three buttons and hide the buy button.
			trainingView.btnStart.setText(getString(Global.isDemo(i) ? R.string.demo : R.string.start));
			
			if (!Global.isDemo(i)) {
				((LinearLayout.LayoutParams) trainingView.btnStart.getLayoutParams()).weight = 1.f;
				((LinearLayout.LayoutParams) trainingView.btnStatistics.getLayoutParams()).weight = 1.f;
				((LinearLayout.LayoutParams) trainingView.btnSettings.getLayoutParams()).weight = 1.f;
			} else {
				((LinearLayout.LayoutParams) trainingView.btnStart.getLayoutParams()).weight = getResources().getInteger(R.integer.start_button_weight);
				((LinearLayout.LayoutParams) trainingView.btnStatistics.getLayoutParams()).weight = getResources().getInteger(R.integer.statistics_button_weight);
				((LinearLayout.LayoutParams) trainingView.btnSettings.getLayoutParams()).weight = getResources().getInteger(R.integer.settings_button_weight);
				((LinearLayout.LayoutParams) trainingView.btnBuy.getLayoutParams()).weight = getResources().getInteger(R.integer.buy_button_weight);
			}
			
			trainingView.btnBuy.setVisibility(Global.isDemo(i) ? View.VISIBLE : View.GONE);
			
			// A program that is neither demo nor purchased shows its price in place of the alarm
			// icon and progress label.
			if (!Global.isDemo(i) && !Global.isPurchasedTrainingByIndex(i)) {
				trainingView.imageViewAlarm.setVisibility(View.GONE);
				trainingView.textViewWeekNDay.setVisibility(View.GONE);
				trainingView.textPrice.setVisibility(View.VISIBLE);
			} else {
				trainingView.imageViewAlarm.setVisibility(View.VISIBLE);
				trainingView.textViewWeekNDay.setVisibility(View.VISIBLE);
				trainingView.textPrice.setVisibility(View.GONE);
			}
		}
	}
	
	private void showDemoDialog() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.demo_title)
			.setMessage(String.format(getString(R.string.demo_description), Global.getTrainingTitle(this, mTraining)))
			.setIcon(R.drawable.ic_launcher)
			.setCancelable(true);
		
		// The positive button continues as a normal start through choiceActivity, and the negative
		// one opens the purchase choice.
		builder.setPositiveButton(R.string.demo, new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				choiceActivity();
			}
		});
		builder.setNegativeButton(R.string.buy, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showBuyDialog();
			}
		}).show();
	}
	
	private void showContinueProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.continue_progress);
		builder.setMessage(R.string.continue_progress_description);
		// Both answers reset progress for mTraining and then refresh so the row label changes at
		// once. The week4 button resets to day 9, and the week1 button resets to day 0.
		builder.setPositiveButton(R.string.week4, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.resetToDay(MainActivity.this, mTraining, 9, true);
				refresh();
			}
		});
		builder.setNegativeButton(R.string.week1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.resetToDay(MainActivity.this, mTraining, 0, true);
				refresh();
			}
		}).show();
	}
	
	private void showBuyDemoEndedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.credit_card);
		builder.setMessage(String.format(
				getString(R.string.demo_ended_restart_description), Global.getTrainingTitle(this, mTraining)));
		builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showBuyDialog();
			}
		});
		// Restart resets the demo to day 0, which brings it back under the day-6 demo limit
		// checked in onClick.
		builder.setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				Utils.resetToDay(MainActivity.this, mTraining, 0, true);
				refresh();
			}
		}).show();
	}
	
	private void showBuyDialog() {
		// Under the lite/full policy, buying means going to the full version in the store, and no
		// in-app purchase is made.
		if (Global.isLiteFullPolicy()) {
			Store.goToFullVersion(this);
			return;
		}

		int purchased = Global.getPurchasedCount();
		// count is the number of the five programs not yet bought. When only one remains, the full
		// product is requested directly with no dialog.
		int count = 5 - purchased;
		if (count == 1) {
			requestPurchase(Global.getPurchaseFullProduct());
			return;
		}
		
        float allPrice = 0;
		// The price shown for buying all programs falls as more are already owned. For example,
		// with two purchased the all-programs option reads 1.79 in the formatted string.
		switch (purchased) {			
			case 0:       
	        	allPrice = 2.99f;
	           	break;
            case 1:
            	allPrice = 2.39f;
            	break;
            case 2:
            	allPrice = 1.79f;
            	break;
            case 3:
            	allPrice = 1.19f;
            	break;
            case 4:
            	allPrice = 0.99f;
            	break;
		}

		View buyDialog = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buy_dialog, null);
		
		final RadioButton radioTraining = (RadioButton) buyDialog.findViewById(R.id.radioTraining);
		radioTraining.setText(String.format(getString(R.string.buy_one_program), Global.getTrainingTitle(this, mTraining)));
		TextView textViewTraining = (TextView) buyDialog.findViewById(R.id.textViewTraining);
		textViewTraining.setText(String.format(getString(R.string.buy_one_program_description), Global.getTrainingTitle(this, mTraining)));
		
		RadioButton radioAllTrainings = (RadioButton) buyDialog.findViewById(R.id.radioAllTrainings);
		radioAllTrainings.setText(String.format(getString(R.string.buy_all_programs), allPrice));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(buyDialog)
			.setIcon(R.drawable.credit_card)
			.setTitle(R.string.purchase)
			.setCancelable(true)
			.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {							
					// A single purchase uses a product id fixed by program index. For an index
					// outside 0..4 the switch matches nothing and no request is made. The other
					// radio option buys the full product.
					if (radioTraining.isChecked()) {
						switch (mTraining) {
						case 0:
							requestPurchase("pushups");
							return;
						case 1:
							requestPurchase("situps");
							return;
						case 2:
							requestPurchase("dips");
							return;
						case 3:
							requestPurchase("squats");
							return;
						case 4:
							requestPurchase("pullups");
							return;
						}
					} else {
						requestPurchase(Global.getPurchaseFullProduct());
					}
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are acted on. An OK from request 3 (TrainingActivity) shows
		// congratulations, an OK from request 4 (CongratulationsActivity) closes this activity,
		// and an OK from request 1 starts training. Request 2 (the initial test) is not handled
		// here, so after it the user comes back to the refreshed list.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				startTraining();
			} else if (requestCode == 3) {
				congratulations();
			} else if (requestCode == 4) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void startTraining() {
		Intent intent = new Intent(MainActivity.this, TrainingActivity.class);
		intent.putExtra("training", mTraining);
		startActivityForResult(intent, 3);		
	}
	
	/**
	 * The initial test comes first when the program needs it. Otherwise help is shown at set 0 on
	 * every third day: day 3 with set 0 shows help, but day 4 starts training directly.
	 */
	public void choiceActivity() {
		if (Global.getNeedTest(mTraining)) {
			Intent intent = new Intent(MainActivity.this, InitialTestActivity.class);
			intent.putExtra("training", mTraining);
			startActivityForResult(intent, 2);
		} else if (Global.getDay(mTraining) % 3 == 0 && Global.getSet(mTraining) == 0) {
			Utils.showHelp(this, mTraining);
		} else {
			startTraining();
		}
	}
	
	private void congratulations() {
		Intent intent = new Intent(MainActivity.this, CongratulationsActivity.class);
		intent.putExtra("training", mTraining);
		startActivityForResult(intent, 4);		
	}
	
	private void showBillingNotSupportedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.billing_not_supported_title)
		.setMessage(R.string.billing_not_supported_message)
		.setIcon(R.drawable.credit_card)
		.setCancelable(true);
		builder.setNeutralButton(R.string.ok, null).show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Global.updateAppVersion(this);
		
		// The check runs once per activity instance, not on every resume. Its handler later
		// refreshes the rows or finishes the activity.
		if (!samsungAppsProChecked) {
			SamsungAppsPro.initSamsungAppsPro(this, samsungAppsProHandler);
			samsungAppsProChecked = true;
		}
		
		refresh();
		
		// Single-program builds keep their only row expanded. This runs after refresh so the row
		// is already up to date when it opens.
		if ((Utils.isPushupsVersion(this) || Utils.isSitupsVersion(this)) &&
				!mTrainingViews.get(0).isExpanded) {
			expand(mTrainingViews.get(0), 0, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// This closes the database opened in onCreate. No refresh may run after this point.
		mDbHelper.close();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The tracking session opened here is closed in onStop, so each visible period is one
		// session.
		FlurryTracking.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryTracking.endSession(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("training", mTraining);
		boolean expanded = false;
		// Only one flag is saved: whether any row was open. onCreate then reopens the row at the
		// saved index, not necessarily the row that was open.
		for (TrainingView trainingView : mTrainingViews) {
			expanded |= trainingView.isExpanded;
		}
		outState.putBoolean("expanded", expanded);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {
	}
	
	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState purchaseState) {
		// Purchase changes matter only in the lite build. The purchased set is rebuilt from every
		// transaction the billing controller holds, and then the rows are redrawn.
		if (!Utils.isLiteVersion(this)) {
			return;
		}
		Global.setPurchasedItems(this, BillingController.getTransactions(this));
		refresh();
	}
	
	@Override
	public byte[] getObfuscationSalt() {
		return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}
	
	@Override
	public String getPublicKey() {
		return "YOUR_BASE64_PUBLIC_KEY";
	}
	
	/**
	 * This starts as true, so purchases are attempted until onBillingChecked reports otherwise.
	 * Non-lite builds never change it.
	 */
	private boolean isBillingSupported = true;
	
	@Override
	public void requestPurchase(String productId) {
		// When billing is not available, the user gets an explanation dialog and no request is
		// sent.
		if (isBillingSupported) {
			super.requestPurchase(productId);
		} else {
			showBillingNotSupportedDialog();
		}
	}
	
	@Override
	public void onBillingChecked(boolean supported) {
		// Only the lite build checks billing. When billing is supported, earlier transactions are
		// restored, which can trigger onPurchaseStateChanged and so a refresh.
		if (!Utils.isLiteVersion(this)) {
			return;
		}
		if (supported) {
			restoreTransactions();
		}
		isBillingSupported = supported;
	}
}
