package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class FetchDownloadImage extends AsyncTask<ImageView, Integer, Long> {

	public int drawable;
	@Override
	protected Long doInBackground(final ImageView... params) {
		// The image URL is read from the view's tag; an empty tag does nothing. The view is set on
		// the UI thread, and the helper fetches the image in the background itself.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				downloadImage(params[0]);
			}
		});
		return null;
	}

	public  void downloadImage(ImageView imageView) {
		String url = (String) imageView.getTag();
		if (!StringFactory.isEmpty(url)) {
			// The drawable field serves as the placeholder and must be set before execute.
			UrlImageViewHelper.setUrlDrawable(imageView, url, drawable,
					null);
		}
	}

}
