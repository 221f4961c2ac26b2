// Part of a small replacement of Universal Image Loader (com.nostra13.universalimageloader):
// the registry serves only 1.8.2 and later, whose listener methods take (String, View, ...);
// this app implements the older no-argument forms below.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

/**
 * Told, on the main thread, how a display request goes.
 */
public interface ImageLoadingListener {

	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	void onLoadingComplete(Bitmap loadedImage);

	/** The view was given another image before this one arrived. */
	void onLoadingCancelled();
}
