/*
 * Lets the user pick one deal sort order out of high to low, low to high or most liked, and saves
 * it to the "deal_finder_sort_key" preferences on leaving. onCreate restores the saved value and
 * ticks the matching row, onClick changes the choice and moves the tick, and onBackPressed writes
 * the current value back. The Up button and a right swipe over the top layout both go through
 * onBackPressed. selectedSortStatus is the only state shared between these steps.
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

public class DealFinderRefineSortActivity extends SherlockFragmentActivity implements View.OnClickListener {

    TextView txtHightToLow, txtLowToHight, txtMostLiked;
    RelativeLayout Rl_Top, adRL;
    AdView adView;

    /**
     * Holds "high", "low" or "likes", or "" until one is restored or tapped; it is saved as is, so
     * leaving without a choice stores "".
     */
    String selectedSortStatus = "";
    private static final String TAG = DealFinderRefineSortActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.sort));
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout is set after the action bar setup but before initWidgets, whose findViewById
        // calls need it.
        setContentView(R.layout.activity_sort);

        // Must run before the restore below because the restore puts the tick on these views.
        initWidgets();

        // A saved value other than the three known ones ticks nothing but stays in
        // selectedSortStatus and is written back unchanged on leaving.
        if (!JalriNorApplication.getSharedPreference("deal_finder_sort_key", 0).getString(
                "deal_finder_sort_val", "").equalsIgnoreCase("")) {
            selectedSortStatus = JalriNorApplication.getSharedPreference("deal_finder_sort_key", 0)
                    .getString("deal_finder_sort_val", "");

            if (selectedSortStatus.equalsIgnoreCase("high")) {
                txtHightToLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                txtLowToHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtMostLiked.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (selectedSortStatus.equalsIgnoreCase("low")) {
                txtLowToHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                txtHightToLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtMostLiked.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (selectedSortStatus.equalsIgnoreCase("likes")) {
                txtMostLiked.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                txtLowToHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtHightToLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // Same swipe rules as the size screen: under 250 px vertical travel, over 120 px
        // horizontal and over 200 px/s, and only a left-to-right swipe goes back.
        final GestureDetector gesture = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(final MotionEvent e) {
                        AppLog.e(TAG, "===onDoubleTap===");
                        return super.onDoubleTap(e);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           final float velocityX, final float velocityY) {

                        try {
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;

                            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {

                            } else if (e2.getX() - e1.getX() > 120
                                    && Math.abs(velocityX) > 200) {
                                AppLog.i(TAG, "==UNLIKE==");
                                onBackPressed();
                            }
                        } catch (Exception e) {
                            // nothing
                        }
                        return true;
                    }
                });

        // Touches on the top layout feed the detector, so swipes there close the screen.
        Rl_Top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gesture.onTouchEvent(event);
            }
        });
    }

    /**
     * Binds the three option rows and the top layout, starts the banner ad load and makes the
     * activity the click handler for the options.
     */
    private void initWidgets() {

        txtHightToLow = (TextView) findViewById(R.id.txtHightToLow);
        txtLowToHight = (TextView) findViewById(R.id.txtLowToHight);
        txtMostLiked = (TextView) findViewById(R.id.txtMostLiked);

        Rl_Top = (RelativeLayout) findViewById(R.id.Rl_Top);

        adView = ((AdView) this.findViewById(R.id.adView));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adRL = (RelativeLayout) this.findViewById(R.id.adRL);

        txtHightToLow.setOnClickListener(this);
        txtLowToHight.setOnClickListener(this);
        txtMostLiked.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        // The value is written before finishing, so the caller reads the new sort when it resumes.
        JalriNorApplication.getSharedPreferenceEditor("deal_finder_sort_key", 0).putString(
                "deal_finder_sort_val", selectedSortStatus).commit();

        finish();
        // Slide-out animation to match the back navigation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button uses the same path as Back, so it also saves the choice.
                onBackPressed();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {

        // Each option sets its own key and ticks only its own row, so at most one row shows a
        // tick.
        switch (v.getId()) {
            case R.id.txtHightToLow:
                selectedSortStatus = "high";
                txtHightToLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                txtLowToHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtMostLiked.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case R.id.txtLowToHight:
                selectedSortStatus = "low";
                txtLowToHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                txtHightToLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtMostLiked.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case R.id.txtMostLiked:
                selectedSortStatus = "likes";
                txtMostLiked.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                txtLowToHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtHightToLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            default:
                break;
        }
    }

}
