package com.jalrinor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.activity.DealFinderFilterSherlockActivity;
import com.jalrinor.http.model.PopularRequest;
import com.jalrinor.utils.AppLog;
import com.jalrinor.utils.Constants;
import com.jalrinor.utils.Utils;

import java.util.ArrayList;

/**
 * DEAL FINDER: deals whose name holds the typed text, with the finder's stored filters and sort,
 * in the liked deals' grid.
 */
public class DealFinderFragment extends DealLikedFragment {

	private static final String TAG = DealFinderFragment.class.getName();
	public static boolean isSearch = false;
	EditText edtSearchName;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.deal_finder, container, false);
		edtSearchName = (EditText) rootView.findViewById(R.id.edtSearchName);
		rootView.findViewById(R.id.btnFind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Find starts again at page 1 with the name as it is typed now.
				Utils.hideSoftKeyboard(getActivity());
				reload();
			}
		});
		// initGrid already loads page 1 with the stored filters, so a pending search is done too.
		isSearch = false;
		initGrid(R.id.finder_grid);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set by the filter screen's Search: the results start again at page 1 with the new filters.
		if (isSearch) {
			isSearch = false;
			reload();
		}
	}

	@Override
	void callNextPageApi() {
		try {
			String categoryType = JalriNorApplication.getSharedPreference("deal_finder_refine_home", 0)
					.getString("deal_category_id", "");
			String sneakerSize = JalriNorApplication.getSharedPreference("deal_finder_refine_home", 0)
					.getString("deal_finder_shoes_id", "");
			String brandName = JalriNorApplication.getSharedPreference("deal_finder_refine_home", 0)
					.getString("deal_finder_event_type_home", "");
			if (!brandName.equals("")) {
				// "BRAND NEW" is sent as "Brand new", as the other screens send their condition.
				StringBuilder capitalized = new StringBuilder(brandName.toLowerCase());
				capitalized.setCharAt(0, Character.toUpperCase(capitalized.charAt(0)));
				brandName = capitalized.toString();
			}
			PopularRequest findRequest = new PopularRequest();
			findRequest.setAccesstoken(JalriNorApplication.getSharedPreference("twitter_key", 0).getString("access_token", null));
			findRequest.setCategory(idList(categoryType));
			findRequest.setCondition(brandName);
			findRequest.setName(edtSearchName.getText().toString().trim());
			findRequest.setPage(currentPage);
			findRequest.setSize(idList(sneakerSize));
			findRequest.setSort(JalriNorApplication.getSharedPreference("deal_finder_sort_key", 0)
					.getString("deal_finder_sort_val", ""));
			// Set only once every filter has been read and parsed, just before the call.
			isLoading = true;
			startApiCall("post", getString(R.string.msg_deal_check), findRequest, getActivity(),
					Constants.DEAL_FINDER_API_CODE, Constants.FIND);
		} catch (Exception e) {
			AppLog.e(TAG, "callNextPageApi " + e);
		}
	}

	/**
	 * Stored ids as the filter screens store them: "All" is sent as -1, a list such as "[3, 7]" as
	 * 3 and 7, and nothing stored as an empty list.
	 */
	private static ArrayList<Integer> idList(String stored) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Any letter case: "all" and "ALL" also send -1.
		if (stored.equalsIgnoreCase("All")) {
			list.add(-1);
		} else if (stored.length() > 0) {
			// The first and last characters are dropped as brackets, so "[3, 7]" gives "3" and "
			// 7". "[]" gives one empty id, which throws NumberFormatException, and callNextPageApi
			// catches that.
			for (String id : stored.trim().substring(1, stored.trim().length() - 1).split(",")) {
				// Spaces are removed before parsing, so " 7" reads as 7.
				list.add(Integer.valueOf(id.replace(" ", "")));
			}
		}
		return list;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The filter screen slides up; on return, onResume reloads only if Search was pressed
		// there.
		if (item.getItemId() == R.id.action_filter) {
			startActivity(new Intent(getActivity(), DealFinderFilterSherlockActivity.class));
			getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
