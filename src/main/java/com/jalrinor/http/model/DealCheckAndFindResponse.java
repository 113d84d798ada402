package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiResponse;
import com.jalrinor.pojo.DealCheckPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the deal check and deal finder: one page of listings.
 */
public class DealCheckAndFindResponse extends BaseApiResponse {

	/**
	 * Starts as an empty list, not null.
	 */
	private List<DealCheckPojo> listings = new ArrayList<DealCheckPojo>();

	/**
	 * Returns the held list itself, not a copy, so changes by a caller stay in this response.
	 */
	public List<DealCheckPojo> getListings() {
		return listings;
	}
}
