/*
 * Shows the refine screen for popular deals, where three rows display the category, size and
 * condition picks stored in the "deal_popular_refine_home" preferences. Tapping a row opens the
 * matching picker activity. The picks are reread in onResume, so whatever a picker commits before
 * it finishes shows up when this screen returns. The Search button raises static isSearch flags on
 * PopularDealFragment and DealFinderFragment and closes the screen. Leaving by Back, the Up button
 * or a rightward swipe goes through onBackPressed instead, which wipes the picks while the
 * first-time flag still reads true; a "clear all" menu item empties them at any time.
 */
package com.jalrinor.activity;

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
import com.jalrinor.fragment.DealFinderFragment;
import com.jalrinor.fragment.PopularDealFragment;
import com.jalrinor.utils.AppLog;

public class DealPopularFilterSherlockActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private static final String TAG = DealPopularFilterSherlockActivity.class.getName();

	TextView txtSelectedCategory, txtSelectedSize, txtSelectedCondition;
	LinearLayout layoutCategory, layoutSize, layoutCondition;
	Button btnSearch;

	// Admob
	AdView adView;
	RelativeLayout adRL;
	RelativeLayout Rl_Top;
	/**
	 * Static, so it outlives this activity instance: Search raises it, and only the first-time
	 * path of onBackPressed lowers it again.
	 */
	private static boolean isSearchBtnClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(getString(R.string.refind));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_refine);

		init();

		final GestureDetector gesture = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true for the down event lets the detector keep tracking the
						// touch, so that onFling can fire.
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						AppLog.e(TAG, "===onDoubleTap===");
						return super.onDoubleTap(e);
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {

						// Any exception in the swipe checks is swallowed, and the fling is still
						// reported as handled.
						try {
							// A swipe with more than 250 px of vertical travel is not treated as
							// horizontal and is ignored.
							if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
								return false;

							// A leftward swipe of over 120 px at over 200 px/s is consumed but
							// does nothing, while a rightward one, such as x 100 to 300 at 500
							// px/s, acts as Back.
							if (e1.getX() - e2.getX() > 120.0F
									&& Math.abs(velocityX) > 200.0F) {

							} else if (e2.getX() - e1.getX() > 120.0F
									&& Math.abs(velocityX) > 200.0F) {
								// swipe to the right goes back
								AppLog.i(TAG, "==UNLIKE==");
								onBackPressed();
							}
						} catch (Exception e) {
						}
						return true;
					}

				});

		// Swipes are detected only through touches that reach the Rl_Top view.
		Rl_Top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
	}

	/**
	 * Must run after setContentView, because it looks views up in activity_refine; onResume writes
	 * into the text views it assigns here.
	 */
	private void init() {
		txtSelectedCategory = (TextView) findViewById(R.id.txtSelectedCategory);
		txtSelectedSize = (TextView) findViewById(R.id.txtSelectedSize);
		txtSelectedCondition = (TextView) findViewById(R.id.txtSelectedCondition);

		layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
		layoutSize = (LinearLayout) findViewById(R.id.layoutSize);
		layoutCondition = (LinearLayout) findViewById(R.id.layoutCondition);

		Rl_Top = (RelativeLayout) findViewById(R.id.Rl_Top);

		// add admob
		adView = (AdView) this.findViewById(R.id.adView);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.refine, menu);

		return true;
	}

	/**
	 * Clear all empties the three picks over three separate commits and blanks the labels at once,
	 * without waiting for onResume; items not handled here go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home)

			onBackPressed();

		else if (item.getItemId() == R.id.action_cleal_all) {

			// get SharedPreferences editor
			JalriNorApplication
					.getSharedPreferenceEditor("deal_popular_refine_home",
							MODE_PRIVATE)
					.putString("deal_popular_types_home", "")
					.putString("shoes_id", "")
					.putString("deal_check_category_id", "")
					.putString("deal_popular_sub_types_home", "")
					.commit();

			// get SharedPreferences editor
			JalriNorApplication
					.getSharedPreferenceEditor("deal_popular_refine_home",
							MODE_PRIVATE)
					.putString("deal_popular_types_size_home", "")
					.putString("shoes_id", "")
					.putString("deal_check_category_id", "")
					.putString("deal_popular_sub_types_size_home", "")
					.commit();

			// get SharedPreferences editor
			JalriNorApplication
					.getSharedPreferenceEditor("deal_popular_refine_home",
							MODE_PRIVATE)
					.putString("deal_popular_event_type_home", "")
					.putString("shoes_id", "")
					.putString("deal_check_category_id", "")
					.commit();

			// set Contents
			txtSelectedCategory.setText("");
			txtSelectedSize.setText("");
			txtSelectedCondition.setText("");

		} else
			return super.onOptionsItemSelected(item);

		return true;
	}

	@Override
	public void onClick(View v) {

		// Before its picker starts, each picker row writes deal_popular_is_refine_home as false;
		// the condition picker sets it back to true when it closes.
		switch (v.getId()) {

		// Category Section
			case R.id.layoutCategory: {

				// get SharedPreferences editor
				JalriNorApplication
						.getSharedPreferenceEditor("deal_popular_refine_home",
								MODE_PRIVATE)
						.putBoolean("deal_popular_is_refine_home", false)
						.commit();

				Intent intent = new Intent(getApplicationContext(),
						DealPopularRefineCategoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				break;
			}

			// Size Section
			case R.id.layoutSize: {

				// get SharedPreferences editor
				JalriNorApplication
						.getSharedPreferenceEditor("deal_popular_refine_home",
								MODE_PRIVATE)
						.putBoolean("deal_popular_is_refine_home", false)
						.commit();

				Intent intentSize = new Intent(getApplicationContext(), DealPopularRefineSizeActivity.class);
				startActivity(intentSize);
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				break;
			}

			// Condition Section
			case R.id.layoutCondition: {

				// get SharedPreferences editor
				JalriNorApplication
						.getSharedPreferenceEditor("deal_popular_refine_home",
								MODE_PRIVATE)
						.putBoolean("deal_popular_is_refine_home", false)
						.commit();

				Intent intentCondition = new Intent(getApplicationContext(),
						DealPopularRefineConditionActivity.class);
				startActivity(intentCondition);
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				break;
			}

			// Search Button
			case R.id.btnSearch: {
				// Because this exit calls finish directly, isSearchBtnClicked stays true; being
				// static, it still holds when a later instance is backed out of.
				isSearchBtnClicked = true;
				PopularDealFragment.isSearch = true;
				DealFinderFragment.isSearch = true;
				// finish() runs directly rather than through onBackPressed(), so the first search
				// is marked done here; later exits keep the picks, even after a restart.
				JalriNorApplication.getSharedPreferenceEditor("deal_popular_is_first_time", MODE_PRIVATE)
						.putBoolean("deal_popular_sub_types_size_home", false).commit();
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		// Rereads all three picks every time the screen comes to the front, which is how choices
		// made in the picker activities appear here.
		txtSelectedCategory.setText(JalriNorApplication
				.getSharedPreference("deal_popular_refine_home", MODE_PRIVATE)
				.getString("deal_popular_sub_types_home", ""));

		txtSelectedSize.setText(JalriNorApplication
				.getSharedPreference("deal_popular_refine_home", MODE_PRIVATE)
				.getString("deal_popular_sub_types_size_home", ""));
		String strEventType = JalriNorApplication
				.getSharedPreference("deal_popular_refine_home", MODE_PRIVATE)
				.getString("deal_popular_event_type_home", "");
		// The empty check guards setCharAt(0), which would throw on an empty string; a stored
		// "Pre-Owned" becomes "pre-owned" and is shown as "Pre-owned".
		if (strEventType != null && !strEventType.equals("")) {
			StringBuilder capitalized = new StringBuilder(strEventType.toLowerCase());
			capitalized.setCharAt(0, Character.toUpperCase(capitalized.charAt(0)));
			strEventType = capitalized.toString();
		}

		txtSelectedCondition.setText(strEventType);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Leaves deal_popular_is_refine_home false whenever this screen is destroyed, the same
		// value the picker rows write before they open.
		super.onDestroy();

		// get SharedPreferences editor
		JalriNorApplication
				.getSharedPreferenceEditor("deal_popular_refine_home", MODE_PRIVATE)
				.putBoolean("deal_popular_is_refine_home", false)
				.commit();

	}

	@Override
	public void onBackPressed() {

		// A missing first-time flag reads as true, so until it has been written as false, every
		// exit through here takes the branch below.
		boolean isFirstTimeSearch = JalriNorApplication
				.getSharedPreference("deal_popular_is_first_time", MODE_PRIVATE)
				.getBoolean("deal_popular_sub_types_size_home", true);
		AppLog.e(TAG, "====isFirstTimeSearch===" + isFirstTimeSearch);

		if (isFirstTimeSearch) {

			// If Search was pressed earlier, this exit only marks the first search as done and
			// keeps the picks; otherwise every category, size and condition key is emptied.
			if (isSearchBtnClicked) {
				isSearchBtnClicked = false;
				// get SharedPreferences editor
				JalriNorApplication
						.getSharedPreferenceEditor("deal_popular_is_first_time",
								MODE_PRIVATE)
						.putBoolean("deal_popular_sub_types_size_home", false)
						.commit();
			} else {

				// get SharedPreferences editor
				JalriNorApplication
						.getSharedPreferenceEditor("deal_popular_refine_home",
								MODE_PRIVATE)
						.putString("deal_popular_types_home", "")
						.putString("deal_check_category_id", "")
						.putString("deal_popular_sub_types_home", "")
						.commit();

				// get SharedPreferences editor
				JalriNorApplication
						.getSharedPreferenceEditor("deal_popular_refine_home",
								MODE_PRIVATE)
						.putString("deal_popular_types_size_home", "")
						.putString("shoes_id", "")
						.putString("deal_popular_sub_types_size_home", "")
						.commit();

				// get SharedPreferences editor
				JalriNorApplication
						.getSharedPreferenceEditor("deal_popular_refine_home",
								MODE_PRIVATE)
						.putString("deal_popular_event_type_home", "")
						.commit();
			}

		}
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

		super.onBackPressed();
	}

}
