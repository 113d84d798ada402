/*
 * Lets the user pick one or more sizes as a refine filter and saves the choice to shared
 * preferences when the screen is left. onCreate loads an ad and starts a GET for the size list.
 * apiResponse parses that list into listBrandTypes, and getAllBrandIds then builds the list view,
 * restores earlier choices and wires the click handlers. The selection lives in selectedTypes,
 * where -1 marks the "All" header row as ticked alongside the real ids. onBackPressed writes that
 * selection out through storeSelectedTypes, or blanks the stored values when nothing is picked or
 * no sizes were loaded; a right fling on the list also goes back.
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

public class DealPopularRefineSizeActivity extends BaseSherlockFragmentActivity implements IBaseApiResponse {
	private static final String TAG = DealPopularRefineSizeActivity.class.getName();
	TextView txtRefineOption,txtHeaderRefineOption;
	/**
	 * Ids of the ticked sizes; may also hold -1, meaning the "All" header is ticked.
	 */
	ArrayList<Integer> selectedTypes = new ArrayList<Integer>();
	/**
	 * Public and static, so other code can read the loaded sizes; replaced with a fresh empty list
	 * on each onCreate.
	 */
	public static ArrayList<ItemSize> listBrandTypes;
	/**
	 * Parse buffer: the shown list is replaced only when a response yields at least one size, so
	 * an empty or failed parse keeps the old entries.
	 */
	final ArrayList<ItemSize> tempListBrandTypes = new ArrayList<ItemSize>();
	ExpandableListView listViewRefineOptions;
	ExpandableAdapter mAdapter;
	/**
	 * Every id from the loaded list, rebuilt by getAllBrandIds; used to drop stale stored ids and
	 * to tell when every size is ticked.
	 */
	ArrayList<Integer> listIdsAllBrandTypes;
	RelativeLayout adRL;
	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refine_size);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adRL = (RelativeLayout) findViewById(R.id.adRL);

		// Set title
		getSupportActionBar().setTitle(getString(R.string.size));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		listBrandTypes = new ArrayList<ItemSize>();
		listViewRefineOptions=(ExpandableListView)findViewById(R.id.listViewRefineOptions);
		// The list is built only once this call's response reaches apiResponse; until then
		// listBrandTypes is empty.
		startApiCall("get","Loading..." , "", this, Constants.DEAL_SIZE_API_CODE, "/api/v1/get/sizes");
		final GestureDetector gesture = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector keep following the gesture so that
				// onFling can fire.
				return true;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				AppLog.e(TAG, "===onDoubleTap===");
				return super.onDoubleTap(e);
			}


			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) 
			{
				try 
				{  
					// A move of more than 250 px vertically counts as a scroll, not a swipe, and
					// is left unhandled.
					if(Math.abs(e1.getY() - e2.getY())>250)
						return false;
					// LEFT FLING is ignored
					if((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) >200)
					{
					}
					// RIGHT FLING goes back
					else if((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) >200)
					{
						AppLog.i(TAG, "==UNLIKE==");
						DealPopularRefineSizeActivity.this.onBackPressed();
					}

				} catch (Exception e) {
					// nothing
				}
				// Any other fling is reported as consumed.
				return true;
			}

		});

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
		// Saving needs both a selection and a loaded list; otherwise all three stored strings are
		// blanked.
		if (selectedTypes.size() > 0 && 
				listBrandTypes.size() > 0) {
			// The flag is set to true here; the else branch leaves it as it was.
			JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home",MODE_PRIVATE)
					.putBoolean("deal_popular_is_refine_home", true)
					.commit();

			storeSelectedTypes();
		} else {
			// Empty all values
			JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home",MODE_PRIVATE)
					.putString("deal_popular_types_size_home", "")
					.putString("shoes_id", "")
					.putString("deal_popular_sub_types_size_home", "")
					.commit();
		}

		finish();
		// Slide animation run as the screen closes.
		overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is reported as handled; every other item goes to the superclass.
		boolean handled = true;

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up behaves exactly like Back, so the selection is saved the same way.
			onBackPressed();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void apiResponse(String response, int requestCode) {

		JSONTokener tokener = new JSONTokener(response);
		try {

			JSONObject finalResult = new JSONObject(tokener);
			if (finalResult.has("success")){
				// The value is read as a string and must equal "true"; any other value leaves the
				// parsed list empty.
				if(finalResult.getString("success").equals("true")){

					JSONArray arrTypes = finalResult
							.getJSONArray("sizes");

					tempListBrandTypes.clear();
					for (int i = 0; i < arrTypes.length(); i++) {
						// Each entry needs an integer "id" and a string "name"; a missing key
						// throws and ends the loop, keeping the entries parsed so far.
						tempListBrandTypes.add(new ItemSize(arrTypes
								.getJSONObject(i).getInt(
										"id"), arrTypes
										.getJSONObject(i)
										.getString("name")));
					}

				}

			}
		
		} catch (JSONException e1){
			// Parse errors are only logged; the second block still runs with whatever was parsed.
			e1.printStackTrace();


		}

		try{

			if (tempListBrandTypes.size() > 0) {
				listBrandTypes.clear();
				listBrandTypes.addAll(tempListBrandTypes);
			} 

			// Runs even when nothing was parsed.
			getAllBrandIds();
		}
		catch(Exception e){

		}
	}
	@Override
	public void requestTimeout(int requestCode) {

	}
	@Override
	public void apiResponseError(int intErrorCode, int requestCode) {

	}

	/***
	 * Get all the size ids from the size list and set up the list view
	 */
	private void getAllBrandIds() {
		listIdsAllBrandTypes=new ArrayList<Integer>();
		for (int i = 0; i < listBrandTypes.size(); i++) {
			listIdsAllBrandTypes.add(listBrandTypes.get(i).id);
		}
		
		listViewRefineOptions=(ExpandableListView)findViewById(R.id.listViewRefineOptions);

		mAdapter = new ExpandableAdapter();

		// Places the group indicator in the first 35 px of each row.
		listViewRefineOptions.setIndicatorBounds(0,35);

		LayoutInflater inflater=getLayoutInflater();
		ViewGroup header = (ViewGroup)inflater.inflate(R.layout.resize_item_refine_option, listViewRefineOptions, false);
		// The header is added as not selectable; its taps come from the click listener set on its
		// text view below.
		listViewRefineOptions.addHeaderView(header,null,false);

		if(listBrandTypes.size()>0){
			// With no sizes loaded, no adapter is set.
			listViewRefineOptions.setAdapter(mAdapter);
		}	

		/** Load selected sizes from preferences*/
		String prefSelectedTypes=JalriNorApplication.getSharedPreference("deal_popular_refine_home",MODE_PRIVATE)
				.getString("deal_popular_types_size_home", "");
		if (prefSelectedTypes.equals("")) {
			selectedTypes.clear();
		} else {
			// The stored form is comma-separated ids, e.g. "3,7,12"; if 12 is no longer listed,
			// selectedTypes becomes [3,7].
			String[] fetchArray = prefSelectedTypes.split(",");
			for (int j = 0; j < fetchArray.length; j++) {
				// An id that the server no longer lists is dropped.
				if (listIdsAllBrandTypes.contains(Integer.valueOf(fetchArray[j])))
					selectedTypes.add(Integer.parseInt(fetchArray[j]));
			}
		}

		/** Header row for selecting all sizes*/
		txtHeaderRefineOption=(TextView)header.findViewById(R.id.txtRefineOption);
		ImageView indicator=(ImageView)header.findViewById(R.id.imgGroupIndicator);

		// INVISIBLE rather than GONE keeps the indicator's space, so the header text lines up with
		// the rows that share this layout.
		indicator.setVisibility(View.INVISIBLE);

		txtHeaderRefineOption.setText("All");
		
		// The "All" state is stored as the name string "All", written by storeSelectedTypes.
		if(JalriNorApplication.getSharedPreference("deal_popular_refine_home",MODE_PRIVATE)
				.getString("deal_popular_sub_types_size_home", "").equals("All")){
			
			// Only -1 is added here; the real ids came from the stored id string above, which
			// holds every id when "All" was saved.
			selectedTypes.add(-1);

			txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
		}

		txtHeaderRefineOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a ticked "All" clears every size; tapping an unticked one selects -1
				// plus each loaded id.
				if(selectedTypes.contains(-1)){
					selectedTypes.clear();
					txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else {
					selectedTypes.clear();
					selectedTypes.add(-1);

					txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);

					for(int i=0;i<listBrandTypes.size();i++){					
						selectedTypes.add(listBrandTypes.get(i).id);

					}
				}
				// Redraws the rows so their ticks match selectedTypes.
				mAdapter.notifyDataSetChanged();
			}
		});
		listViewRefineOptions.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// The tag is the size id set in getGroupView, boxed as an Integer, so contains and
				// remove(Object) match by value, not by position.
				if (selectedTypes.contains(v.getTag())) {
					// Remove the "All" tick if any size is unselected
					selectedTypes.remove(v.getTag());
					if (selectedTypes.contains(-1)) {
						// Removes by index: passing -1 itself would call remove(int) and be taken
						// as a position.
						selectedTypes.remove(selectedTypes.indexOf(-1));
						txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

					}
				} else {
					// Tick "All" if all sizes are selected
					selectedTypes.add((Integer) v.getTag());
					// Once the new id completes the full id list, "All" is ticked too; e.g. with
					// ids [3,7] and 3 ticked, tapping 7 adds 7 and then -1.
					if (selectedTypes
							.containsAll(listIdsAllBrandTypes)) {

						selectedTypes.add(-1);
						txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
					} 
				}
				mAdapter.notifyDataSetChanged();
				// Returning false leaves the default group click handling to the list.
				return false;
			}
		});

		
		
	}
	/***
	 * Store the selected size ids in preferences separated by comma
	 */
	private void storeSelectedTypes() {
		Log.i("storeSelectedTypes()", selectedTypes.toString());
		// With "All" ticked, -1 is dropped before the ids are joined, and both the name string and
		// shoes_id are stored as "All"; if -1 was the only entry, nothing is written.
		if (selectedTypes.contains(-1)) {
			selectedTypes.remove(selectedTypes.indexOf(-1));

			if (selectedTypes.size() > 0) {
				// Joins ids in tap order, e.g. [3,7] gives "3,7"; the else branch joins the same
				// way.
				String str = "";
				for (int j = 0; j < selectedTypes.size(); j++) {
					if (j == 0) {
						str = str + selectedTypes.get(0);
					} else {
						str = str + "," + selectedTypes.get(j);
					}
				}

				JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home",MODE_PRIVATE)
						.putString("deal_popular_types_size_home", str)
						.putString("deal_popular_sub_types_size_home", "All")
						.putString("shoes_id", "All")
						.commit();

			}
		} else {

			/** Map of size id to size name*/
			HashMap<Integer, String> map = getIdBrandMapping();
			/** Names of the selected sizes, sorted for display */
			ArrayList<String> list = new ArrayList<String>();

			if (selectedTypes.size() > 0) {
				String str = "";
				for (int j = 0; j < selectedTypes.size(); j++) {
					if (j == 0) {
						str = str + selectedTypes.get(0);
					} else {
						str = str + "," + selectedTypes.get(j);
					}
					// The name comes from the currently loaded list.
					list.add(map.get(selectedTypes.get(j)));
				}
				// Sorted case-insensitively so the stored names read alphabetically, e.g. "m, S,
				// xl", while the id string keeps tap order.
				Collections.sort(list, new Comparator<String>() {
					public int compare(String str1, String str2) {
						return str1.compareToIgnoreCase(str2);
					}
				});
				JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home",MODE_PRIVATE)
						.putString("deal_popular_types_size_home", str)
						.putString("shoes_id", selectedTypes.toString())
						.putString("deal_popular_sub_types_size_home",
								list.toString().replace("[", "").replace("]", ""))
						.commit();

			} else {
				// Empty all values if no size is selected
				JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home",MODE_PRIVATE)
						.putString("deal_popular_types_size_home", "")
						.putString("shoes_id","")
						.putString("deal_popular_sub_types_size_home", "")
						.commit();
			}
		}

	}

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> getIdBrandMapping() {
		// Maps each loaded id to its size text; a repeated id keeps the last name.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (int i = 0; i < listBrandTypes.size(); i++) {
			map.put(listBrandTypes.get(i).id,listBrandTypes.get(i).size);
		}
		return map;
	}


	/**
	 * One group row per loaded size and no children; rows read listBrandTypes and selectedTypes
	 * straight from the activity.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return listBrandTypes.size(); 
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// No children, so groups have nothing to expand and each row acts as a tick row.
			return 0; 
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Rows reuse the same layout as the "All" header.
				convertView = inf.inflate(R.layout.resize_item_refine_option, parent, false);	
			}
			
			// The shared txtRefineOption field is overwritten for each row drawn, so it points at
			// the latest row.
			txtRefineOption=(TextView)convertView.findViewById(R.id.txtRefineOption);
			txtRefineOption.setText(listBrandTypes.get(groupPosition).size);
			final int mId=listBrandTypes.get(groupPosition).id;
			if(selectedTypes.contains(mId)){
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
			}else{
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
			// The id is stored as the row's tag for the group click listener.
			convertView.setTag(mId);
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
