/*
 * Holds one card of the popular grid in public fields, so callers may read or write them directly
 * or through the setters. Unlike the listing type, likes stays text here, and a selected flag is
 * kept beside the server's values.
 */
package com.jalrinor.pojo;

public class ItemPopularPojo {
		
	public int nid;
	public String name;
	public String desc;
	public String seller_name;
	public String likes;
	public String condition;
	public String product_url;
	public int price;
	public String size;
	public String image;
	public String  logo;
	public String like_status;
	/**
	 * Not a constructor argument: every instance starts unselected, and only setSelected or a
	 * direct write changes it.
	 */
	public boolean selected;

	public ItemPopularPojo() {
	}
		
	/**
	 * Takes price after product_url, not in field order, and leaves selected false; the
	 * no-argument constructor leaves every reference field null and nid and price at 0.
	 */
	public ItemPopularPojo(int nid, String name, String desc, String seller_name, String likes,String condition,
			String product_url,int price,String size,String image,String logo,String like_status ) {
		this.nid = nid;
		this.name = name;
		this.desc = desc;
		this.seller_name = seller_name;
		this.likes = likes;
		this.condition = condition;
		this.product_url = product_url;
		this.size = size;
		this.image = image;		
		this.logo = logo;
		this.price = price;
		this.like_status = like_status;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLike_status(String like_status) {
		this.like_status = like_status;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
