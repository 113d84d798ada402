/*
 * Lets the user pick a deal condition, Brand New or Pre-Owned, from two rows in which the chosen
 * one carries a tick. onCreate loads the stored choice from deal_finder_refine_home and ticks the
 * matching row, and taps change only the in-memory choice and the ticks. The choice is written
 * back, with deal_finder_is_refine_home set to true, only in onBackPressed, which the back key,
 * the Up button and a left-to-right swipe on the top layout all reach. The refine screen picks the
 * value up in its onResume.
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

public class DealFinderRefineConditionActivity extends SherlockFragmentActivity
        implements View.OnClickListener {

    private static final String TAG = DealFinderRefineConditionActivity.class
            .getName();
    RelativeLayout Rl_Top;
    /**
     * This initial value is replaced in onCreate by the stored one. If nothing is stored, the
     * choice becomes "", no row is ticked, and backing out writes "" back unless a row is tapped
     * first.
     */
    String selectedReleaseStatus = "Pre-Owned";
    TextView txtReleaseStatusBrandNew;
    TextView txtReleaseStatusPreOwned;
    AdView adView;
    RelativeLayout adRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.condition));
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFFFFF")));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_refine_condition);
        initWidgets();

        // Only the exact strings "Brand New" and "Pre-Owned" tick a row, because they are the only
        // two values this screen itself saves.
        selectedReleaseStatus = JalriNorApplication.getSharedPreference(
                "deal_finder_refine_home", Context.MODE_PRIVATE)
                .getString("deal_finder_event_type_home", "");
        if (selectedReleaseStatus.equals("Brand New")) {
            txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_tick, 0);
            txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, 0, 0);
        } else if (selectedReleaseStatus.equals("Pre-Owned")) {
            txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, 0, 0);
            txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_tick, 0);
        }
        final GestureDetector gesture = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    // Returning true for the down event keeps the touch stream coming, so the
                    // fling check below can run.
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
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {
                        try {
                            // Same thresholds as the refine screen: more than 250 px of vertical
                            // travel is ignored, and a left-to-right move of more than 120 px at
                            // over 200 px/s goes back.
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;

                            if (e1.getX() - e2.getX() > 120
                                    && Math.abs(velocityX) > 200) {
                                // on right to Left Swipe
                            } else if (e2.getX() - e1.getX() > 120
                                    && Math.abs(velocityX) > 200) {
                                AppLog.i(TAG, "==UNLIKE==");
                                onBackPressed();
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
        // Swipes are detected only on Rl_Top, because only that view forwards its touches to the
        // detector.
        Rl_Top.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gesture.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }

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
        // Backing out is the only place the choice is saved, so the value is stored even when it
        // has not changed. The true flag marks that this screen was the one just left.
        JalriNorApplication.getSharedPreferenceEditor(
                "deal_finder_refine_home", Context.MODE_PRIVATE)
                .putString("deal_finder_event_type_home",
                        selectedReleaseStatus)
                .putBoolean("deal_finder_is_refine_home", true).commit();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            // The Up button goes through the same save path as the back key.
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txtReleaseStatusBrandNew:
            // A tap moves the tick to the tapped row and makes that row's text the value that
            // onBackPressed will save.
            selectedReleaseStatus = "Brand New";
            txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_tick, 0);
            txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, 0, 0);
            break;
        case R.id.txtReleaseStatusPreOwned:
            selectedReleaseStatus = "Pre-Owned";
            txtReleaseStatusBrandNew.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, 0, 0);
            txtReleaseStatusPreOwned.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_tick, 0);
            break;

        default:
            break;
        }
    }
}
