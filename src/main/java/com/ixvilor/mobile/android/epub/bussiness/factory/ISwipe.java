package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.view.View;

/**
 * 
 * This interface pose a pure call back mechanism
 * on the each and every swipe direction (TOP-TO-BOTTOM, etc..)
 *
 */
public interface ISwipe {
	/**
	 * Each method is called with the swiped view, one per direction.
	 */
	void top2bottom(View v);

	void bottom2top(View v);

	void left2right(View v);

	void right2left(View v);

}
