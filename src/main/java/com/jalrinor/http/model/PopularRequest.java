/*
 * Carries the query of the deal lists as plain fields, each tagged with the parameter key its
 * FieldName annotation names; the setters only store what they are given, and nothing here checks
 * or fills in a value.
 */
package com.jalrinor.http.model;

import com.jalrinor.baseapi.BaseApiPostRequest;
import com.jalrinor.baseapi.FieldName;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * Request body of the deal lists (check, top, find): the user's token, the filters, the searched
 * name, the sort and the page asked for.
 */
public class PopularRequest extends BaseApiPostRequest {

	@FieldName(parameter="accesstoken")
	private String accesstoken;

	/**
	 * Category and size are lists of integer ids; a list that is never set stays null rather than
	 * empty.
	 */
	@FieldName(parameter="category")
	private List<Integer> category;

	@FieldName(parameter="condition")
	private String condition;

	@FieldName(parameter="name")
	private String name;

	/**
	 * A primitive, so a request whose page is never set asks for page 0.
	 */
	@FieldName(parameter="page")
	private int page;

	@FieldName(parameter="size")
	private List<Integer> size;

	@FieldName(parameter="sort")
	private String sort;

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	public void setCategory(List<Integer> category) {
		this.category = category;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setSize(List<Integer> size) {
		this.size = size;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	@Override
	public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException {
		return null;
	}
}
