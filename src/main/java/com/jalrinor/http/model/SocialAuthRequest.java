package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Request body for logging in with a linked social id; type is "facebook" or "twitter".
 */
public class SocialAuthRequest extends BaseApiPostRequest {

	@FieldName(parameter="type")
	private String type;

	@FieldName(parameter="social_id")
	private String social_id;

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
