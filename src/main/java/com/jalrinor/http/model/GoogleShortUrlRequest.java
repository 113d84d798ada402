package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Request body of the URL shortener: the long URL to shorten.
 */
public class GoogleShortUrlRequest extends BaseApiPostRequest {

	/**
	 * The key is longUrl in this camel case, unlike the lower-case keys of the other requests.
	 */
	@FieldName(parameter="longUrl")
	private String longUrl;

	public void setLongUrl(String longUrl) {
		this.longUrl = longUrl;
	}
	@Override
	public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException {
		return null;
	}
}
