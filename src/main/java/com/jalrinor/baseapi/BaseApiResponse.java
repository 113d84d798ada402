package com.jalrinor.baseapi;

import java.util.ArrayList;
import java.util.List;

/**
 * The part every server answer carries: "success" and the "message" list.
 */
public class BaseApiResponse {

	private boolean success;
	/**
	 * Starts empty, so getMsg has a list to return even before any is set.
	 */
	private List<String> message = new ArrayList<String>();

	public boolean isStatus() {
		return success;
	}

	public List<String> getMsg() {
		return message;
	}
}
