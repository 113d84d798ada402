/*
 * Shows the sizes returned by the size API as a flat tick list with an extra "All" header row, and
 * saves the choice to the "deal_finder_refine_home" preferences when the user leaves. onCreate
 * sends the request, apiResponse parses the reply into the static listBrandTypes, and
 * getAllBrandIds then builds the list, restores the saved selection and wires the click handlers.
 * The list's click handlers, the adapter's row views and storeSelectedTypes all share
 * selectedTypes, which holds the ids of ticked sizes plus -1 while "All" is ticked. The adapter
 * tags each row view with its size id so clicks can map a row back to that id. Back, the Up button
 * or a right swipe over the list all pass through onBackPressed, which saves the result.
 */
package com.jalrinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.baseapi.BaseSherlockFragmentActivity;
import com.jalrinor.baseapi.IBaseApiResponse;
import com.jalrinor.pojo.ItemSize;
import com.jalrinor.utils.AppLog;
import com.jalrinor.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DealFinderRefineSizeActivity extends BaseSherlockFragmentActivity implements
        IBaseApiResponse {

    private static final String TAG = DealFinderRefineSizeActivity.class.getName();

    ExpandableAdapter mAdapter;
    ExpandableListView listViewRefineOptions;

    /**
     * Static, so it outlives the activity; onCreate resets it and apiResponse fills it only when a
     * reply yields at least one size.
     */
    public static ArrayList<ItemSize> listBrandTypes;

    TextView txtRefineOption, txtHeaderRefineOption;
    RelativeLayout adRL;
    AdView adView;

    /**
     * Ids of ticked sizes in the order they were ticked, plus the sentinel -1 while the "All"
     * header is ticked; storeSelectedTypes writes the ids in this order.
     */
    ArrayList<Integer> selectedTypes = new ArrayList<Integer>();
    /**
     * Every id the server returned, used to drop saved ids that are no longer offered and to
     * detect when every size has been ticked.
     */
    ArrayList<Integer> listIdsAllBrandTypes;
    /**
     * Parse buffer that keeps listBrandTypes unchanged when a reply has no sizes or fails to
     * parse.
     */
    final ArrayList<ItemSize> tempListBrandTypes = new ArrayList<ItemSize>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refine_size);

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adRL = (RelativeLayout) this.findViewById(R.id.adRL);

        getSupportActionBar().setTitle(getString(R.string.size));
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts each screen with an empty static list so sizes from an earlier instance are not
        // shown before the reply arrives.
        listBrandTypes = new ArrayList<ItemSize>();
        listViewRefineOptions = (ExpandableListView) findViewById(R.id.listViewRefineOptions);

        // Asks for the size list; apiResponse below parses the reply body.
        startApiCall("get", "Loading...", "", this, Constants.DEAL_SIZE_API_CODE, "/api/v1/get/sizes");

        final GestureDetector gesture = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    // Returning true on the down event keeps the detector receiving the rest of
                    // the gesture, without which onFling would not fire.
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
                            // A swipe that travels more than 250 px vertically is treated as a
                            // scroll, not a horizontal swipe.
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;

                            // Needs over 120 px of horizontal travel and over 200 px/s; e.g. a
                            // finger moving from x=50 to x=300 at 900 px/s makes e2 - e1 = 250, so
                            // the left-to-right case goes back.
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

        // Every touch on the list goes through the gesture detector first, which is how a swipe
        // over the rows closes the screen.
        listViewRefineOptions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Saves only when something is ticked and sizes were loaded; otherwise the four saved keys
        // are emptied, which also clears any earlier size filter.
        if (selectedTypes.size() > 0 && listBrandTypes.size() > 0) {
            JalriNorApplication.getSharedPreferenceEditor("deal_finder_refine_home", 0)
                    .putBoolean("deal_finder_is_refine_home", true).commit();
            storeSelectedTypes();
        } else {
            JalriNorApplication.getSharedPreferenceEditor("deal_finder_refine_home", 0)
                    .putString("deal_finder_types_size_home", "")
                    .putString("deal_finder_shoes_id", "")
                    .putString("deal_category_id", "")
                    .putString("deal_finder_sub_types_size_home", "").commit();
        }

        finish();
        // Slide-out animation to match the back navigation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar Up button behaves exactly like Back, including the save.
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
    public void apiResponse(String response, int requestCode) {
        JSONTokener tokener = new JSONTokener(response);
        try {
            JSONObject finalResult = new JSONObject(tokener);

            if (finalResult.has("success")) {
                if (finalResult.getString("success").equals("true")) {
                    JSONArray arrTypes = finalResult.getJSONArray("sizes");

                    tempListBrandTypes.clear();

                    for (int i = 0; i < arrTypes.length(); i++) {
                        // Each element needs an int "id" and a string "name"; a bad element
                        // throws, leaving the earlier elements in the buffer.
                        tempListBrandTypes.add(new ItemSize(arrTypes.getJSONObject(i).getInt("id"), arrTypes.getJSONObject(i).getString("name")));
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // An empty or failed reply keeps the previous list rather than wiping it.
            if (tempListBrandTypes.size() > 0) {
                listBrandTypes.clear();
                listBrandTypes.addAll(tempListBrandTypes);
            }

            // Runs even when no sizes were parsed; the header is still added but the adapter is
            // only attached when the list is non-empty.
            getAllBrandIds();

        } catch (Exception e) {
            // Nothing
        }
    }

    @Override
    public void requestTimeout(int requestCode) {
    }

    @Override
    public void apiResponseError(int intErrorCode, int requestCode) {

    }

    /**
     * Builds the id list, the "All" header and the adapter, restores the saved selection and
     * installs the click handlers; it must run after listBrandTypes is filled because all of these
     * read it.
     */
    private void getAllBrandIds() {

        listIdsAllBrandTypes = new ArrayList<Integer>();
        for (int i = 0; i < listBrandTypes.size(); i++) {
            listIdsAllBrandTypes.add(listBrandTypes.get(i).id);
        }

        listViewRefineOptions = (ExpandableListView) findViewById(R.id.listViewRefineOptions);
        mAdapter = new ExpandableAdapter();
        // Keeps the group indicator inside the left 35 px of each row.
        listViewRefineOptions.setIndicatorBounds(0, 35);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.resize_item_refine_option,
                listViewRefineOptions, false);
        // The header is added as not selectable, so its clicks arrive only through the TextView
        // listener set below.
        listViewRefineOptions.addHeaderView(header, null, false);

        if (listBrandTypes.size() > 0) {
            listViewRefineOptions.setAdapter(mAdapter);
        }

        // The saved ids are a comma-joined string written by storeSelectedTypes, for example
        // "3,7,12".
        String prefSelectedTypes = JalriNorApplication.getSharedPreference("deal_finder_refine_home", 0)
                .getString("deal_finder_types_size_home", "");

        if (prefSelectedTypes.equals("")) {
            selectedTypes.clear();
        } else {
            // With saved "3,7,12" and server ids [3, 12], selectedTypes becomes [3, 12]; a
            // non-numeric entry throws NumberFormatException, which the catch in apiResponse
            // absorbs.
            String[] fetchArray = prefSelectedTypes.split(",");
            for (int i = 0; i < fetchArray.length; i++) {
                // An id that the server no longer lists is dropped.
                if (listIdsAllBrandTypes.contains(Integer.valueOf(fetchArray[i])))
                    selectedTypes.add(Integer.parseInt(fetchArray[i]));
            }
        }

        txtHeaderRefineOption = (TextView) header.findViewById(R.id.txtRefineOption);

        ImageView imgGroupIndicator = (ImageView) header.findViewById(R.id.imgGroupIndicator);
        // The header has no group to expand, so its indicator is hidden.
        imgGroupIndicator.setVisibility(View.INVISIBLE);

        txtHeaderRefineOption.setText("All");

        // storeSelectedTypes writes "All" to this key when the header was ticked, so the header
        // tick and its -1 sentinel are restored here.
        if (JalriNorApplication.getSharedPreference("deal_finder_refine_home", 0)
                .getString("deal_finder_sub_types_size_home", "").equals("All")) {

            selectedTypes.add(-1);

            txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_tick, 0);
        }

        txtHeaderRefineOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles "All": if it was on, every tick is cleared; if off, -1 and every size id
                // are added so every row shows a tick.
                if (selectedTypes.contains(-1)) {
                    selectedTypes.clear();
                    txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    selectedTypes.clear();
                    selectedTypes.add(-1);

                    txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_tick, 0);

                    for (int i = 0; i < listBrandTypes.size(); i++) {
                        selectedTypes.add(listBrandTypes.get(i).id);
                    }
                }

                // Redraws the rows so their ticks match selectedTypes.
                mAdapter.notifyDataSetChanged();
            }
        });

        listViewRefineOptions.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {

                // getTag returns Object, so this remove call removes by value, dropping the tapped
                // id rather than an element at an index.
                if (selectedTypes.contains(v.getTag())) {
                    selectedTypes.remove(v.getTag());

                    if (selectedTypes.contains(-1)) {
                        // Removed by index on purpose, because remove(-1) with an int would be
                        // read as a position, not the sentinel value.
                        selectedTypes.remove(selectedTypes.indexOf(-1));
                        txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                } else {
                    selectedTypes.add((Integer) v.getTag());

                    // Ticking the last unticked size turns "All" on; e.g. with ids [3, 7] and [3]
                    // selected, tapping 7 gives [3, 7], which contains all ids, so -1 is appended.
                    if (selectedTypes.containsAll(listIdsAllBrandTypes)) {
                        selectedTypes.add(-1);
                        txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_tick, 0);
                    }

                }
                mAdapter.notifyDataSetChanged();

                // Returning false lets ExpandableListView carry on with its default handling of
                // the group click.
                return false;
            }
        });

    }

    /**
     * Removes the -1 sentinel from the live selection if present, then writes the ids
     * comma-joined; with "All" ticked the other two keys become "All", otherwise they get the id
     * list and the sorted size names.
     */
    private void storeSelectedTypes() {

        Log.i("storeSelectedTypes()", selectedTypes.toString());

        if (selectedTypes.contains(-1)) {

            selectedTypes.remove(selectedTypes.indexOf(-1));

            if (selectedTypes.size() > 0) {
                // Joins the ids with commas, e.g. [3, 7] becomes "3,7"; if only -1 was selected
                // nothing is written in this branch.
                String str = "";
                for (int i = 0; i < selectedTypes.size(); i++) {
                    if (i == 0) {
                        str = str + selectedTypes.get(0);
                    } else {
                        str = str + "," + selectedTypes.get(i) + "";
                    }
                }

                JalriNorApplication.getSharedPreferenceEditor("deal_finder_refine_home", 0).putString(
                        "deal_finder_types_size_home", str).putString(
                        "deal_finder_shoes_id", "All").putString(
                        "deal_finder_sub_types_size_home", "All").commit();
            }

        } else {

            // Temporary HashMap for storing size name by id
            HashMap<Integer, String> map = getIdBrandMapping();

            // For selected [12, 3] with names "M" and "l", this writes ids "12,3",
            // "deal_finder_shoes_id" as "[12, 3]" and names as "l, M" after the case-insensitive
            // sort.
            ArrayList<String> listLabelNames = new ArrayList<String>();

            if (selectedTypes.size() > 0) {
                String str = "";
                for (int i = 0; i < selectedTypes.size(); i++) {
                    if (i == 0) {
                        str = str + selectedTypes.get(0);
                    } else {
                        str = str + "," + selectedTypes.get(i) + "";
                    }

                    // Add all label name to ArrayList
                    listLabelNames.add(map.get(selectedTypes.get(i)));
                }

                // Sort alphabetically names
                Collections.sort(listLabelNames, new Comparator<String>() {

                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareToIgnoreCase(rhs);
                    }
                });

                JalriNorApplication.getSharedPreferenceEditor("deal_finder_refine_home", 0).putString(
                        "deal_finder_types_size_home", str).putString(
                        "deal_finder_shoes_id", selectedTypes.toString()).putString(
                        "deal_finder_sub_types_size_home",
                        listLabelNames.toString().replace("[", "").replace("]", "")).commit();
            } else {

                // Clears all three keys when nothing is selected.
                JalriNorApplication.getSharedPreferenceEditor("deal_finder_refine_home", 0).putString(
                        "deal_finder_types_size_home", "").putString(
                        "deal_finder_shoes_id", "").putString(
                        "deal_finder_sub_types_size_home", "").commit();
            }

        }
    }

    /**
     * Maps each size id to its name; if two sizes share an id the later one wins.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> getIdBrandMapping() {

        HashMap<Integer, String> map = new HashMap<Integer, String>();

        for (int i = 0; i < listBrandTypes.size(); i++) {
            map.put(listBrandTypes.get(i).id, listBrandTypes.get(i).size);
        }

        return map;
    }

    /**
     * Each size is a group with no children, so the list is flat and the group click is the row
     * click.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            // Reuses the recycled row view when the list supplies one and only inflates a new one
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.resize_item_refine_option, parent, false);
            }

            // txtRefineOption is a shared field, so after binding it points at whichever row was
            // drawn last.
            txtRefineOption = (TextView) convertView.findViewById(R.id.txtRefineOption);
            txtRefineOption.setText(listBrandTypes.get(groupPosition).size);

            // The id is also stored as the view tag below, which onGroupClick reads to know which
            // size was tapped.
            int mId = listBrandTypes.get(groupPosition).id;

            // The int is boxed to Integer, so contains compares by value against the stored ids.
            if (selectedTypes.contains(mId)) {
                txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_tick, 0);
            } else {
                txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Save id using setTag()
            convertView.setTag(mId);

            return convertView;
        }

        /**
         * Every group reports id 0, which hasStableIds returning false allows.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            return listBrandTypes.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // No group has children, so no group ever shows anything when expanded.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }
    }
}
