/*
 * Plain holder pairing a numeric id with a sub-brand name.
 */
package com.jalrinor.pojo;

public class ItemSubBrand {

	public int id;
	public String brand_name;

	public ItemSubBrand(int id, String brand_name) {
		this.id = id;
		this.brand_name = brand_name;
	}
}
