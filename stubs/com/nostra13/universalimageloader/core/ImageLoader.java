// Part of a small replacement of Universal Image Loader (com.nostra13.universalimageloader):
// the registry serves only 1.8.2 and later, whose listener methods differ from the ones this
// app calls. Only the members the app uses; it really fetches and shows the images.
package com.nostra13.universalimageloader.core;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Fetches images on a thread pool and shows them in ImageViews on the main thread.
 */
public class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	private static final ImageLoadingListener NO_LISTENER = new ImageLoadingListener() {
		public void onLoadingStarted() {
		}

		public void onLoadingFailed(FailReason failReason) {
		}

		public void onLoadingComplete(Bitmap loadedImage) {
		}

		public void onLoadingCancelled() {
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/** The address each view was last asked to show (main thread only). */
	private final Map<ImageView, String> viewUris = new WeakHashMap<ImageView, String>();
	private ExecutorService executor;

	public static ImageLoader getInstance() {
		return instance;
	}

	/** The first configuration stays; later calls change nothing. */
	public synchronized void init(final ImageLoaderConfiguration configuration) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(configuration.threadPoolSize, r -> {
				Thread thread = new Thread(r);
				thread.setPriority(configuration.threadPriority);
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	/** The view's pending load, if any, no longer shows its image (its listener hears onLoadingCancelled). */
	public void cancelDisplayTask(ImageView imageView) {
		viewUris.remove(imageView);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, NO_LISTENER);
	}

	public void displayImage(final String uri, final ImageView imageView, final DisplayImageOptions options,
			final ImageLoadingListener listener) {
		viewUris.put(imageView, uri);
		listener.onLoadingStarted();
		if (uri == null || uri.length() == 0) {
			listener.onLoadingFailed(FailReason.UNKNOWN);
			return;
		}
		Bitmap cached = options.cacheInMemory ? memoryCache.get(uri) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			listener.onLoadingComplete(cached);
			return;
		}
		executor.execute(() -> {
			Bitmap bitmap = null;
			FailReason reason = FailReason.DECODING_ERROR;
			try (InputStream in = new URL(uri).openStream()) {
				// Decoded at full size; Universal Image Loader scales down to the view.
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				reason = FailReason.IO_ERROR;
			}
			if (bitmap != null && options.cacheInMemory) {
				memoryCache.put(uri, bitmap);
			}
			final Bitmap loaded = bitmap;
			final FailReason failReason = reason;
			handler.post(() -> {
				if (!uri.equals(viewUris.get(imageView))) {
					listener.onLoadingCancelled();
					return;
				}
				if (loaded == null) {
					listener.onLoadingFailed(failReason);
				} else {
					imageView.setImageBitmap(loaded);
					listener.onLoadingComplete(loaded);
				}
			});
		});
	}
}
