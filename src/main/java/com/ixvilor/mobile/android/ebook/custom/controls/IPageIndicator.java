package com.ixvilor.mobile.android.ebook.custom.controls;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface IPageIndicator {
	/**
	 * Ties the indicator to the pager whose current page it shows.
	 */
	void setViewPager(ViewPager viewPager);
}
