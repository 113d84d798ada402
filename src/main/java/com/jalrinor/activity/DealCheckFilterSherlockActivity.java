/*
 * Shows the current deal-check filter choices (category, size and condition) and lets the user
 * open a screen for each one, clear them all, or run a search. The choices are stored as strings
 * in the "deal_check_refine_home" preferences. Sub-screens write them, and onResume reads them
 * back into the three labels, so the labels refresh whenever a sub-screen returns. Search sets the
 * isSearch flags on DealCheckFragment and DealFinderFragment and closes the screen. Leaving any
 * other way before a first search has ever run wipes the stored choices. A left-to-right fling on
 * the top layout acts like Back.
 */
package com.jalrinor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.fragment.DealCheckFragment;
import com.jalrinor.fragment.DealFinderFragment;
import com.jalrinor.utils.AppLog;

public class DealCheckFilterSherlockActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private static final String TAG = DealCheckFilterSherlockActivity.class.getName();

	TextView txtSelectedCategory;
	TextView txtSelectedSize;
	TextView txtSelectedCondition;

	LinearLayout layoutCategory;
	LinearLayout layoutSize;
	LinearLayout layoutCondition;
	RelativeLayout Rl_Top;

	AdView adView;
	RelativeLayout adRL;

	/**
	 * Static, so one value is shared by every instance of this activity and lasts as long as the
	 * process; it is set only by the search button and read and reset in onBackPressed.
	 */
	private static boolean isSearchBtnClicked = false;
	Button btnSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getString(R.string.refind));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_refine);

		// init() has to run before the touch listener below is attached, because it is what
		// assigns Rl_Top.
		init();

		// make GestureDetector ...
		final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			// Returning true claims the down event, so the detector keeps receiving the rest of
			// the gesture; returning false would mean no fling is ever reported.
			@Override
			public boolean onDown(final MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(final MotionEvent e) {
				AppLog.e(TAG, "===onDoubleTap===");
				return super.onDoubleTap(e);
			}

			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
					final float velocityY) {
				// Any exception thrown inside this block is swallowed, and the fling is still
				// reported as handled.
				try {
					// ignore flings that stray too far vertically
					if (Math.abs(e1.getY() - e2.getY()) > 250.0F) {
						return false;
					}

					// right to left swipe
					if (e1.getX() - e2.getX() > 120.0F
							&& Math.abs(velocityX) > 200.0F) {
					} else if (e2.getX() - e1.getX() > 120.0F
							&& Math.abs(velocityX) > 200.0F) {
						// Reached for a left-to-right fling that covers more than 120 px and moves
						// faster than 200 px/s, for example x going from 100 to 300 at 500 px/s;
						// the screen is left exactly as with Back, including its reset logic.
						AppLog.i(TAG, "==UNLIKE==");
						onBackPressed();

					}
				} catch (Exception e) {
				}
				return true;
			}
		});
		// Only touches on Rl_Top are fed to the detector, and the listener returns the detector's
		// own result.
		Rl_Top.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});

	}

	/**
	 * Binds the views, starts an ad load and sends clicks on the search button and the three rows
	 * to onClick; each id must exist in activity_refine, otherwise setting a listener on a null
	 * view throws.
	 */
	private void init() {

		txtSelectedCategory = (TextView) findViewById(R.id.txtSelectedCategory);
		txtSelectedSize = (TextView) findViewById(R.id.txtSelectedSize);
		txtSelectedCondition = (TextView) findViewById(R.id.txtSelectedCondition);

		layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
		layoutSize = (LinearLayout) findViewById(R.id.layoutSize);
		layoutCondition = (LinearLayout) findViewById(R.id.layoutCondition);
		Rl_Top = (RelativeLayout) findViewById(R.id.Rl_Top);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adRL = (RelativeLayout) findViewById(R.id.adRL);

		btnSearch = (Button) findViewById(R.id.btnSearch);

		btnSearch.setOnClickListener(this);
		layoutCategory.setOnClickListener(this);
		layoutSize.setOnClickListener(this);
		layoutCondition.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.refine, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.action_cleal_all) {
			// Clear all empties every stored filter string in three separate commits, then blanks
			// the labels directly, because onResume will not run again while this screen stays
			// open.
			JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
					.putString("deal_check_types_home", "").putString("deal_check_shoes_id", "")
					.putString("deal_check_category_id", "").putString("deal_check_sub_types_home", "").commit();
			JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
					.putString("deal_check_types_size_home", "").putString("deal_check_shoes_id", "")
					.putString("deal_check_category_id", "").putString("deal_check_sub_types_size_home", "").commit();
			JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
					.putString("deal_check_event_type_home", "").commit();

			txtSelectedCategory.setText("");
			txtSelectedSize.setText("");
			txtSelectedCondition.setText("");

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.layoutCategory:
			// Resets the refine-home flag before a sub-screen opens;
			// DealCheckRefineConditionActivity sets it back to true when it closes.
			JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
					.putBoolean("deal_check_is_refine_home", false).commit();
			Intent intent = new Intent(getApplicationContext(), DealCheckRefineCategoryActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			break;

		case R.id.layoutSize:
			JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
					.putBoolean("deal_check_is_refine_home", false).commit();
			Intent intentSize = new Intent(getApplicationContext(), DealCheckRefineSizeActivity.class);
			startActivity(intentSize);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			break;

		case R.id.layoutCondition:
			JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
					.putBoolean("deal_check_is_refine_home", false).commit();
			Intent intentCondition = new Intent(getApplicationContext(), DealCheckRefineConditionActivity.class);
			startActivity(intentCondition);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			break;

		case R.id.btnSearch:
			isSearchBtnClicked = true;
			// The first search is done: later exits keep the filters, even after a restart.
			JalriNorApplication.getSharedPreferenceEditor("deal_check_is_first_time", Context.MODE_PRIVATE)
					.putBoolean("deal_check_sub_types_size_home", false).commit();
			// Static flags on the two fragments are set before finish(), so they are already in
			// place when this screen closes.
			DealCheckFragment.isSearch = true;
			DealFinderFragment.isSearch = true;
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {

		// The labels are filled here rather than in onCreate, so values written by a sub-screen
		// appear as soon as it returns; a missing key reads as an empty string.
		txtSelectedCategory.setText(JalriNorApplication
				.getSharedPreference("deal_check_refine_home", Context.MODE_PRIVATE).getString("deal_check_sub_types_home", ""));
		txtSelectedSize.setText(JalriNorApplication
				.getSharedPreference("deal_check_refine_home", Context.MODE_PRIVATE).getString("deal_check_sub_types_size_home", ""));

		String eventType = JalriNorApplication.getSharedPreference("deal_check_refine_home", Context.MODE_PRIVATE)
				.getString("deal_check_event_type_home", "");
		// The stored condition is lower-cased and then only its first character is upper-cased, so
		// "Brand New" shows as "Brand new" and "Pre-Owned" as "Pre-owned"; the empty check stops
		// charAt(0) from throwing.
		if (eventType != null && !eventType.equals("")) {
			StringBuilder capitalized = new StringBuilder(eventType.toLowerCase());
			capitalized.setCharAt(0, Character.toUpperCase(capitalized.charAt(0)));
			eventType = capitalized.toString();
		}
		txtSelectedCondition.setText(eventType);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen in any way clears the refine-home flag.
		JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
				.putBoolean("deal_check_is_refine_home", false).commit();
	}

	@Override
	public void onBackPressed() {

		// The default is true, so until the search button has once written false, every exit
		// through here counts as coming before the first search.
		boolean isFirstTimeSearch = JalriNorApplication
				.getSharedPreference("deal_check_is_first_time", Context.MODE_PRIVATE)
				.getBoolean("deal_check_sub_types_size_home", true);
		AppLog.e(TAG, "====isFirstTimeSearch===" + isFirstTimeSearch);
		if (isFirstTimeSearch) {
			if (isSearchBtnClicked) {
				isSearchBtnClicked = false;
				JalriNorApplication
						.getSharedPreferenceEditor("deal_check_is_first_time", Context.MODE_PRIVATE)
						.putBoolean("deal_check_sub_types_size_home", false).commit();
			} else {
				// No search was run, so the category, size, shoe id and condition choices are all
				// cleared and do not carry over into the next visit.
				JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
						.putString("deal_check_types_home", "").putString("deal_check_category_id", "").putString("deal_check_sub_types_home", "").commit();
				JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
						.putString("deal_check_types_size_home", "").putString("deal_check_shoes_id", "").putString("deal_check_sub_types_size_home", "")
						.commit();
				JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
						.putString("deal_check_event_type_home", "").commit();
			}
		}

		// finish() and the right-slide transition run on every path, with super.onBackPressed()
		// after them.
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		super.onBackPressed();
	}
}
