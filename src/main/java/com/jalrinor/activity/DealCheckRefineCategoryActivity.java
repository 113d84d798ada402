/*
 * Lets the user pick deal categories from a two-level list fetched from the server, and saves the
 * choice to shared preferences when the screen closes. onCreate lays out the screen and starts the
 * category request. apiResponse parses the reply into listBrandTypes, and getAllBrandIds then
 * builds the adapter, adds an "All" header row and restores the last saved selection. The click
 * listeners, the header handler and the adapter all share selectedTypes, a list of chosen parent
 * and child ids in which -1 marks that every id is chosen. onBackPressed, also reached from the
 * home button and a rightward swipe, writes that list out through storeSelectedTypes.
 */
package com.jalrinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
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
import com.jalrinor.pojo.ItemBrands;
import com.jalrinor.pojo.ItemSubBrand;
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

public class DealCheckRefineCategoryActivity extends BaseSherlockFragmentActivity implements
		IBaseApiResponse{

	private static final String TAG = DealCheckRefineCategoryActivity.class
			.getName();
	AdView adView;
	ExpandableListView listViewRefineOptions;
	/**
	 * Ids of ticked rows, parents and children mixed, plus -1 when every id is ticked. The adapter
	 * draws ticks by checking membership here, and removals that pass an Integer remove by value,
	 * not by index.
	 */
	ArrayList<Integer> selectedTypes = new ArrayList<Integer>();
	/**
	 * Static, so it is shared by every instance of this screen; initWidgets replaces it with a
	 * fresh empty list and apiResponse fills it.
	 */
	public static ArrayList<ItemBrands> listBrandTypes;
	ExpandableAdapter mAdapter;
	TextView txtHeaderRefineOption;
	/**
	 * Flat list of every parent and child id, built in getAllBrandIds and null until then; the
	 * listeners compare selectedTypes against it to decide when -1 is added.
	 */
	ArrayList<Integer> listIdsAllBrandTypes;
	RelativeLayout adRL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SetActionBar
		getSupportActionBar().setTitle(getString(R.string.category));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFFFFF")));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The layout must be set before initWidgets, because findViewById searches it.
		setContentView(R.layout.activity_refine_category);

		initWidgets();

		// Child rows carry their id as the tag set in getChildView. Deselecting a child also drops
		// its parent id and -1, since neither the whole group nor everything is chosen any longer.
		// Selecting one adds the parent once all its children are chosen, and -1 once every id is.
		// Example: group 10 with children 11 and 12 and selection [11]; tapping 12 gives [11, 12],
		// which contains all of [11, 12], so 10 is appended, giving [11, 12, 10].
		listViewRefineOptions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (selectedTypes.contains((Integer) v.getTag())) {
					selectedTypes.remove((Integer) v.getTag());
					if (selectedTypes.contains(listBrandTypes.get(groupPosition).id)) {
						// indexOf returns an int, so this call removes by position; the contains
						// check above ensures the index is never -1.
						selectedTypes.remove(selectedTypes
								.indexOf(listBrandTypes.get(groupPosition).id));
					}
					if (selectedTypes.contains(-1)) {
						selectedTypes.remove(selectedTypes
								.indexOf(-1));
						txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, 0, 0);
					}
				} else {
					selectedTypes.add((Integer) v.getTag());

					ArrayList<ItemSubBrand> list = listBrandTypes.get(
							groupPosition).listSubTypes;
					ArrayList<Integer> subTypeIds = new ArrayList<Integer>();
					
					for(int i=0; i<list.size();i++){
						subTypeIds.add(list.get(i).id);
					}
					
					if (selectedTypes.containsAll(subTypeIds)) {
						selectedTypes.add(listBrandTypes.get(groupPosition).id);
					}
					if (selectedTypes.containsAll(listIdsAllBrandTypes)) {
						selectedTypes.add(-1);
						txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.ic_tick, 0);
					}
				}
				// Redraws so getGroupView and getChildView re-read selectedTypes and move the
				// ticks.
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});
		// Group rows carry the parent id as their tag. A group without children toggles only
		// itself; a group with children toggles itself together with all its children. In both
		// cases -1 and the header tick follow whether every id is now chosen.
		listViewRefineOptions.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				if (listBrandTypes.get(groupPosition).listSubTypes.size() <= 0) {
					if (selectedTypes.contains((Integer) v.getTag())) {
						selectedTypes.remove((Integer) v.getTag());
						if (selectedTypes.contains(-1)) {
							selectedTypes.remove(selectedTypes
									.indexOf(-1));
							txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, 0, 0);
						}
					} else {
						selectedTypes.add((Integer) v.getTag());
						if (selectedTypes.containsAll(listIdsAllBrandTypes)) {
							selectedTypes.add(-1);
							txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, R.drawable.ic_tick, 0);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {

					if (selectedTypes.contains((Integer) v.getTag())) {
						selectedTypes.remove((Integer) v.getTag());
						ArrayList<ItemSubBrand> listSubTypes = listBrandTypes
								.get(groupPosition).listSubTypes;
						for (int i = 0; i < listSubTypes.size(); i++) {
							// Only children still present are removed, so indexOf here never
							// returns -1.
							if (selectedTypes.contains(listSubTypes.get(i).id)) {
								selectedTypes
										.remove(selectedTypes
												.indexOf(listSubTypes.get(i).id));
							}
						}

						if (selectedTypes
								.contains(-1)) {
							selectedTypes.remove(selectedTypes
									.indexOf(-1));
							txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, 0, 0);
						}
					} else {
						selectedTypes.add((Integer) v.getTag());
						ArrayList<ItemSubBrand> listSubTypes = listBrandTypes
								.get(groupPosition).listSubTypes;
						for (int i = 0; i < listSubTypes.size(); i++) {
							// Children already chosen are skipped, so no id is added twice.
							if (!selectedTypes.contains(listSubTypes.get(i).id)) {
								selectedTypes.add(listSubTypes.get(i).id);
							}
						}
						if (selectedTypes.containsAll(listIdsAllBrandTypes)) {
							selectedTypes.add(-1);
							txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, R.drawable.ic_tick, 0);
						}
					}
					mAdapter.notifyDataSetChanged();

				}

				// Returning false leaves the click unconsumed, so the ExpandableListView still
				// runs its own expand or collapse handling.
				return false;
			}
		});

		// Turns a horizontal swipe over the list into a back press.
		GestureDetector gesture = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true from onDown is what makes GestureDetector go on to report
						// later events such as the fling.
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						AppLog.e(TAG, "===onDoubleTap===");
						return super.onDoubleTap(e);
					}
					
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							final float velocityX, final float velocityY) {
						try {
							// Motions with more than 250 px of vertical travel are treated as
							// scrolling, not as swipes.
							if (Math.abs(e1.getY() - e2.getY()) > 250) {
								return false;
							}

							// A swipe needs over 120 px of horizontal travel and a horizontal
							// speed above 200 px per second; a left-to-right swipe meeting both
							// closes the screen through onBackPressed.
							if (((e1.getX() - e2.getX()) > 120)
									&& (Math.abs(velocityX) > 200)) {

							} else if (((e2.getX() - e1.getX()) > 120)
									&& (Math.abs(velocityX) > 200)) {
								AppLog.i(TAG, "==UNLIKE==");
								onBackPressed();
							}
						} catch (Exception e) {
						}
						// Any exception inside the check is caught and ignored, and the fling is
						// still reported as handled.
						return true;
					}
				});
		// Touches on the list go to the detector, and its result becomes this listener's return
		// value.
		listViewRefineOptions.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gesture.onTouchEvent(motionEvent);
			}
		});

	}

	
	/**
	 * initializing widgets here (Button, EditText, TextView etc.)
	 */
	private void initWidgets() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adRL = (RelativeLayout) findViewById(R.id.adRL);
		// Because the field is static, a new empty list is created here so each instance starts
		// with no categories.
		listBrandTypes = new ArrayList<ItemBrands>();
		// Starts the category request; the list view is filled later, in getAllBrandIds, after
		// apiResponse has parsed the reply.
		GetList();
		listViewRefineOptions = (ExpandableListView) findViewById(R.id.listViewRefineOptions);
	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A selection is kept only when something is ticked and categories were loaded. Otherwise
		// the three stored strings are blanked, and getAllBrandIds then restores nothing on the
		// next visit.
		if (selectedTypes.size() > 0 && listBrandTypes.size() > 0) {
			SharedPreferences.Editor editor = JalriNorApplication
					.getSharedPreferenceEditor("deal_check_refine_home",
							Context.MODE_PRIVATE);
			editor.putBoolean("deal_check_is_refine_home",
					true).commit();
			storeSelectedTypes();
		} else {
			SharedPreferences.Editor editor = JalriNorApplication
					.getSharedPreferenceEditor("deal_check_refine_home",
							Context.MODE_PRIVATE);
			editor.putString("deal_check_types_home", "")
					.putString("deal_check_category_id", "")
					.putString("deal_check_sub_types_home", "")
					.commit();
		}
		// Closes the screen with a slide-to-the-right transition.
		finish();
		overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
	}

	/**
	 * Writes three strings to the same preference file: the comma-joined ids, a category value and
	 * a sub-type value. With -1 present, both of the latter become "All", the text getAllBrandIds
	 * checks to restore the header tick. Example: [-1, 3, 4] is stored as "3,4", "All", "All".
	 */
	private void storeSelectedTypes() {
		
		Log.i("storeSelectedTypes()", selectedTypes.toString());
		// -1 is removed from selectedTypes itself before joining, so the sentinel never reaches
		// the saved id string.
		if (selectedTypes.contains(-1)) {
			selectedTypes.remove(selectedTypes
					.indexOf(-1));
			// If -1 was the only entry, nothing is written and the earlier stored values remain.
			if (selectedTypes.size() > 0) {
				String typesString = "";
				for (int i = 0; i < selectedTypes.size(); i++) {
					if (i == 0) {
						typesString += selectedTypes.get(0);
					} else {
						typesString += "," + selectedTypes.get(i);
					}
				}

				SharedPreferences.Editor editor = JalriNorApplication
						.getSharedPreferenceEditor("deal_check_refine_home",
								Context.MODE_PRIVATE);
				editor.putString("deal_check_types_home", typesString)
						.putString("deal_check_category_id", "All")
						.putString("deal_check_sub_types_home", "All")
						.commit();
			}
		} else {
			// Example: selection [5, 2] named "beta" and "Alpha" stores "5,2", then "[5, 2]" as
			// the category value, then "Alpha, beta", which is the names sorted without regard to
			// case with the list brackets stripped. The ids keep selection order; only the names
			// are sorted.
			HashMap<Integer, String> map = getIdBrandMapping();
			ArrayList<String> list = new ArrayList<String>();
			if (selectedTypes.size() > 0) {
				String typesString = "";
				for (int i = 0; i < selectedTypes.size(); i++) {
					if (i == 0) {
						typesString += selectedTypes.get(0);
					} else {
						typesString += "," + selectedTypes.get(i);
					}
					// Looks up names in the map of every loaded parent and child.
					list.add(map.get(selectedTypes.get(i)));
				}
				
				Collections.sort(list, new Comparator<String>() {
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}
				});

				SharedPreferences.Editor editor = JalriNorApplication
						.getSharedPreferenceEditor("deal_check_refine_home",
								Context.MODE_PRIVATE);
				editor.putString("deal_check_types_home", typesString)
						.putString("deal_check_category_id",
								selectedTypes.toString())
						.putString("deal_check_sub_types_home",
								list.toString().replace("[", "").replace("]", ""))
						.commit();
			} else {
				SharedPreferences.Editor editor = JalriNorApplication
						.getSharedPreferenceEditor("deal_check_refine_home",
								Context.MODE_PRIVATE);
				editor.putString("deal_check_types_home", "")
				.putString("deal_check_category_id", "")
				.putString("deal_check_sub_types_home", "")
				.commit();
			}
		}
		
	}

	/**
	 * Runs after each parse in apiResponse. It collects every id, builds the adapter and header
	 * row, restores the saved selection, wires the header's select-all toggle and expands groups
	 * that have children.
	 */
	private void getAllBrandIds() {

		// Each parent is followed by its own children, in the order the server sent them.
		listIdsAllBrandTypes = new ArrayList<Integer>();
		for (int i = 0; i < listBrandTypes.size(); i++) {
			listIdsAllBrandTypes.add(listBrandTypes.get(i).id);
			if (listBrandTypes.get(i).listSubTypes.size() > 0) {
				for (int j = 0; j < listBrandTypes.get(i).listSubTypes.size(); j++) {
					ItemSubBrand item = listBrandTypes.get(i).listSubTypes
							.get(j);
					listIdsAllBrandTypes.add(item.id);
				}
			}
		}
		
		listViewRefineOptions = (ExpandableListView) findViewById(R.id.listViewRefineOptions);
		mAdapter = new ExpandableAdapter();
		// Places the list's built-in group indicator between 0 and 35 px from the left edge.
		listViewRefineOptions.setIndicatorBounds(0, 35);

		
		
		LayoutInflater inflater = getLayoutInflater();
		// The header reuses the row layout, so it looks like a group row. It is added as not
		// selectable, which is why the select-all action is a click listener on its text view
		// below.
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.item_category_option, listViewRefineOptions,
		  false);
		listViewRefineOptions.addHeaderView(header, null, false);
		
		
		// The adapter is attached only once categories exist, and selectedTypes is emptied before
		// the saved ids are merged back in.
		if (listBrandTypes.size() > 0) {
			selectedTypes.clear();
			listViewRefineOptions.setAdapter(mAdapter);
		}
		
		
		SharedPreferences preference = JalriNorApplication
				.getSharedPreference("deal_check_refine_home", Context.MODE_PRIVATE);
		// Saved ids are the comma-joined string written by storeSelectedTypes.
		String prefSelectedTypes = preference.getString("deal_check_types_home", "");
		if (prefSelectedTypes.equals("")) {
			selectedTypes.clear();
		} else {
			// Example: a saved "3,4,99" where 99 is no longer listed restores [3, 4].
			String[] fetchArray = prefSelectedTypes.split(",");

			for (int i = 0; i < fetchArray.length; i++) {
				// Each saved part must be an integer. Any other text makes parseInt throw, and
				// apiResponse silently catches it.
				// An id that the server no longer lists is dropped.
				if (listIdsAllBrandTypes.contains(Integer.valueOf(fetchArray[i])))
					selectedTypes.add(Integer.parseInt(fetchArray[i]));
			}
		}
		
		txtHeaderRefineOption = ((TextView)header.findViewById(R.id.txtRefineOption));
		ImageView imgGroupIndicator = ((ImageView) header.findViewById(R.id.imgGroupIndicator));
		imgGroupIndicator.setVisibility(View.INVISIBLE);
		txtHeaderRefineOption.setText("All");
		
		
		// "All" is the value storeSelectedTypes writes when -1 was in the selection; adding -1
		// back here restores the header tick.
		String subCatTypes = preference.getString("deal_check_sub_types_home", "");
		if (subCatTypes.equals("All")) {
			 selectedTypes.add(-1);
			txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.ic_tick, 0);
		}
		
		
		// A header tap toggles everything. If -1 is present, the selection is emptied. Otherwise
		// it is rebuilt as -1, then each group's child ids followed by the group id, so afterwards
		// it contains all of listIdsAllBrandTypes.
		txtHeaderRefineOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(selectedTypes.contains(-1)){
					
					selectedTypes.clear();
					txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					
				}else{
					
					selectedTypes.clear();
					selectedTypes.add(-1);
					txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.ic_tick, 0);
					
					for (int i = 0; i < listBrandTypes.size(); i++) {
						
						if (listBrandTypes.get(i).listSubTypes.size() > 0) {
							for (int j = 0; j < listBrandTypes.get(i).listSubTypes.size(); j++) {
								selectedTypes.add(listBrandTypes.get(i).listSubTypes
										.get(j).id);
							}
							selectedTypes.add(listBrandTypes.get(i).id);
						}else{
							selectedTypes.add(listBrandTypes.get(i).id);
						}
					}
					
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// Groups with children start expanded; getGroupView also expands such groups each time it
		// binds their row.
		for (int i = 0; i < listBrandTypes.size(); i++) {
			if (listBrandTypes.get(i).listSubTypes.size() > 0) {
				listViewRefineOptions.expandGroup(i);
			}
		}
		
			}

	/**
	 * Requests the category list from the categories endpoint and passes this activity as the
	 * handler, so the reply comes back through apiResponse.
	 */
	@SuppressLint("SimpleDateFormat")
	private void GetList() {
			startApiCall("get",
					"Loading...", "", this, Constants.DEAL_CATEGORY_API_CODE,
					"/api/v1/get/categories");
		}

	/**********
	 * For adding the sub brand to its parent brand (ArrayList<ItemBrands>)
	 * 
	 * @param item
	 * @param jObj
	 */
	public void enterValue(ArrayList<ItemBrands> item, JSONObject jObj) {

		// A missing or non-integer parent field leaves id at 0 after the stack trace is printed.
		int id = 0; // Here we got the parent id
		try {
			id = jObj.getInt("parent");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the top-level entries built so far are searched. A child whose parent comes later
		// in the array, or whose parent is itself a child, is added nowhere.
		for (int i = 0, n = item.size(); i < n; i++) // For accessing all the
														// items in Arraylist
		{
			if (item.get(i).id == id) { // Condn check for parent id
				ArrayList<ItemSubBrand> temp = item.get(i).listSubTypes;
				try {
					temp.add(new ItemSubBrand(jObj.getInt("id"),
							jObj.getString("name")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The entry is replaced by a new ItemBrands with the same id and name and the list
				// just extended.
				item.set(i, new ItemBrands(item.get(i).id,
						item.get(i).brand_name, temp));
				// Only the first group with a matching id receives the child.
				break;
			}
		}
	}
	
	
	/**
	 * Maps every loaded parent and child id to its display name. If an id repeats, the entry put
	 * last wins, so a child's name replaces that of a parent with the same id.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> getIdBrandMapping() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (int i = 0; i < listBrandTypes.size(); i++) {
			map.put(listBrandTypes.get(i).id, listBrandTypes.get(i).brand_name);
			if (listBrandTypes.get(i).listSubTypes.size() > 0) {
				for (int j = 0; j < listBrandTypes.get(i).listSubTypes.size(); j++) {
					ItemSubBrand item = listBrandTypes.get(i).listSubTypes
							.get(j);
					map.put(item.id, item.brand_name);
				}
			}
		}
		return map;
	}
	
	/**
	 * True only when an active network exists and reports itself both connected and available;
	 * each check calls getActiveNetworkInfo again.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected() && cm
				.getActiveNetworkInfo().isAvailable());
	}

	

	/**
	 * Builds the categories into a temporary list and copies them into listBrandTypes only when at
	 * least one entry was parsed, so an empty or unsuccessful reply keeps the previous contents.
	 * Entries with parent 0 become groups, and any other parent value is attached through
	 * enterValue. A JSONException anywhere in parsing skips getAllBrandIds entirely.
	 */
	@Override
	public void apiResponse(String response, int requestCode) {
		ArrayList<ItemBrands> tempListBrandTypes = new ArrayList<ItemBrands>();

		JSONTokener tokener = new JSONTokener(response);
		try {
			JSONObject finalResult = new JSONObject(tokener);
		
			 if(finalResult.has("success")){
				// The success field is compared as the text "true"; any other value leaves the
				// temporary list empty.
				if (finalResult.getString("success").equals("true")) {

					JSONArray arrTypes = finalResult
							.getJSONArray("categories");
					tempListBrandTypes.clear();

					for (int i = 0; i < arrTypes.length(); i++) {
						ArrayList<ItemSubBrand> list = new ArrayList<ItemSubBrand>();
						int parentId = arrTypes.getJSONObject(i).getInt(
								"parent");
						if (parentId != 0) {
							enterValue(tempListBrandTypes,
									arrTypes.getJSONObject(i));
						} else {
							tempListBrandTypes.add(new ItemBrands(arrTypes
									.getJSONObject(i).getInt("id"), arrTypes
									.getJSONObject(i).getString("name"), list));
						}
					}

				}
			 }
			try {
				if (tempListBrandTypes.size() > 0) {
					listBrandTypes.clear();
					listBrandTypes.addAll(tempListBrandTypes);
				}
				// Runs even when nothing was parsed; with an empty list the adapter is not
				// attached.
				getAllBrandIds();
				
			} catch (Exception e) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads listBrandTypes and selectedTypes directly. getGroup and getChild return null and every
	 * id is 0, so the row tags carry the real ids to the click listeners.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		public int lastExpandedGroupPosition;

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_category_option,
						parent, false);
				// Extra left padding indents child rows under their group.
				convertView.setPadding(25, 5, 5, 5);

			}

			final TextView txtSubType = (TextView) convertView
					.findViewById(R.id.txtRefineOption);
			ImageView imgGroupIndicator = ((ImageView) convertView
					.findViewById(R.id.imgGroupIndicator));
			imgGroupIndicator.setVisibility(View.INVISIBLE);
			txtSubType.setText(listBrandTypes.get(groupPosition).listSubTypes
					.get(childPosition).brand_name);
			int mId = listBrandTypes.get(groupPosition).listSubTypes.get(
					childPosition).id;

			// Both the tick and its removal are set on every bind, since a recycled view may carry
			// the other state.
			if (selectedTypes.contains(mId)) {
				txtSubType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_tick, 0);
			} else {
				txtSubType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// The click listener reads this tag back as the id to toggle.
			convertView.setTag(Integer.valueOf(mId));

			return convertView;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_category_option,
						parent, false);
			}
			final ImageView imgGroupIndicator = (ImageView) convertView
					.findViewById(R.id.imgGroupIndicator);

			final TextView txtRefineOption = ((TextView) convertView
					.findViewById(R.id.txtRefineOption));
			txtRefineOption
					.setText(listBrandTypes.get(groupPosition).brand_name);

			
			final int mId = listBrandTypes.get(groupPosition).id;

			if (selectedTypes.contains(mId)) {
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_tick, 0);
			} else {
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
			}

			// Groups with children show the arrow and are expanded on each bind, so they stay open
			// after every data change.
			if (listBrandTypes.get(groupPosition).listSubTypes.size() > 0) {
				imgGroupIndicator.setVisibility(View.VISIBLE);
				listViewRefineOptions.expandGroup(groupPosition);
			} else {
				imgGroupIndicator.setVisibility(View.INVISIBLE);
			}

			imgGroupIndicator.setImageResource(R.drawable.ic_down);

			// The group click listener reads this tag back as the parent id.
			convertView.setTag(Integer.valueOf(mId));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listBrandTypes.get(groupPosition).listSubTypes.size();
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
		public int getGroupCount() {
			return listBrandTypes.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}
	}

	/**
	 * Timeouts and errors are not handled here; the list keeps whatever initWidgets or an earlier
	 * response left in it.
	 */
	@Override
	public void requestTimeout(int requestCode) {
		
	}

	@Override
	public void apiResponseError(int intErrorCode, int requestCode) {
		
	}

	/**
	 * The action bar home button goes through onBackPressed, so it saves the selection the same
	 * way the back key does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		}
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}
	
}
