package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Request body of the account screen's profile update: the user's token, the details and, when a
 * new picture was taken or picked, the picture as base64 JPEG.
 */
public class EditProfileRequest extends BaseApiPostRequest {

	/**
	 * Each field carries the key it is sent under, so the Java name can change without changing
	 * the key.
	 */
	@FieldName(parameter="accesstoken")
	private String accesstoken;

	@FieldName(parameter="name")
	private String name;

	@FieldName(parameter="username")
	private String username;

	@FieldName(parameter="email")
	private String email;

	/**
	 * Stays null unless setImage is called, which the class comment ties to a new picture being
	 * taken or picked.
	 */
	@FieldName(parameter="image")
	private String image;

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setImage(String image) {
		this.image = image;
	}
	@Override
	public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException {
		return null;
	}
}
