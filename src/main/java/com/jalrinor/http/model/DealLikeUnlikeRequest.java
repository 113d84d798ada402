/*
 * Holds the fields of a like or unlike request for a deal listing: an access token, a listing
 * number and a like status. Each field carries @FieldName with the parameter name it maps to.
 */
package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

public class DealLikeUnlikeRequest extends BaseApiPostRequest {

	@FieldName(parameter="accesstoken")
	private String accesstoken;

	@FieldName(parameter="listing")
	private int listing;

	@FieldName(parameter="like_status")
	private int like_status;

	
	
	public String getAccesstoken() {
		return accesstoken;
	}
	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	public int getListing() {
		return listing;
	}
	public void setListing(int listing) {
		this.listing = listing;
	}
	public int getLike_status() {
		return like_status;
	}
	public void setLike_status(int like_status) {
		this.like_status = like_status;
	}
	/**
	 * Returns null and builds no entity from the fields.
	 */
	@Override
	public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException {
		return null;
	}
	
	

}
