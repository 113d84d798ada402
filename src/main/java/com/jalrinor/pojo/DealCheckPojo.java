/*
 * Carries one listing as plain fields with getters and setters, and is Serializable so a listing
 * can be put whole into an Intent extra. The only conversion is in setLikes, which turns the
 * server's text count into the int that getLikes returns.
 */
package com.jalrinor.pojo;

import java.io.Serializable;

/**
 * One listing as the server sends it; it travels to the details screens as the "sampleObject"
 * extra.
 */
public class DealCheckPojo implements Serializable {

	/**
	 * Stated explicitly so the serialized form does not rest on a version number computed from the
	 * class's members.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String description;
	private String condition;
	private String sizes;
	private int price;
	private String product_url;
	private String image_url;
	private String logo;
	private String seller_name;
	private int likes;
	private String like_status;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getSizes() {
		return sizes;
	}
	public void setSizes(String sizes) {
		this.sizes = sizes;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getProduct_url() {
		return product_url;
	}
	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getSeller_name() {
		return seller_name;
	}
	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}
	// A number, so that the card can show one more like after a like.
	public int getLikes() {
		return likes;
	}
	// The popular grid keeps likes as text.
	public void setLikes(String likes) {
		// Integer.parseInt throws NumberFormatException on null, empty or non-digit text such as
		// "12 likes", and on counts beyond Integer.MAX_VALUE; "17" gives 17.
		this.likes = Integer.parseInt(likes);
	}
	public String getLike_status() {
		return like_status;
	}
	public void setLike_status(String like_status) {
		this.like_status = like_status;
	}
}
