/*
 * Plain holder pairing a numeric id with a size label.
 */
package com.jalrinor.pojo;

public class ItemSize {
	public static final String ItemSize = null;
	public int id;
	public String size;

	public ItemSize(int id, String size) {
		this.id = id;
		this.size = size;
	}	
}
