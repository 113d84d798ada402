package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Request body of linking a Facebook or Twitter id to the logged-in user's account.
 */
public class LinkSocialRequest extends BaseApiPostRequest {

	@FieldName(parameter="accesstoken")
	private String accesstoken;

	/**
	 * "facebook" or "twitter".
	 */
	@FieldName(parameter="type")
	private String type;

	@FieldName(parameter="social_id")
	private String social_id;

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setSocial_id(String social_id) {
		this.social_id = social_id;
	}
	@Override
	public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException {
		return null;
	}
}
