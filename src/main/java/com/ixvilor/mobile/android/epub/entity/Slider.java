/*
 * Holds one slider's text id, name and image URL. SliderPagerAdapter loads the URL and passes the
 * id and name on when the slider is tapped.
 */
package com.ixvilor.mobile.android.epub.entity;

public class Slider {
	private String id;
	private String name;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
