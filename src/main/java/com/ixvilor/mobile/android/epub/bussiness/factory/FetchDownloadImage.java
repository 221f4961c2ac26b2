package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class FetchDownloadImage extends AsyncTask<ImageView, Integer, Long> {

	public int drawable;
	@Override
	protected Long doInBackground(ImageView... params) {
		// The image URL is read from the view's tag; an empty tag does nothing.
		downloadImage((ImageView) params[0]);
		return null;
	}

	public  void downloadImage(ImageView tempImageView) {
		String url = (String) tempImageView.getTag();
		if (!StringFactory.isEmpty(url)) {
			// The drawable field serves as the placeholder and must be set before execute.
			UrlImageViewHelper.setUrlDrawable(tempImageView, url, drawable,
					null);
		}
	}

}
