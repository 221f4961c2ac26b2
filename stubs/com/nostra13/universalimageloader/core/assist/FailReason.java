// Part of a small replacement of Universal Image Loader (com.nostra13.universalimageloader):
// the registry serves only 1.8.2 and later, whose listener methods differ from the ones this
// app calls. Only the members the app uses.
package com.nostra13.universalimageloader.core.assist;

/**
 * Why an image was not shown.
 */
public enum FailReason {
	/** No address was given. */
	UNKNOWN,
	/** The image could not be fetched. */
	IO_ERROR,
	/** The fetched data is not an image. */
	DECODING_ERROR
}
