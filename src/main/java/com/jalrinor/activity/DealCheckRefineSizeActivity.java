/*
 * Shows a size-picker screen for the deal-check refine filter. onCreate requests the size list,
 * and apiResponse parses the reply into listBrandTypes before getAllBrandIds fills the list,
 * restores earlier choices from the "deal_check_refine_home" preferences and wires the click
 * handlers. The ticked sizes live in selectedTypes as ids, with -1 standing for the "All" header
 * row; the header and row handlers add or drop -1 as rows are toggled. On leaving, onBackPressed
 * writes the choice back through storeSelectedTypes, or blanks it when nothing is ticked, and a
 * rightward swipe on the list leaves the same way.
 */
package com.jalrinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences.Editor;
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

public class DealCheckRefineSizeActivity extends BaseSherlockFragmentActivity implements IBaseApiResponse {

	private static final String TAG = DealCheckRefineSizeActivity.class.getName();
	/**
	 * Static, so it is shared by every instance; onCreate replaces it with an empty list, and it
	 * is filled only from a successful API reply, which the adapter then reads directly.
	 */
	public static ArrayList<ItemSize> listBrandTypes;
	/**
	 * Ids of ticked sizes, plus -1 when "All" is ticked; as a list of Integer, removal must pass
	 * an Integer object or an index found with indexOf, never a bare int id.
	 */
	ArrayList<Integer> selectedTypes = new ArrayList<Integer>();

	//Auto Size View start
	ExpandableListView listViewRefineOptions;
	TextView txtRefineOption;
	TextView txtHeaderRefineOption;
	ExpandableAdapter mAdapter;
	/**
	 * Ids of every loaded size, used to drop stale restored ids and to detect when every row is
	 * ticked.
	 */
	ArrayList<Integer> listIdsAllBrandTypes;
	//Auto Size View end
	
	final ArrayList<ItemSize> tempListBrandTypes = new ArrayList<ItemSize>();
	
	//ADMOB Banner
	AdView adView;
	RelativeLayout adRL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refine_size);
		
		//ADMOB Banner
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adRL = (RelativeLayout) findViewById(R.id.adRL);
		
		getSupportActionBar().setTitle(getString(R.string.size));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		listBrandTypes = new ArrayList<ItemSize>();

		//Auto Size View Start
		listViewRefineOptions = (ExpandableListView) findViewById(R.id.listViewRefineOptions);
		//Auto Size View end

		startApiCall("get", "Loading...", "", this, Constants.DEAL_SIZE_API_CODE, "/api/v1/get/sizes");
		
		// Only one fling gesture acts: vertical travel over 250 px is ignored, and a rightward
		// move of more than 120 px at over 200 px/s goes back, e.g. x from 100 to 300 at 500 px/s
		// gives 200 > 120, so onBackPressed runs; a matching leftward fling does nothing.
		final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event keeps the detector receiving the rest of the
				// gesture, which onFling needs.
				return true;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				AppLog.e(TAG, "===onDoubleTap===");
				return super.onDoubleTap(e);
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
				try {
					if (Math.abs(e1.getY() - e2.getY()) > 250)
						return false;
					if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
						AppLog.i(TAG, "==UNLIKE==");
						onBackPressed();
					}
				}catch (Exception e) {}
				// The fling is reported as handled even when neither direction matched.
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

	/**
	 * Saves only when something is ticked and sizes were loaded; otherwise the three stored
	 * strings are blanked, so a later visit restores nothing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(selectedTypes.size() > 0 && listBrandTypes.size() > 0) {
			Editor prefEditor = JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", 0);
			prefEditor.putBoolean("deal_check_is_refine_home", true).commit();
			storeSelectedTypes();
		} else {
			Editor prefEditor = JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", 0);
			prefEditor.putString("deal_check_types_size_home", "")
			.putString("deal_check_shoes_id", "")
			.putString("deal_check_sub_types_size_home", "").commit();
		}
		finish();
		// Slides the screen out to the right after it closes.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isActionSuccess = false;
		// The home arrow enabled in onCreate goes through onBackPressed, so it saves the selection
		// the same way.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			isActionSuccess = true;
		} else {
			isActionSuccess = super.onOptionsItemSelected(item);
		}
		return isActionSuccess;
	}

	/**
	 * requestCode is not checked; any reply is read as a size list, and the "success" value must
	 * read as "true" for any sizes to be taken.
	 */
	@Override
	public void apiResponse(String response, int requestCode) {
		final JSONTokener tokener = new JSONTokener(response);
		JSONObject finalResult;
		try {
			finalResult = new JSONObject(tokener);
			if(finalResult.has("success")){
				if(finalResult.getString("success").equals("true")) {
					JSONArray arrTypes = finalResult.getJSONArray("sizes");
					tempListBrandTypes.clear();

					for (int i = 0; i < arrTypes.length(); i++) {
						// Each entry needs an int "id" and a string "name"; a missing field
						// throws, ending the loop, and entries parsed before it stay in the
						// buffer.
						tempListBrandTypes.add(new ItemSize(arrTypes.getJSONObject(i).getInt("id"), arrTypes.getJSONObject(i).getString("name")));
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			// The parse buffer is copied only when it holds entries, so an empty or failed reply
			// keeps the previous list, while getAllBrandIds runs either way.
			if(tempListBrandTypes.size() > 0) {
				listBrandTypes.clear();
				listBrandTypes.addAll(tempListBrandTypes);
			}
			// Any exception while building the list, including a non-numeric saved id, is
			// swallowed here.
			getAllBrandIds();
		} catch (Exception e) {}
	}

	/**
	 * Timeouts and errors do nothing, so the list keeps whatever it already held.
	 */
	@Override
	public void requestTimeout(int requestCode) {
	}

	@Override
	public void apiResponseError(int intErrorCode, int requestCode) {
	}

	/**
	 * Used to Store IDs of all types(Brands)
	 * Used for the "All" option i.e tick of All if all options are selected
	 **/
	private void getAllBrandIds() {
		listIdsAllBrandTypes = new ArrayList<Integer>();
		for (int i = 0; i < listBrandTypes.size(); i++) {
			listIdsAllBrandTypes.add(listBrandTypes.get(i).id);
		}

		//Auto-Size View Start
		listViewRefineOptions = (ExpandableListView) findViewById(R.id.listViewRefineOptions);
		mAdapter = new ExpandableAdapter();
		// Confines the group indicator to the first 35 px of each row.
		listViewRefineOptions.setIndicatorBounds(0, 35);

		LayoutInflater inflater = getLayoutInflater();
		final ViewGroup header = (ViewGroup) inflater.inflate(R.layout.resize_item_refine_option,listViewRefineOptions, false);
		// The header reuses the row layout but is added as non-selectable, so its clicks come from
		// its own text-view listener rather than the group click handler.
		listViewRefineOptions.addHeaderView(header, null, false);
		
		if(listBrandTypes.size() > 0) listViewRefineOptions.setAdapter(mAdapter);

		//Set Previously selected options
		String prefSelectedTypes = JalriNorApplication.getSharedPreference("deal_check_refine_home", 0).getString("deal_check_types_size_home", "");
		if (prefSelectedTypes.equals(""))
			selectedTypes.clear();
		else {
			// Saved ids are a comma string: "3,7" splits into "3" and "7", and each one that is
			// still listed is added to selectedTypes.
			String[] fetchArray = prefSelectedTypes.split(",");
			for (int i = 0; i < fetchArray.length; i++) {
				// An id that the server no longer lists is dropped.
				if (listIdsAllBrandTypes.contains(Integer.valueOf(fetchArray[i])))
					selectedTypes.add(Integer.parseInt(fetchArray[i]));
			}
		}
		
		txtHeaderRefineOption = (TextView) header.findViewById(R.id.txtRefineOption);
		ImageView imgArrow = (ImageView) header.findViewById(R.id.imgGroupIndicator);
		imgArrow.setVisibility(View.INVISIBLE);
		
		txtHeaderRefineOption.setText("All");
		String strSubTypes = JalriNorApplication.getSharedPreference("deal_check_refine_home", 0).getString("deal_check_sub_types_size_home", "");
		// The "All" label restores -1 and the tick; the individual ids were already restored
		// above.
		if(strSubTypes.equals("All")) {
			selectedTypes.add(-1);
			txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
		}
		txtHeaderRefineOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles "All": if it is ticked, everything is cleared; otherwise with sizes 3
				// and 7 the list becomes [-1, 3, 7].
				if (selectedTypes.contains(-1)) {
					selectedTypes.clear();
					txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					selectedTypes.clear();
					selectedTypes.add(-1);
					txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
					for (int i = 0; i < listBrandTypes.size(); i++) {
						selectedTypes.add(listBrandTypes.get(i).id);
					}
				}
				// Rebinds the rows so each tick follows selectedTypes.
				mAdapter.notifyDataSetChanged();
			}
		});

		listViewRefineOptions.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The row tag holds the size id set in getGroupView. Example with sizes 3 and 7:
				// from [3], clicking 7 gives [3, 7], which contains all ids, so -1 is appended;
				// clicking 3 then removes 3 and -1.
				if (selectedTypes.contains((Integer)v.getTag())) {
					selectedTypes.remove((Integer)v.getTag());
					if (selectedTypes.contains(-1)) {
						selectedTypes.remove(selectedTypes.indexOf(-1));
						txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				} else {
					selectedTypes.add((Integer)v.getTag());
					if(selectedTypes.containsAll(listIdsAllBrandTypes)) {
						selectedTypes.add(-1);
						txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);						
					}
				}
				mAdapter.notifyDataSetChanged();
				// Returning false leaves the click to the list's default handling; with no
				// children, nothing expands.
				return false;
			}
		});
		//Auto-Size View End
	}

	/**
	 * Checks the selected options, including whether "All" is selected, and stores them in shared preferences
	 */
	private void storeSelectedTypes() {
		// With "All" ticked, -1 is removed from selectedTypes itself and the remaining ids are
		// joined, e.g. [-1, 3, 7] stores "3,7" with both labels "All"; if only -1 was present,
		// nothing is written.
		Log.i("storeSelectedTypes()",selectedTypes.toString());
		if(selectedTypes.contains(-1)) {//Check if "All" is selected
			selectedTypes.remove(selectedTypes.indexOf(-1));
			if(selectedTypes.size() > 0) {
				String selectedTypesIds = "";
				for (int i = 0; i < selectedTypes.size(); i++) {
					if(i == 0) selectedTypesIds += selectedTypes.get(0);
					else selectedTypesIds += ","+selectedTypes.get(i);
				}
				Editor prefEditor = JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", 0);
				prefEditor.putString("deal_check_types_size_home", selectedTypesIds)
				.putString("deal_check_shoes_id", "All")
				.putString("deal_check_sub_types_size_home", "All").commit();
				return;
			}
		} else {
			// Ids are joined in click order while names are sorted ignoring case: [7, 3] with 7 as
			// "M" and 3 as "L" stores "7,3", "[7, 3]" and "L, M".
			HashMap<Integer, String> mapIdBrandMapping = getIdBrandMapping();
			ArrayList<String> strArrBrandnamesSlctd = new ArrayList<String>(); 
			if (selectedTypes.size() > 0) {
				String selectedTypesIds = "";
				for (int i = 0; i < selectedTypes.size(); i++) {
					if(i == 0) selectedTypesIds += selectedTypes.get(0);
					else selectedTypesIds += ","+selectedTypes.get(i);
					// Every selected id is among the loaded sizes, so each has a name.
					strArrBrandnamesSlctd.add(mapIdBrandMapping.get(selectedTypes.get(i)));
				}
				Collections.sort(strArrBrandnamesSlctd, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						return lhs.compareToIgnoreCase(rhs);
					}
				});

				Editor prefEditor = JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", 0);
				prefEditor.putString("deal_check_types_size_home", selectedTypesIds)
				.putString("deal_check_shoes_id", selectedTypes.toString())
				.putString("deal_check_sub_types_size_home", strArrBrandnamesSlctd.toString().replace("[", "").replace("]", "")).commit();
				return;
			}
			Editor prefEditor = JalriNorApplication.getSharedPreferenceEditor("deal_check_refine_home", 0);
			prefEditor.putString("deal_check_types_size_home", "")
			.putString("deal_check_shoes_id", "")
			.putString("deal_check_sub_types_size_home", "").commit();
		}
	}

	/**
	 * Maps each size id {key} to its name {value}
	 * @return map of id to name
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String>getIdBrandMapping() {
		// Built fresh from listBrandTypes; a repeated id keeps the later name.
		HashMap<Integer, String> mappedIdWithBrand = new HashMap<Integer, String>();
		for (int i = 0; i < listBrandTypes.size(); i++) {
			mappedIdWithBrand.put(listBrandTypes.get(i).id, listBrandTypes.get(i).size);
		}
		return mappedIdWithBrand;
	}

	/**
	 * AutoSize Expandlable List Starts
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		/**
		 * Sizes are shown as childless groups, so child lookups return placeholders and
		 * getChildrenCount returns 0.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}
		
		@Override
		public int getGroupCount() {
			// One group per loaded size, read from the shared static list at draw time.
			return listBrandTypes.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Recycled row views are rebound each time; the tick follows selectedTypes, and the tag is
		 * reset to this row's id so the group click handler never sees a previous row's id.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) DealCheckRefineSizeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.resize_item_refine_option, parent, false);
			}
			txtRefineOption = (TextView) convertView.findViewById(R.id.txtRefineOption);
			txtRefineOption.setText(listBrandTypes.get(groupPosition).size);

			int mId = listBrandTypes.get(groupPosition).id;
			if (selectedTypes.contains(mId)) {
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
			} else {
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			convertView.setTag(mId);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Stable ids would be meaningless here because getGroupId returns 0 for every group.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	/**
	 * AutoSize Expandlable List Ends
	 */

}
