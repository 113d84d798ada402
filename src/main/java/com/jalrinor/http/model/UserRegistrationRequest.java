/*
 * Holds the four sign-up values, each tagged with its parameter key by FieldName; the setters
 * store them as given, with no trimming or checks, so any value left unset stays null.
 */
package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Request body for signing up: user name, password, e-mail and full name.
 */
public class UserRegistrationRequest extends BaseApiPostRequest {

	@FieldName(parameter="username")
	private String username;

	@FieldName(parameter="password")
	private String password;

	/**
	 * The e-mail travels under "email" and the full name under "name", the same keys the profile
	 * update uses.
	 */
	@FieldName(parameter="email")
	private String email;

	@FieldName(parameter="name")
	private String name;

	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException {
		return null;
	}

}
