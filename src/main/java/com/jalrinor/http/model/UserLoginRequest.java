/*
 * Holds the two log-in credentials under the parameter keys username and password; each stays null
 * until its setter runs, and the setters store values unchecked.
 */
package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Request body for logging in with a user name and password.
 */
public class UserLoginRequest extends BaseApiPostRequest {

	@FieldName(parameter="username")
	private String username;

	@FieldName(parameter="password")
	private String password;

	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException {
		return null;
	}

}
