package com.jalrinor.pojo;

/**
 * Holds one listing; likes and like_status are kept as strings exactly as given, and price is a
 * whole number.
 */
public class ItemPopular {
		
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
		
	public ItemPopular(int nid, String name, String desc, String seller_name, String likes,String condition,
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
	
	
}
