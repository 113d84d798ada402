/*
 * Lets the user pick the condition filter for popular deals, "Brand New" or "Pre-Owned", stored
 * under "deal_popular_event_type_home" in the "deal_popular_refine_home" preferences. onCreate
 * reads the stored value and ticks the matching row, and taps in onClick move the tick and change
 * selectedReleaseStatus in memory only. The choice is committed, together with
 * deal_popular_is_refine_home set to true, only in onBackPressed, which the Up button and a
 * rightward swipe also call. The filter screen reads the value back in its onResume.
 */
package com.jalrinor.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.utils.AppLog;

public class DealPopularRefineConditionActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = DealPopularRefineConditionActivity.class.getName();

	/**
	 * The "Pre-Owned" starting value is replaced in onCreate by the stored value, which is an
	 * empty string when nothing was saved.
	 */
	String selectedReleaseStatus = "Pre-Owned";

	TextView txtReleaseStatusBrandNew, txtReleaseStatusPreOwned;

	// Admob
	AdView adView;
	RelativeLayout adRL;
	RelativeLayout Rl_Top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(getString(R.string.condition));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_refine_condition);

		initWidgets();

		selectedReleaseStatus = JalriNorApplication
				.getSharedPreference("deal_popular_refine_home", MODE_PRIVATE)
				.getString("deal_popular_event_type_home", "");

		// A stored value matching neither label leaves both rows unticked, and unless a row is
		// tapped it is written back unchanged on Back.
		if (selectedReleaseStatus.equals("Brand New")) {
			txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
			txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (selectedReleaseStatus.equals("Pre-Owned")) {
			txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
		}

		final GestureDetector gesture = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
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

						try {
							// These are the same swipe rules as on the filter screen: more than
							// 250 px of vertical travel is ignored, and a rightward swipe of over
							// 120 px at over 200 px/s saves the choice and closes.
							if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
								return false;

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

		Rl_Top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
	}

	/**
	 * Must run after setContentView; onCreate sets the ticks on these views right after this call.
	 */
	private void initWidgets() {
		txtReleaseStatusBrandNew = (TextView) findViewById(R.id.txtReleaseStatusBrandNew);
		txtReleaseStatusPreOwned = (TextView) findViewById(R.id.txtReleaseStatusPreOwned);

		Rl_Top = (RelativeLayout) findViewById(R.id.Rl_Top);

		txtReleaseStatusBrandNew.setOnClickListener(this);
		txtReleaseStatusPreOwned.setOnClickListener(this);

		// add admob
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adRL = (RelativeLayout) findViewById(R.id.adRL);

	}

	public void onBackPressed() {

		// Commits whatever selectedReleaseStatus holds, empty included, so Back without a tap
		// keeps the earlier pick; the filter screen resets the is_refine flag set here to false.
		JalriNorApplication
				.getSharedPreferenceEditor("deal_popular_refine_home",
						MODE_PRIVATE)
				.putString("deal_popular_event_type_home", selectedReleaseStatus)
				.putBoolean("deal_popular_is_refine_home", true)
				.commit();

		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

		super.onBackPressed();
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();

			return true;

		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Each tap ticks one row and clears the other, so at most one tick shows, and nothing is
		// saved until Back.
		switch (v.getId()) {
			case R.id.txtReleaseStatusBrandNew: {
				selectedReleaseStatus = "Brand New";
				txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick,
						0);
				txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

				break;
			case R.id.txtReleaseStatusPreOwned: {
				selectedReleaseStatus = "Pre-Owned";
				txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick,
						0);
			}

				break;

			default:
				break;
		}
	}
}
