/*
 * Shows the user's liked deals in a grid, asking the server one page at a time. initGrid ties the
 * grid to the deal list and asks for page 1. dealResponse appends each non-empty page, and the
 * adapter asks for the next page as the user nears the end. Subclasses override callNextPageApi to
 * send their own request into the same list, paging and grid.
 */
package com.jalrinor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.jalrinor.R;
import com.jalrinor.JalriNorApplication;
import com.jalrinor.activity.DealLikedDetailsSherlockActvity;
import com.jalrinor.baseapi.BaseFragment;
import com.jalrinor.http.model.DealCheckAndFindResponse;
import com.jalrinor.http.model.PopularRequest;
import com.jalrinor.pojo.DealCheckPojo;
import com.jalrinor.utils.Constants;
import com.jalrinor.utils.ImageCacheManager;

import java.util.ArrayList;

/**
 * DEALS I'VE LIKED: a grid of the user's liked deals, a page at a time; a tap opens the deal's
 * details. DealFinderFragment shows its results in the same grid.
 */
public class DealLikedFragment extends BaseFragment {

	/**
	 * Every deal from the pages received so far, in order; grid positions index this list.
	 */
	ArrayList<DealCheckPojo> deals = new ArrayList<DealCheckPojo>();
	/**
	 * The next page to ask for. It moves on only after a non-empty page arrives.
	 */
	int currentPage = 1;
	// True while a page is being asked for, and stays true once an empty page has ended the list.
	boolean isLoading = false;
	View rootView;
	DealGridAdapter dealGridAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.deal_liked, container, false);
		// initGrid also asks for page 1.
		initGrid(R.id.liked_grid);
		return rootView;
	}

	void initGrid(int gridId) {
		AdView adView = (AdView) rootView.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		GridView dealGridView = (GridView) rootView.findViewById(gridId);
		dealGridAdapter = new DealGridAdapter();
		dealGridView.setAdapter(dealGridAdapter);
		dealGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent openDetails = new Intent(getActivity(), DealLikedDetailsSherlockActvity.class);
				// The details screen gets the deal object itself, not an id to look up.
				openDetails.putExtra("sampleObject", deals.get(position));
				startActivity(openDetails);
				getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});
		reload();
	}

	void reload() {
		// Emptied and redrawn before the request goes out, so old rows vanish at once and page 1
		// is asked for again.
		deals.clear();
		dealGridAdapter.notifyDataSetChanged();
		currentPage = 1;
		callNextPageApi();
	}

	/**
	 * An override must set isLoading too, or the adapter would repeat the request while a page is
	 * pending.
	 */
	void callNextPageApi() {
		isLoading = true;
		PopularRequest likedRequest = new PopularRequest();
		likedRequest.setAccesstoken(JalriNorApplication.getSharedPreference("twitter_key", 0).getString("access_token", null));
		likedRequest.setPage(currentPage);
		startApiCall("post", getString(R.string.msg_deal_check), likedRequest, getActivity(),
				Constants.DEAL_I_HAVE_LIKE_API_CODE, Constants.LIKE);
	}

	/** Called by MainActivity with the page asked for by callNextPageApi. */
	public void dealResponse(String response) {
		DealCheckAndFindResponse page = new Gson().fromJson(response, DealCheckAndFindResponse.class);
		// An empty page adds nothing and leaves isLoading true, so no further page is asked for
		// until reload.
		if (page.getListings().size() > 0) {
			deals.addAll(page.getListings());
			currentPage++;
			isLoading = false;
			dealGridAdapter.notifyDataSetChanged();
		}
	}

	class DealGridAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getActivity().getLayoutInflater().inflate(R.layout.item_grid, parent, false);
			}
			// Reaching the second-to-last deal asks for the next page, as POPULAR DEALS does.
			if (position == deals.size() - 2 && !isLoading) {
				callNextPageApi();
			}
			((NetworkImageView) row.findViewById(R.id.item_image)).setImageUrl(deals.get(position).getImage_url(),
					ImageCacheManager.getInstance().getImageLoader());
			return row;
		}

		@Override
		public int getCount() {
			return deals.size();
		}

		@Override
		public Object getItem(int position) {
			return deals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
