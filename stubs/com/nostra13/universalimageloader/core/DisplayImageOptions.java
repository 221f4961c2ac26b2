// Part of a small replacement of Universal Image Loader (com.nostra13.universalimageloader):
// the registry serves only 1.8.2 and later, whose listener methods differ from the ones this
// app calls. Only the members the app uses.
package com.nostra13.universalimageloader.core;

/**
 * Whether a display request keeps its image in the memory cache.
 */
public final class DisplayImageOptions {

	final boolean cacheInMemory;

	private DisplayImageOptions(Builder builder) {
		cacheInMemory = builder.cacheInMemory;
	}

	public static class Builder {
		private boolean cacheInMemory;

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		/** Accepted; this replacement has no disc cache. */
		public Builder cacheOnDisc() {
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
