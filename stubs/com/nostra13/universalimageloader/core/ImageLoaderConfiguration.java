// Part of a small replacement of Universal Image Loader (com.nostra13.universalimageloader):
// the registry serves only 1.8.2 and later, whose listener methods differ from the ones this
// app calls. Only the members the app uses.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Loader-wide settings: the loading threads. The memory cache holds one bitmap per address
 * and is not bounded by memoryCacheSize; there is no disc cache.
 */
public final class ImageLoaderConfiguration {

	final int threadPoolSize;
	final int threadPriority;

	private ImageLoaderConfiguration(Builder builder) {
		threadPoolSize = builder.threadPoolSize;
		threadPriority = builder.threadPriority;
	}

	public static class Builder {
		private int threadPoolSize = 3;
		private int threadPriority = Thread.NORM_PRIORITY - 1;

		/**
		 * The context is ignored; the library uses it for its cache directories.
		 */
		public Builder(Context context) {
		}

		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			this.threadPriority = threadPriority;
			return this;
		}

		public Builder memoryCacheSize(int memoryCacheSize) {
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			return this;
		}

		public Builder discCacheFileNameGenerator(Md5FileNameGenerator generator) {
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
