package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Request body of the social calls: log-in by a Facebook or Twitter id (type, social_id), linking
 * that id to the account given by user name and password, or to the logged-in account's token.
 */
public class SocialConnectRequest extends BaseApiPostRequest {

	/**
	 * Not every call fills every field: log-in uses type and social_id, and linking adds either
	 * user name and password or this token.
	 */
	@FieldName(parameter="accesstoken")
	private String accesstoken;

	@FieldName(parameter="username")
	private String username;

	@FieldName(parameter="password")
	private String password;

	/**
	 * Names which network social_id belongs to.
	 */
	@FieldName(parameter="type")
	private String type;

	@FieldName(parameter="social_id")
	private String social_id;

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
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
