/*
 * Shows a two-level category picker for the deal finder, loaded from the server, and saves the
 * picks to shared preferences when the screen is left. onCreate wires the click and swipe
 * listeners and calls initWidgets, which starts the categories request. apiResponse builds
 * listBrandTypes from the reply, then getAllBrandIds attaches the adapter and header row and
 * restores earlier picks. The listeners and the adapter all read and change selectedTypes, a list
 * of picked group and child ids in which -1 marks that every category is picked. onBackPressed
 * writes that list back through storeSelectedTypes.
 */
package com.jalrinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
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

/**
 * Passes itself to startApiCall as the listener, so the categories reply arrives in apiResponse.
 */
public class DealFinderRefineCategoryActivity extends
		BaseSherlockFragmentActivity implements IBaseApiResponse {

	private static final String TAG = DealFinderRefineCategoryActivity.class
			.getName();

	// Widgets
	ExpandableListView listViewRefineOptions;
	ExpandableAdapter mAdapter;
	/**
	 * Static, so the list is shared beyond this instance; initWidgets replaces it with a new empty
	 * list on each onCreate, and apiResponse fills it only when the reply parses to at least one
	 * category.
	 */
	public static ArrayList<ItemBrands> listBrandTypes;
	/**
	 * Ids of picked groups and children, plus -1 when the All header row is ticked; rows show a
	 * tick when their id is in this list.
	 */
	ArrayList<Integer> selectedTypes = new ArrayList<Integer>();
	/**
	 * Every group and child id from the latest reply, built in getAllBrandIds; it never holds -1,
	 * so containsAll against it tests whether every real category is picked.
	 */
	ArrayList<Integer> listIdsAllBrandTypes;
	AdView adView;
	RelativeLayout adRL;
	TextView txtHeaderRefineOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getString(R.string.category));
		getActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor(
								"#FFFFFF")));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_refine_category);

		// Must run before the listeners are set, because it is where listViewRefineOptions is
		// looked up.
		initWidgets();
		listViewRefineOptions
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						
						// v.getTag() holds the child's id, set in getChildView. Picking a child
						// also picks its group once every sibling is picked, and adds -1 once
						// every id is picked; e.g. for group 3 with children 10 and 11, picking 10
						// then 11 leaves [10, 11, 3].
						if (!selectedTypes.contains(v.getTag())) {
							selectedTypes.add((Integer) v.getTag());
							
							ArrayList<ItemSubBrand> list = listBrandTypes
									.get(groupPosition).listSubTypes;
							ArrayList<Integer> l = new ArrayList<Integer>();
							for (int i = 0; i < list.size(); i++) {
								l.add(list.get(i).id);
							}
							if (selectedTypes.containsAll(l))
								selectedTypes.add(listBrandTypes
										.get(groupPosition).id);

							if (selectedTypes
									.containsAll(listIdsAllBrandTypes)) {
								selectedTypes.add(-1);
								txtHeaderRefineOption
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												0,
												R.drawable.ic_tick,
												0);
							}

						} else {
							// getTag returns Object, so remove(Object) drops the id by value; the
							// later removals go through indexOf because an int argument would be
							// taken as a position. Unpicking a child always unpicks its group and
							// the All mark.
							selectedTypes.remove(v.getTag());
							if (selectedTypes.contains(listBrandTypes
									.get(groupPosition).id))
								selectedTypes
										.remove(selectedTypes
												.indexOf(listBrandTypes
														.get(groupPosition).id));
							if (selectedTypes.contains(-1)) {
								selectedTypes
										.remove(selectedTypes.indexOf(-1));
								txtHeaderRefineOption
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, 0, 0);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Returning false leaves the click to the list's default handling.
						return false;
					}
				});
		listViewRefineOptions
				.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// A group with children toggles itself together with every child; a group
						// without children toggles only its own id.
						if (listBrandTypes.get(groupPosition).listSubTypes
								.size() > 0) {
							if (selectedTypes.contains(v.getTag())) {
								// Remove
								selectedTypes.remove(v.getTag());
								// Remove All
								ArrayList<ItemSubBrand> listSubTypes = listBrandTypes
										.get(groupPosition).listSubTypes;
								for (int i = 0; i < listSubTypes.size(); i++) {
									if (selectedTypes
											.contains(listSubTypes.get(i).id)) {
										selectedTypes
												.remove(selectedTypes
														.indexOf(listSubTypes
																.get(i).id));
									}
								}
								if (selectedTypes.contains(-1)) {
									selectedTypes
											.remove(selectedTypes.indexOf(-1));
									txtHeaderRefineOption
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, 0, 0);
								}
							} else {
								// Add
								selectedTypes.add((Integer) v.getTag());
								// Add All
								ArrayList<ItemSubBrand> listSubTypes = listBrandTypes
										.get(groupPosition).listSubTypes;
								// Only children not yet present are added, so picking a group
								// whose children were partly picked adds no duplicate ids.
								for (int i = 0; i < listSubTypes.size(); i++) {
									if (!selectedTypes.contains(listSubTypes
											.get(i).id)) {
										selectedTypes.add(listSubTypes.get(i).id);
									}
								}
								if (selectedTypes
										.containsAll(listIdsAllBrandTypes)) {
									selectedTypes.add(-1);
									txtHeaderRefineOption
											.setCompoundDrawablesWithIntrinsicBounds(
													0,
													0,
													R.drawable.ic_tick,
													0);
								}
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// Group has no sub types
							if (selectedTypes.contains(v.getTag())) {
								selectedTypes.remove(v.getTag());
								if (selectedTypes.contains(-1)) {
									selectedTypes
											.remove(selectedTypes.indexOf(-1));
									txtHeaderRefineOption
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, 0, 0);
								}
							} else {
								selectedTypes.add((Integer) v.getTag());
								if (selectedTypes
										.containsAll(listIdsAllBrandTypes)) {
									selectedTypes.add(-1);
									txtHeaderRefineOption
											.setCompoundDrawablesWithIntrinsicBounds(
													0,
													0,
													R.drawable.ic_tick,
													0);
								}
							}

							mAdapter.notifyDataSetChanged();

						}
						// Returning false lets the list expand or collapse the group as usual;
						// getGroupView expands groups with children again whenever they are drawn.
						return false;
					}
				});

		GestureDetector gesture = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true from onDown lets the detector go on to report a fling for
						// the same touch.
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
							// A fling that moves more than 250 pixels vertically is ignored. Only
							// a left-to-right swipe longer than 120 pixels with horizontal speed
							// above 200 closes the screen; a right-to-left swipe does nothing.
							if (Math.abs(e1.getY() - e2.getY()) > 250)
								return false;

							// right to left swipe
							if (e1.getX() - e2.getX() > 120
									&& Math.abs(velocityX) > 200) {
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

		listViewRefineOptions.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the list goes through the detector, and its result decides
				// whether the touch counts as consumed.
				return gesture.onTouchEvent(event);
			}
		});
	}

	/**
	 * Initializing all widgets
	 */
	private void initWidgets() {
		// Data
		listBrandTypes = new ArrayList<ItemBrands>();

		// Request for Ad
		adView = (AdView) findViewById(R.id.adView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		// The ad loads on its own and does not depend on the categories request.
		adView.loadAd(adRequest);
		adRL = (RelativeLayout) findViewById(R.id.adRL);

		// The request starts before the list view is looked up; the adapter, header row and
		// restored picks are set up only once the reply reaches apiResponse.
		GetList();

		// Widgets
		listViewRefineOptions = (ExpandableListView) findViewById(R.id.listViewRefineOptions);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// With nothing picked or no categories loaded, the type and sub-type strings are cleared
		// so a later visit restores nothing; the refine flag is set only in the other branch.
		if (selectedTypes.size() > 0 && listBrandTypes.size() > 0) {
			JalriNorApplication
					.getSharedPreferenceEditor(
							"deal_finder_refine_home",
							0)
					.putBoolean(
							"deal_finder_is_refine_home",
							true).commit();
			storeSelectedTypes();
		} else {
			JalriNorApplication
					.getSharedPreferenceEditor(
							"deal_finder_refine_home",
							0)
					.putString(
							"deal_finder_types_home",
							"")
					.putString(
							"deal_finder_sub_types_home",
							"").commit();
		}

		// Slides the screen out to the right.
		finish();
		overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
	}

	/**
	 * Writes the picks in one of two forms. With the All mark it removes -1 from selectedTypes
	 * itself, then stores the ids comma-joined and the word All as both category id and sub-types;
	 * e.g. [-1, 3, 10] stores "3,10". Otherwise it stores the joined ids, the list's toString such
	 * as "[3, 10]" as category id, and the matching names.
	 */
	private void storeSelectedTypes() {
		Log.i("storeSelectedTypes()", selectedTypes.toString());

		if (selectedTypes.contains(-1)) {
			selectedTypes.remove(selectedTypes.indexOf(-1));
			// If -1 was the only entry, nothing is written and the earlier preference values stay.
			if (selectedTypes.size() > 0) {

				String typesValue = "";

				for (int i = 0; i < selectedTypes.size(); i++) {
					if (i == 0) {
						typesValue += selectedTypes.get(0);
					} else {
						typesValue += "," + selectedTypes.get(i);
					}
				}

				JalriNorApplication
						.getSharedPreferenceEditor(
								"deal_finder_refine_home",
								0)
						.putString(
								"deal_finder_types_home",
								typesValue)
						.putString("deal_category_id", "All")
						.putString(
								"deal_finder_sub_types_home",
								"All")
						.commit();
			}
		} else {
			// Maps ids to names so that the saved sub-type text shows names rather than ids.
			HashMap<Integer, String> map = getIdBrandMapping();
			ArrayList<String> list = new ArrayList<String>();
			if (selectedTypes.size() > 0) {
				String typesValue = "";

				for (int i = 0; i < selectedTypes.size(); i++) {
					if (i == 0) {
						typesValue += selectedTypes.get(0);
					} else {
						typesValue += "," + selectedTypes.get(i);
					}
					// Looks up each picked id's display name.
					list.add(map.get(selectedTypes.get(i)));
				}
				// Names are sorted ignoring case, then the brackets of toString are stripped, e.g.
				// "Books, shoes".
				Collections.sort(list, new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}
				});

				JalriNorApplication
						.getSharedPreferenceEditor(
								"deal_finder_refine_home",
								0)
						.putString(
								"deal_finder_types_home",
								typesValue)
						.putString("deal_category_id",
								selectedTypes.toString())
						.putString(
								"deal_finder_sub_types_home",
								list.toString().replace("[", "").replace("]", ""))
						.commit();
			} else {
				JalriNorApplication
						.getSharedPreferenceEditor(
								"deal_finder_refine_home",
								0)
						.putString(
								"deal_finder_types_home",
								"")
						.putString("deal_category_id", "")
						.putString(
								"deal_finder_sub_types_home",
								"").commit();
			}
		}
	}

	/**
	 * Runs after every categories reply: collects all ids, attaches the adapter and the All header
	 * row, restores saved picks and expands each group that has children.
	 */
	private void getAllBrandIds() {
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

		listViewRefineOptions.setIndicatorBounds(0, 35);

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.item_category_option, listViewRefineOptions, false);
		// The header is added before setAdapter, which older Android releases require; false keeps
		// it from being selectable as a list item.
		listViewRefineOptions.addHeaderView(header, null, false);
		// The adapter is attached only when categories exist; selectedTypes is cleared first so
		// the restored ids are not added on top of earlier picks.
		if (listBrandTypes.size() > 0) {
			selectedTypes.clear();
			listViewRefineOptions.setAdapter(mAdapter);
		}

		String prefSelectedTypes = JalriNorApplication
				.getSharedPreference(
						"deal_finder_refine_home", 0)
				.getString("deal_finder_types_home",
						"");

		if (prefSelectedTypes.equals("")) {
			selectedTypes.clear();
		} else {
			// Saved ids are split on commas; e.g. "3,10,99" becomes 3, 10 and 99, and each is kept
			// only if the latest reply lists it.
			String[] fetchArray = prefSelectedTypes.split(",");
			for (int i = 0; i < fetchArray.length; i++) {
				// An id that the server no longer lists is dropped.
				if (listIdsAllBrandTypes.contains(Integer.valueOf(fetchArray[i])))
					selectedTypes.add(Integer.parseInt(fetchArray[i]));
			}
		}
		txtHeaderRefineOption = (TextView) header
				.findViewById(R.id.txtRefineOption);
		ImageView imgGroupIndicator = (ImageView) header
				.findViewById(R.id.imgGroupIndicator);
		imgGroupIndicator.setVisibility(View.INVISIBLE);
		txtHeaderRefineOption.setText("All");
		// The All mark is restored from the sub-types value, which storeSelectedTypes sets to All
		// only when -1 was picked.
		if (JalriNorApplication
				.getSharedPreference(
						"deal_finder_refine_home", 0)
				.getString(
						"deal_finder_sub_types_home",
						"").equals("All")) {
			selectedTypes.add(-1);
			txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_tick, 0);
		}

		txtHeaderRefineOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles everything: if All is ticked, every pick is cleared; otherwise the list
				// is rebuilt as -1 followed by each group's children and then the group id.
				if (selectedTypes.contains(-1)) {
					selectedTypes.clear();
					txtHeaderRefineOption
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					selectedTypes.clear();
					selectedTypes.add(-1);
					txtHeaderRefineOption
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.ic_tick, 0);

					for (int i = 0; i < listBrandTypes.size(); i++) {
						if (listBrandTypes.get(i).listSubTypes.size() > 0) {
							for (int j = 0; j < listBrandTypes.get(i).listSubTypes
									.size(); j++) {
								selectedTypes.add(listBrandTypes.get(i).listSubTypes
										.get(j).id);
							}
							selectedTypes.add(listBrandTypes.get(i).id);
						} else {
							selectedTypes.add(listBrandTypes.get(i).id);
						}
					}

				}
				mAdapter.notifyDataSetChanged();
			}
		});

		// Groups with children start expanded.
		for (int i = 0; i < listBrandTypes.size(); i++) {
			if (listBrandTypes.get(i).listSubTypes.size() > 0)
				listViewRefineOptions.expandGroup(i);
		}
	}

	/**
	 * API call for loading the categories.
	 */
	@SuppressLint("SimpleDateFormat")
	private void GetList() {
		// Requests the categories; the reply comes back to apiResponse with
		// DEAL_CATEGORY_API_CODE.
		startApiCall("get", "Loading...", "",
				DealFinderRefineCategoryActivity.this,
				Constants.DEAL_CATEGORY_API_CODE,
				"/api/v1/get/categories");
	}

	/**
	 * Draws groups and children from listBrandTypes with the same row layout, ticking rows whose
	 * id is in selectedTypes.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		public int lastExpandedGroupPosition;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_category_option,
						parent, false);
				// The extra left padding indents child rows under their group, and is applied only
				// when a row is first inflated.
				convertView.setPadding(25, 5, 5, 5);
			}

			TextView txtSubType = (TextView) convertView
					.findViewById(R.id.txtRefineOption);

			ImageView imgGroupIndicator = (ImageView) convertView
					.findViewById(R.id.imgGroupIndicator);
			imgGroupIndicator.setVisibility(View.INVISIBLE);

			txtSubType.setText(listBrandTypes.get(groupPosition).listSubTypes
					.get(childPosition).brand_name);
			int mId = listBrandTypes.get(groupPosition).listSubTypes.get(
					childPosition).id;
			if (selectedTypes.contains(mId)) {
				txtSubType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_tick, 0);
			} else {
				txtSubType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// The tag carries the child's id to onChildClick.
			convertView.setTag(mId);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listBrandTypes.get(groupPosition).listSubTypes.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return listBrandTypes.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_category_option,
						parent, false);
			}

			ImageView imgGroupIndicator = (ImageView) convertView
					.findViewById(R.id.imgGroupIndicator);
			TextView txtRefineOption = (TextView) convertView
					.findViewById(R.id.txtRefineOption);

			txtRefineOption
					.setText(listBrandTypes.get(groupPosition).brand_name);

			int mId = listBrandTypes.get(groupPosition).id;
			if (selectedTypes.contains(mId)) {
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_tick, 0);
			} else {
				txtRefineOption
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			if (listBrandTypes.get(groupPosition).listSubTypes.size() > 0) {
				imgGroupIndicator.setVisibility(View.VISIBLE);
				// Drawing a group with children keeps it expanded and shows the down arrow.
				listViewRefineOptions.expandGroup(groupPosition);
			} else {
				imgGroupIndicator.setVisibility(View.INVISIBLE);
			}

			imgGroupIndicator.setImageResource(R.drawable.ic_down);
			// The tag carries the group's id to onGroupClick.
			convertView.setTag(mId);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}
	}

	/**
	 * Adds the sub-category in jObj to the already parsed category whose id equals its parent
	 * field. Only categories that appear earlier in the reply can be found, so a child listed
	 * before its parent, or with an unknown parent, is not added.
	 */
	public void enterValue(ArrayList<ItemBrands> item, JSONObject jObj) {
		int id = 0;
		try {
			id = jObj.getInt("parent");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for (int i = 0, n = item.size(); i < n; i++) {
			if (item.get(i).id == id) {
				ArrayList<ItemSubBrand> temp = item.get(i).listSubTypes;
				try {
					temp.add(new ItemSubBrand(jObj.getInt("id"), jObj
							.getString("name")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				item.set(i, new ItemBrands(item.get(i).id,
						item.get(i).brand_name, temp));
				break;
			}
		}
	}

	/**
	 * Maps every group and child id to its display name.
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
	 * True only when there is an active network that reports itself both connected and available.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return ((connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected() && connectivityManager
					.getActiveNetworkInfo().isAvailable()) ? true : false);
	}

	/*
	 * Called when the API response is received.
	 */
	@Override
	public void apiResponse(String response, int requestCode) {

		// Parses into a temporary list so that a failed or empty reply leaves listBrandTypes as it
		// was.
		ArrayList<ItemBrands> tempListBrandTypes = new ArrayList<ItemBrands>();
		JSONTokener tokener = new JSONTokener(response);
		try {
			JSONObject finalResult = new JSONObject(tokener);
			if (finalResult.has("success")
					&& finalResult.getString("success").equals("true")) {
				// success
				JSONArray arrTypes = finalResult.getJSONArray("categories");
				tempListBrandTypes.clear();
				for (int i = 0; i < arrTypes.length(); i++) {
					int depth;
					ArrayList<ItemSubBrand> list = new ArrayList<ItemSubBrand>();
					// A parent of 0 marks a top-level category; any other value makes it a child
					// of that category.
					depth = arrTypes.getJSONObject(i).getInt("parent");
					if (depth != 0) {
						enterValue(tempListBrandTypes,
								arrTypes.getJSONObject(i));
					} else {
						tempListBrandTypes
								.add(new ItemBrands(arrTypes.getJSONObject(
										i).getInt("id"), arrTypes
										.getJSONObject(i).getString("name"),
										list));
					}
				}

			}
			try {
				// listBrandTypes is replaced only when the reply gave at least one category, but
				// getAllBrandIds runs either way.
				if (tempListBrandTypes.size() > 0) {
					listBrandTypes.clear();
					listBrandTypes.addAll(tempListBrandTypes);
				}
				getAllBrandIds();
			} catch (Exception e) {

			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	@Override
	public void requestTimeout(int requestCode) {

	}

	@Override
	public void apiResponseError(int intErrorCode, int requestCode) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow in the action bar goes through onBackPressed, so the picks are saved the
		// same way as with the back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
