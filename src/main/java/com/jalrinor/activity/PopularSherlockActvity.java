package com.jalrinor.activity;

/**
 * A popular deal's details: the same screen as a liked deal's, opened from the popular grid with
 * the deal as the "sampleObject" extra.
 */
public class PopularSherlockActvity extends DealLikedDetailsSherlockActvity {

	// The grid position of the deal shown.
	public static int arrayPosition;
}
