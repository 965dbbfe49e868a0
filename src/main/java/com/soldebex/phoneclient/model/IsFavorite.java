/*
 * Holds the favourite count and the favourite flag. The fields are package-private, so code in the
 * same package can set them without the setters.
 */
package com.soldebex.phoneclient.model;

public class IsFavorite {
	int favorite_count;
	int isfavorite;

	public int getFavorite_count() {
		return favorite_count;
	}
	public void setFavorite_count(int favorite_count) {
		this.favorite_count = favorite_count;
	}
	public int getIsfavorite() {
		return isfavorite;
	}
	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}

	

}
