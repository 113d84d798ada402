/*
 * Lets the user pick one condition, Brand New or Pre-Owned, and stores that choice when the screen
 * closes. onCreate loads the saved value from "deal_check_refine_home" and ticks the matching row.
 * Taps only change selectedReleaseStatus and the ticks; onBackPressed is what writes the choice
 * and sets the refine-home flag. Back, the action-bar home button and a left-to-right fling on
 * Rl_Top all close the screen through onBackPressed.
 */
package com.jalrinor.activity;

import android.content.Context;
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

public class DealCheckRefineConditionActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private static final String TAG = DealCheckRefineConditionActivity.class.getName();
	TextView txtReleaseStatusBrandNew;
	TextView txtReleaseStatusPreOwned;

	RelativeLayout Rl_Top;

	AdView adView;
	RelativeLayout adRL;

	/**
	 * Holds the label of the ticked row. onCreate replaces the initial value with the stored one,
	 * which is empty if nothing was saved, and whatever it holds at exit is stored unchanged.
	 */
	String selectedReleaseStatus = "Pre-Owned";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getString(R.string.condition));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_refine_condition);
		initWidgets();

		selectedReleaseStatus = JalriNorApplication
				.getSharedPreference("deal_check_refine_home", Context.MODE_PRIVATE)
				.getString("deal_check_event_type_home", "");
		// This is an exact string match, so any other stored value, including empty, leaves both
		// rows unticked.
		if (selectedReleaseStatus.equals("Brand New")) {
			txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
			txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (selectedReleaseStatus.equals("Pre-Owned")) {
			txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
		}

		// make GestureDetector ...
		final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			// Returning true claims the down event so that the detector can go on to see a fling.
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
						// Reached for a left-to-right fling of more than 120 px at over 200 px/s
						// that drifts no more than 250 px vertically, for example x going from 50
						// to 250 with y changing by 40.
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
			public boolean onTouch(final View v, final MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});

	}

	/**
	 * This must run before the stored value is applied and before Rl_Top gets its listener,
	 * because both use the views bound here.
	 */
	private void initWidgets() {
		txtReleaseStatusBrandNew = (TextView) findViewById(R.id.txtReleaseStatusBrandNew);
		txtReleaseStatusPreOwned = (TextView) findViewById(R.id.txtReleaseStatusPreOwned);
		Rl_Top = (RelativeLayout) findViewById(R.id.Rl_Top);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adRL = (RelativeLayout) findViewById(R.id.adRL);

		txtReleaseStatusBrandNew.setOnClickListener(this);
		txtReleaseStatusPreOwned.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The choice is saved even if it was never changed, so an empty value stays empty.
		// DealCheckFilterSherlockActivity clears this true flag before it opens a sub-screen.
		JalriNorApplication
				.getSharedPreferenceEditor("deal_check_refine_home", Context.MODE_PRIVATE)
				.putString("deal_check_event_type_home", selectedReleaseStatus)
				.putBoolean("deal_check_is_refine_home", true).commit();

		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.txtReleaseStatusBrandNew:
			// Each tap replaces the choice and moves the tick; nothing is saved until the screen
			// closes.
			selectedReleaseStatus = "Brand New";
			txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
			txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;

		case R.id.txtReleaseStatusPreOwned:
			selectedReleaseStatus = "Pre-Owned";
			txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
			break;

		default:
			break;
		}

	}
}
