/*
 * Shows the deal finder's refine screen, where four rows display the category, size, condition and
 * sort choices kept in shared preferences, and tapping a row opens the activity that edits that
 * choice. onResume rereads the stored values each time the screen comes back, so edits made in
 * those child activities show up on return. The Search button marks the first search as done, sets
 * DealFinderFragment.isSearch and closes the screen. The back key, the Up button and a
 * left-to-right swipe on the top layout all go through onBackPressed, which wipes the category,
 * size and condition selections while the first-search flag is still true. The menu's clear action
 * blanks every stored choice and its label.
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
import com.jalrinor.fragment.DealFinderFragment;
import com.jalrinor.utils.AppLog;

public class DealFinderFilterSherlockActivity extends SherlockFragmentActivity
        implements View.OnClickListener {

    private static final String TAG = DealFinderFilterSherlockActivity.class
            .getName();
    LinearLayout layoutsort;

    LinearLayout layoutCategory;
    LinearLayout layoutSize;
    LinearLayout layoutCondition;
    Button btnSearch;
    TextView txtSelectedCategory;
    TextView txtSelectedSize;
    TextView txtSelectedCondition;
    TextView txtSortBy;
    RelativeLayout Rl_Top;
    /**
     * Static, so it outlives this activity instance and is seen by later instances in the same
     * process; Search sets it, and only the first-time branch of onBackPressed clears it.
     */
    private static boolean isSearchBtnClicked = false;
    AdView adView;
    RelativeLayout adRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.refind));
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFFFFF")));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.deal_activity_refine);
        init();
        // The detector only sees touches on Rl_Top, which the touch listener below passes to it,
        // so swipes over other views do nothing here.
        final GestureDetector gesture = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true for the down event lets the touch listener consume
                        // ACTION_DOWN, so the view keeps receiving the move and up events that the
                        // fling needs.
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
                            // A mostly vertical drag of more than 250 px is not treated as a
                            // swipe.
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;

                            // A left-to-right swipe needs more than 120 px of horizontal travel
                            // and more than 200 px/s of horizontal speed; for example, x from 100
                            // to 300 with a velocityX of 800 and a vertical change of 40 triggers
                            // back, while a right-to-left swipe of the same size does nothing.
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
                        // Any exception thrown by the checks above is swallowed, and the fling is
                        // still reported as handled.
                        return true;
                    }
                });
        Rl_Top.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gesture.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Method to initialize your all view variables
     */
    private void init() {
        txtSelectedCategory = (TextView) findViewById(R.id.txtSelectedCategory);
        txtSelectedSize = (TextView) findViewById(R.id.txtSelectedSize);
        txtSelectedCondition = (TextView) findViewById(R.id.txtSelectedCondition);
        txtSortBy = (TextView) findViewById(R.id.txtSortBy);

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
        layoutSize = (LinearLayout) findViewById(R.id.layoutSize);
        layoutCondition = (LinearLayout) findViewById(R.id.layoutCondition);
        layoutsort = (LinearLayout) findViewById(R.id.layoutsort);

        Rl_Top = (RelativeLayout) findViewById(R.id.Rl_Top);
        adView = (AdView) findViewById(R.id.adView);
        // The ad is requested once, with a default request, while the views are being set up.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adRL = (RelativeLayout) findViewById(R.id.adRL);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        // One listener serves the button and all four rows, and onClick tells them apart by view
        // id.
        btnSearch.setOnClickListener(this);
        layoutCategory.setOnClickListener(this);
        layoutSize.setOnClickListener(this);
        layoutCondition.setOnClickListener(this);
        layoutsort.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.refine, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_cleal_all) {
            // These three commits each blank part of deal_finder_refine_home, and deal_category_id
            // and deal_finder_shoes_id are cleared in all of them. The sort value lives in a
            // separate file, deal_finder_sort_key, and is cleared next.
            JalriNorApplication.getSharedPreferenceEditor(
                    "deal_finder_refine_home", Context.MODE_PRIVATE)
                    .putString("deal_finder_types_home", "")
                    .putString("deal_category_id", "")
                    .putString("deal_finder_shoes_id", "")
                    .putString("deal_finder_sub_types_home", "")
                    .commit();
            JalriNorApplication.getSharedPreferenceEditor(
                    "deal_finder_refine_home", Context.MODE_PRIVATE)
                    .putString("deal_finder_types_size_home", "")
                    .putString("deal_category_id", "")
                    .putString("deal_finder_shoes_id", "")
                    .putString("deal_finder_sub_types_size_home", "")
                    .commit();
            JalriNorApplication.getSharedPreferenceEditor(
                    "deal_finder_refine_home", Context.MODE_PRIVATE)
                    .putString("deal_category_id", "")
                    .putString("deal_finder_shoes_id", "")
                    .putString("deal_finder_event_type_home", "")
                    .commit();
            JalriNorApplication.getSharedPreferenceEditor(
                    "deal_finder_sort_key", Context.MODE_PRIVATE)
                    .putString("deal_finder_sort_val", "").commit();

            // The labels are cleared by hand because onResume does not run again after a menu
            // action.
            txtSelectedCategory.setText("");
            txtSelectedSize.setText("");
            txtSelectedCondition.setText("");
            txtSortBy.setText("");
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layoutCategory:
            // The category, size and condition rows reset deal_finder_is_refine_home to false
            // before opening their screen; the condition screen sets it back to true when it is
            // left.
            JalriNorApplication.getSharedPreferenceEditor(
                    "deal_finder_refine_home", Context.MODE_PRIVATE)
                    .putBoolean("deal_finder_is_refine_home", false).commit();
            Intent intent = new Intent(getApplicationContext(),
                    DealFinderRefineCategoryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            break;
        case R.id.layoutSize:
            JalriNorApplication.getSharedPreferenceEditor(
                    "deal_finder_refine_home", Context.MODE_PRIVATE)
                    .putBoolean("deal_finder_is_refine_home", false).commit();
            Intent intentSize = new Intent(getApplicationContext(),
                    DealFinderRefineSizeActivity.class);
            startActivity(intentSize);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            break;
        case R.id.layoutCondition:
            JalriNorApplication.getSharedPreferenceEditor(
                    "deal_finder_refine_home", Context.MODE_PRIVATE)
                    .putBoolean("deal_finder_is_refine_home", false).commit();
            Intent intentCondition = new Intent(getApplicationContext(),
                    DealFinderRefineConditionActivity.class);
            startActivity(intentCondition);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            break;
        case R.id.btnSearch:
            // Search leaves through finish() and not through onBackPressed, so the selections made
            // so far are not wiped.
            isSearchBtnClicked = true;
            // The first search is done: later exits keep the selections, even after a restart.
            JalriNorApplication.getSharedPreferenceEditor("deal_finder_is_first_time",
                    Context.MODE_PRIVATE).putBoolean("deal_finder_sub_types_size_home", false).commit();
            DealFinderFragment.isSearch = true;
            finish();
            overridePendingTransition(R.anim.trans_right_in,
                    R.anim.trans_right_out);
            break;
        // Unlike the other three rows, the sort row does not touch deal_finder_is_refine_home.
        case R.id.layoutsort:
            Intent intentSort = new Intent(getApplicationContext(),
                    DealFinderRefineSortActivity.class);
            startActivity(intentSort);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        // The labels are refreshed here and not in onCreate, so a value saved by a child activity
        // appears as soon as this screen is resumed.
        txtSelectedCategory.setText(JalriNorApplication.getSharedPreference(
                "deal_finder_refine_home", Context.MODE_PRIVATE)
                .getString("deal_finder_sub_types_home", ""));
        txtSelectedSize.setText(JalriNorApplication.getSharedPreference(
                "deal_finder_refine_home", Context.MODE_PRIVATE)
                .getString("deal_finder_sub_types_size_home", ""));
        String eventType = JalriNorApplication.getSharedPreference(
                "deal_finder_refine_home", Context.MODE_PRIVATE)
                .getString("deal_finder_event_type_home", "");
        // The stored condition is lowercased and then gets an upper-case first letter; for
        // example, "Pre-Owned" becomes "pre-owned" and then "Pre-owned". The empty check avoids
        // calling charAt(0) on an empty string.
        if (eventType != null && !eventType.equals("")) {
            StringBuilder capitalized = new StringBuilder(
                    eventType.toLowerCase());
            capitalized.setCharAt(0,
                    Character.toUpperCase(capitalized.charAt(0)));
            eventType = capitalized.toString();
        }
        txtSelectedCondition.setText(eventType);

        String selectedSortStatus = JalriNorApplication
                .getSharedPreference("deal_finder_sort_key",
                        Context.MODE_PRIVATE).getString(
                        "deal_finder_sort_val", "");
        // Only "high", "low" and "likes" change the label. Any other value, including "", leaves
        // whatever text the label already shows.
        if (selectedSortStatus.equals("high")) {
            txtSortBy.setText("High");
        } else if (selectedSortStatus.equals("low")) {
            txtSortBy.setText("Low");
        } else if (selectedSortStatus.equals("likes")) {
            txtSortBy.setText("Most Likes");
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is reset after the activity is torn down, so a later visit starts with it
        // false.
        JalriNorApplication.getSharedPreferenceEditor(
                "deal_finder_refine_home", Context.MODE_PRIVATE)
                .putBoolean("deal_finder_is_refine_home", false).commit();
    }

    @Override
    public void onBackPressed() {
        // The default of true means that a flag which has never been written counts as "no search
        // run yet"; Search writes false, and after that this block is skipped.
        boolean isFirstTimeSearch = JalriNorApplication.getSharedPreference(
                "deal_finder_is_first_time", Context.MODE_PRIVATE)
                .getBoolean("deal_finder_sub_types_size_home", true);
        AppLog.e(TAG, "====isFirstTimeSearch===" + isFirstTimeSearch);
        if (isFirstTimeSearch) {
            // This branch is reached only while the stored flag is still true, and it clears the
            // static flag and records that the first search is done.
            if (isSearchBtnClicked) {
                isSearchBtnClicked = false;
                JalriNorApplication.getSharedPreferenceEditor(
                        "deal_finder_is_first_time",
                        Context.MODE_PRIVATE)
                        .putBoolean("deal_finder_sub_types_size_home",
                                false).commit();
            } else {
                // Leaving before any search blanks the category, size and condition texts.
                // deal_category_id, deal_finder_shoes_id and the sort value are left as they are,
                // unlike in the clear-all action.
                JalriNorApplication.getSharedPreferenceEditor(
                        "deal_finder_refine_home",
                        Context.MODE_PRIVATE)
                        .putString("deal_finder_types_home", "")
                        .putString("deal_finder_sub_types_home", "")
                        .commit();
                JalriNorApplication.getSharedPreferenceEditor(
                        "deal_finder_refine_home",
                        Context.MODE_PRIVATE)
                        .putString("deal_finder_types_size_home", "")
                        .putString("deal_finder_sub_types_size_home",
                                "").commit();
                JalriNorApplication.getSharedPreferenceEditor(
                        "deal_finder_refine_home",
                        Context.MODE_PRIVATE)
                        .putString("deal_finder_event_type_home", "")
                        .commit();
            }
        }
        // finish() runs first so that the right-to-left transition applies; super.onBackPressed
        // then handles the default back behaviour.
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.onBackPressed();
    }
}
