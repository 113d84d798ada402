/*
 * Plain holder for a brand's id, name and its sub-brand list; the constructor replaces the empty
 * default list with the one passed in.
 */
package com.jalrinor.pojo;

import java.util.ArrayList;

public class ItemBrands {
	public ArrayList<ItemSubBrand> listSubTypes = new ArrayList<ItemSubBrand>();
	public int id;
	public String brand_name;

	public ItemBrands(int id, String brand_name,
			ArrayList<ItemSubBrand> listSubTypes) {
		this.id = id;
		this.brand_name = brand_name;
		this.listSubTypes = listSubTypes;

	}
}
