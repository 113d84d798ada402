/*
 * Lets the user pick deal categories and subcategories from a two-level list fetched from the
 * server, and saves the choice to shared preferences on leaving. onCreate sets up the screen and
 * starts the fetch through initWidgets. apiResponse parses the reply into listBrandTypes and calls
 * getAllBrandIds, which builds the flattened id list, attaches the adapter and the "All" header,
 * and restores the previous selection. The group, child and header click handlers all edit the
 * shared selectedTypes list: they add -1 when every listed id becomes selected and remove it when
 * any is deselected. They then refresh the adapter, which ticks each row whose id is in that list.
 * Back navigation, whether from the back key, the up button or a left-to-right fling, writes the
 * selection out before finishing.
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
import android.view.GestureDetector.SimpleOnGestureListener;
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
 * Receives the category reply through IBaseApiResponse; only apiResponse acts on it, and the
 * timeout and error callbacks do nothing.
 */
public class DealPopularRefineCategoryActivity extends BaseSherlockFragmentActivity implements
		IBaseApiResponse {

	RelativeLayout adRL;
	AdView adView;
	/**
	 * Every group id followed by its child ids, rebuilt by getAllBrandIds; a selection containing
	 * all of them counts as "All", and restored ids outside it are dropped.
	 */
	ArrayList<Integer> listIdsAllBrandTypes;
	ExpandableListView listViewRefineOptions;
	ExpandableAdapter mAdapter;
	/**
	 * Static, so one list is shared by every instance of the activity; initWidgets replaces it
	 * with a new empty list, and apiResponse fills it only from a non-empty reply.
	 */
	public static ArrayList<ItemBrands> listBrandTypes;

	/**
	 * Text of the "All" header row; its right-hand tick shows whether -1 is in selectedTypes.
	 */
	TextView txtHeaderRefineOption;
	// Selected category ids; -1 marks the "All" option
	ArrayList<Integer> selectedTypes = new ArrayList<Integer>();
	private static final String TAG = DealPopularRefineCategoryActivity.class
			.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(getString(R.string.category));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFFFFF")));

		// Enable action bar "up" navigation
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_refine_category);

		initWidgets();

		listViewRefineOptions
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// v.getTag() holds the child id set by getChildView; it is a boxed
						// Integer, so contains and remove match it by value.
						if (!selectedTypes.contains(v.getTag())) {

							selectedTypes.add((Integer) v.getTag());
							ArrayList<ItemSubBrand> list = listBrandTypes
									.get(groupPosition).listSubTypes;

							// Collects this group's child ids so the group itself is ticked once
							// all of them are chosen; e.g. with children 11 and 12 and 11 already
							// selected, tapping 12 adds 12 and then the group id.
							ArrayList<Integer> l = new ArrayList<Integer>();
							for (int i = 0; i < list.size(); i++) {
								l.add(list.get(i).id);
							}
							if (selectedTypes.containsAll(l)) {
								selectedTypes
										.add(listBrandTypes.get(groupPosition).id);
							}

							// listIdsAllBrandTypes holds both group and child ids, so this passes
							// only once every row is selected; -1 then marks the "All" header.
							if (selectedTypes.containsAll(listIdsAllBrandTypes)) {

								selectedTypes.add(-1);
								txtHeaderRefineOption
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, R.drawable.ic_tick, 0);

							}
						} else {
							// This remove gets the Object tag and so drops by value; the later
							// calls pass an int from indexOf and drop by position.
							selectedTypes.remove(v.getTag());

							// Deselecting any child also unticks its group and the "All" header.
							if (selectedTypes.contains(listBrandTypes
									.get(groupPosition).id)) {
								selectedTypes
										.remove(selectedTypes
												.indexOf(listBrandTypes
														.get(groupPosition).id));
							}

							if (selectedTypes.contains(-1)) {
								selectedTypes
										.remove(selectedTypes.indexOf(-1));
								txtHeaderRefineOption
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, 0, 0);
							}
						}

						mAdapter.notifyDataSetChanged();

						// Returning false leaves the event unconsumed, so the list's default
						// child-click handling still runs.
						return false;
					}

				});
		listViewRefineOptions
				.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Groups with children toggle the whole branch; groups without children
						// toggle only their own id.
						if (listBrandTypes.get(groupPosition).listSubTypes
								.size() > 0) {

							// Deselecting a group removes its own id, each of its child ids that
							// is present, and -1.
							if (selectedTypes.contains(v.getTag())) {
								selectedTypes.remove(v.getTag());

								ArrayList<ItemSubBrand> listSubTypes = listBrandTypes
										.get(groupPosition).listSubTypes;
								for (int i = 0; i < listSubTypes.size(); i++) {

									if (selectedTypes
											.contains(listSubTypes.get(i).id)) {

										selectedTypes.remove(selectedTypes
												.indexOf(listSubTypes.get(i).id));
									}

								}

								if (selectedTypes.contains(-1)) {
									selectedTypes.remove(selectedTypes
											.indexOf(-1));
									txtHeaderRefineOption
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, 0, 0);
								}
							} else {
								// Selecting a group adds its id and only those child ids not yet
								// present, so no child is listed twice; it then checks whether
								// everything is now selected.
								selectedTypes.add((Integer) v.getTag());

								ArrayList<ItemSubBrand> listSubTypes = listBrandTypes
										.get(groupPosition).listSubTypes;
								for (int i = 0; i < listSubTypes.size(); i++) {
									if (!selectedTypes
											.contains(listSubTypes.get(i).id)) {
										selectedTypes
												.add(listSubTypes.get(i).id);
									}
								}

								if (selectedTypes
										.containsAll(listIdsAllBrandTypes)) {
									selectedTypes.add(-1);
									txtHeaderRefineOption
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, R.drawable.ic_tick, 0);
								}

							}
							mAdapter.notifyDataSetChanged();
						} else {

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
													0, 0, R.drawable.ic_tick, 0);
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						// Returning false lets the list still expand or collapse the group;
						// getGroupView calls expandGroup again for groups with children whenever
						// it draws them.
						return false;
					}
				});

		GestureDetector gesture = new GestureDetector(
				DealPopularRefineCategoryActivity.this,
				new SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true from onDown lets the detector go on to report the rest of
						// the gesture, including the fling.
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

							// A movement of more than 250 pixels vertically is treated as
							// scrolling rather than a swipe.
							if (Math.abs(e1.getY() - e2.getY()) > 250) {
								return false;
							}
							// right to left swipe is ignored
							if (e1.getX() - e2.getX() > 120
									&& (Math.abs(velocityX) > 200)) {
							} else if (e2.getX() - e1.getX() > 120
									&& (Math.abs(velocityX) > 200)) {
								// left to right swipe goes back
								AppLog.i(TAG, "==UNLIKE==");
								// A rightward swipe of more than 120 pixels at more than 200
								// pixels per second, e.g. from x=100 to x=300, takes the same
								// saving path as the back key.
								onBackPressed();
							}
						} catch (Exception e) {
						}
						// Any fling reports as handled, recognised or not; exceptions thrown by
						// the checks are swallowed.
						return true;
					}
				});

		listViewRefineOptions.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the list goes through the detector, and the detector's return
				// value decides whether the list treats the event as consumed.
				return gesture.onTouchEvent(event);
			}
		});

	}

	/**
	 * Draws listBrandTypes as groups and each group's listSubTypes as children. It ticks every row
	 * whose id is in selectedTypes and tags each row view with its id for the click listeners.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// No item objects are exposed; row data is read straight from listBrandTypes by
			// position.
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
				LayoutInflater inflater = (LayoutInflater) DealPopularRefineCategoryActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_category_option,
						parent, false);

				// The indent is set only when a child row is first inflated; recycled rows keep it
				// from then on.
				convertView.setPadding(25, 5, 5, 5);
			}

			TextView txtSubType = (TextView) convertView
					.findViewById(R.id.txtRefineOption);
			ImageView imgGroupIndicator = (ImageView) convertView
					.findViewById(R.id.imgGroupIndicator);
			imgGroupIndicator.setVisibility(View.INVISIBLE);
			txtSubType.setText(

			listBrandTypes.get(groupPosition).listSubTypes.get(childPosition).brand_name);

			int mId = listBrandTypes.get(groupPosition).listSubTypes.get(
					childPosition).id;
			if (selectedTypes.contains(mId))
				txtSubType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_tick, 0);
			else
				txtSubType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			// The tag is reset on every bind, recycled or new, because onChildClick reads the
			// child id from it.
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
		public View getGroupView(final int groupPosition, final boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) DealPopularRefineCategoryActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_category_option,
						parent, false);
			}
			ImageView imgGroupIndicator = (ImageView) convertView
					.findViewById(R.id.imgGroupIndicator);
			TextView txtRefineOption = (TextView) convertView
					.findViewById(R.id.txtRefineOption);
			txtRefineOption.setText(
					
					listBrandTypes.get(groupPosition).brand_name);

			int mId = listBrandTypes.get(groupPosition).id;

			if (selectedTypes.contains(mId))
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_tick, 0);
			else
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);

			if (listBrandTypes.get(groupPosition).listSubTypes.size() > 0) {
				imgGroupIndicator.setVisibility(View.VISIBLE);
				// Groups with children are expanded each time they are drawn, so they stay open.
				listViewRefineOptions.expandGroup(groupPosition);
			} else {
				imgGroupIndicator.setVisibility(View.INVISIBLE);
			}

			imgGroupIndicator.setImageResource(R.drawable.ic_down);
			convertView.setTag(mId);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			// Returning true keeps child rows clickable, which onChildClick relies on.
			return true;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {

			super.onGroupExpanded(groupPosition);

		}

		public int lastExpandedGroupPosition;

	}

	/**
	 * Runs before onCreate attaches its listeners, which need listViewRefineOptions set here; it
	 * also resets listBrandTypes, loads the ad and starts the category request.
	 */
	private void initWidgets() {

		listBrandTypes = new ArrayList<ItemBrands>();

		adView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adRL = (RelativeLayout) findViewById(R.id.adRL);

		// getAllBrandIds looks the list view up again itself when the reply arrives.
		GetList();

		listViewRefineOptions = (ExpandableListView) findViewById(R.id.listViewRefineOptions);
	}

	/**
	 * The base handler runs first, then the selection is saved, and finish with the slide
	 * transition closes the screen.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// An empty selection or an empty category list clears the three stored strings but leaves
		// the deal_popular_is_refine_home flag as it was.
		if (selectedTypes.size() > 0 && listBrandTypes.size() > 0) {
			JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home", 0)
					.putBoolean("deal_popular_is_refine_home", true).commit();
			storeSelectedTypes();
		} else {
			JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home", 0)
					.putString("deal_popular_types_home", "")
					.putString("deal_check_category_id", "")
					.putString("deal_popular_sub_types_home", "").commit();
		}

		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	/**
	 * Writes the selection as comma-joined ids. With -1 present, -1 is first removed from
	 * selectedTypes itself and both name keys get "All"; if no other id remains, nothing is
	 * written. Otherwise each id is also turned into its name through getIdBrandMapping.
	 */
	private void storeSelectedTypes() {
		Log.i("storeSelectedTypes()", selectedTypes.toString());
		String strIds;
		if (selectedTypes.contains(-1)) {
			selectedTypes.remove(selectedTypes.indexOf(-1));

			if (selectedTypes.size() > 0) {
				strIds = "";
				// Joins the ids in selection order, e.g. [5, 12, 7] becomes "5,12,7".
				for (int i = 0; i < selectedTypes.size(); i++) {

					if (i == 0)
						strIds += selectedTypes.get(0);
					else
						strIds += "," + selectedTypes.get(i);
				}
				JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home", 0)
						.putString("deal_popular_types_home", strIds)
						.putString("deal_check_category_id", "All")
						.putString("deal_popular_sub_types_home", "All").commit();
			}
		} else {

			HashMap<Integer, String> map = getIdBrandMapping();
			ArrayList<String> list = new ArrayList<String>();

			if (selectedTypes.size() > 0) {
				strIds = "";
				for (int i = 0; i < selectedTypes.size(); i++) {

					if (i == 0)
						strIds += selectedTypes.get(0);
					else
						strIds += "," + selectedTypes.get(i);

					// Each selected id is mapped to its name for display.
					list.add(map.get(selectedTypes.get(i)));
				}

				// Only the names are sorted, case-insensitively; the id string keeps selection
				// order. E.g. names "shoes" and "Bags" are stored as "Bags, shoes".
				Collections.sort(list, new Comparator<String>() {
					@Override
					public int compare(String str1, String str2) {
						
						return str1.compareToIgnoreCase(str2);
					}
				});
				// deal_check_category_id gets the list's toString form with brackets, such as "[5,
				// 12]", unlike the plain comma string in deal_popular_types_home.
				JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home", 0)
						.putString("deal_popular_types_home", strIds)
						.putString("deal_check_category_id", selectedTypes.toString())
						.putString("deal_popular_sub_types_home",
								list.toString().replace("[", "").replace("]", ""))
						.commit();
			} else {
				JalriNorApplication.getSharedPreferenceEditor("deal_popular_refine_home", 0)
						.putString("deal_popular_types_home", "")
						.putString("deal_check_category_id", "")
						.putString("deal_popular_sub_types_home", "").commit();
			}
		}
	}

	/**
	 * Runs after each category reply. It flattens all ids, builds the adapter and the "All"
	 * header, restores the saved selection and wires the header tap. The header is added before
	 * setAdapter because older Android versions reject addHeaderView once an adapter is set.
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
		// Passing false makes the header row unselectable in the list; its taps are handled by the
		// click listener set on its text view below.
		listViewRefineOptions.addHeaderView(header, null, false);

		// With no categories, no adapter is set and the list stays empty; selectedTypes is cleared
		// before the saved ids are read back.
		if (listBrandTypes.size() > 0) {
			selectedTypes.clear();
			listViewRefineOptions.setAdapter(mAdapter);
		}

		String prefSelectedTypes = JalriNorApplication.getSharedPreference("deal_popular_refine_home", 0)
				.getString("deal_popular_types_home", "");

		if (prefSelectedTypes.equals(""))
			selectedTypes.clear();
		else {

			String[] fetchArray = prefSelectedTypes.split(",");
			for (int i = 0; i < fetchArray.length; i++) {
				// This expects the comma format written by storeSelectedTypes; an entry that is
				// not a number throws NumberFormatException, which the caller's catch swallows.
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

		String types = JalriNorApplication.getSharedPreference("deal_popular_refine_home", 0)
						.getString("deal_popular_sub_types_home", "");
		
		// The names key holds "All" only when storeSelectedTypes saw -1, so -1 and the header tick
		// are restored from it rather than from the id list.
		if(types.equals("All")){
			selectedTypes.add(-1);
			txtHeaderRefineOption
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
		}
		txtHeaderRefineOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping "All" while it is ticked clears every selection; otherwise it replaces
				// the selection with -1, every child id and every group id.
				if (selectedTypes.contains(-1)) {
					selectedTypes.clear();
					txtHeaderRefineOption
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
									0);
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
								selectedTypes
										.add(listBrandTypes.get(i).listSubTypes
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

		// Groups with children start out expanded.
		for (int i = 0; i < listBrandTypes.size(); i++) {
			if (listBrandTypes.get(i).listSubTypes.size() > 0)
				listViewRefineOptions.expandGroup(i);
		}

	}

	/**
	 * Starts the GET for the category list with a "Loading..." message; the reply reaches
	 * apiResponse.
	 */
	@SuppressLint("SimpleDateFormat")
	private void GetList() {

		startApiCall("get", "Loading...", "", this, Constants.DEAL_CATEGORY_API_CODE, "/api/v1/get/categories");
	}

	/**
	 * Adds one subcategory to the first group in item whose id equals the object's "parent" value,
	 * then replaces that entry with a new ItemBrands holding the same child list. A child whose
	 * parent is not already a group in item is not added, whether the parent comes later in the
	 * array or is itself a subcategory. A missing "parent" is printed and read as 0.
	 */
	public void enterValue(ArrayList<ItemBrands> item, JSONObject jObj){
		int id=0;
		try {
			id=jObj.getInt("parent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ItemBrands temp;
		int n=item.size();
		for(int i=0;i<n;i++){
			if(item.get(i).id == id){
				ArrayList<ItemSubBrand> subTypes= item.get(i).listSubTypes;
				try {
					subTypes.add(new ItemSubBrand(jObj.getInt("id"), jObj.getString("name")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				temp= new ItemBrands(item.get(i).id, item.get(i).brand_name, subTypes);
				item.set(i, temp);
				break;
			}
		}
	}
	
	/**
	 * Maps every group and child id to its display name, so saved ids can be turned into names.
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
	 * Returns true only when an active network exists and is both connected and available.
	 */
	public boolean isInternetAvailable() {

		final ConnectivityManager conMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isConnected() && conMgr
				.getActiveNetworkInfo().isAvailable());
	}

	/**
	 * Parses the reply only when "success" reads as the string "true"; objects with parent 0
	 * become groups in array order, and the rest go through enterValue. After a parse without JSON
	 * errors, a non-empty result replaces listBrandTypes, and getAllBrandIds runs either way;
	 * exceptions from that rebuild are swallowed.
	 */
	@Override
	public void apiResponse(String response, int requestCode) {
		ArrayList<ItemBrands> tempListBrandTypes = new ArrayList<ItemBrands>();
		JSONTokener tokener = new JSONTokener(response);
		try {
			JSONObject finalResult = new JSONObject(tokener);
			if (finalResult.has("success")) {
				if(finalResult.getString("success").equals("true")){
					JSONArray arrTypes = finalResult.getJSONArray("categories");
					tempListBrandTypes.clear();
					for (int i = 0; i < arrTypes.length(); i++) {
						ArrayList<ItemSubBrand> list = new ArrayList<ItemSubBrand>();
						int depth = arrTypes.getJSONObject(i).getInt("parent");
						if (depth!=0) {
							enterValue(tempListBrandTypes, arrTypes.getJSONObject(i));
						} else {
							tempListBrandTypes.add(new ItemBrands(arrTypes.getJSONObject(
									i).getInt("id"), arrTypes.getJSONObject(i).getString(
									"name"), list));
						}
					}
				}
			}
			try {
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

	/**
	 * The up button takes the same saving path as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}
}
