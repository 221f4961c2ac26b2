/*
 * Copies the first URL given to the constructor into the file at fpath on a background thread,
 * creating any missing parent folders first. Any failure is logged and the task still ends with a
 * null result, so callers cannot tell success from failure through the result.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the first of its URLs to the file fpath, making the file's folder first.
 */
public class DownloadFileAsync extends AsyncTask<String, Void, Void> {
	/**
	 * Must be set before execute. A null fpath fails in new File, and that failure is only logged
	 * like any other.
	 */
	public String fpath;

	private String[] urls;

	public DownloadFileAsync(String[] urls) {
		this.urls = urls;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			File file = new File(fpath);
			File folder = file.getParentFile();
			if (folder != null && !folder.exists()) {
				folder.mkdirs();
			}
			InputStream input = new URL(urls[0]).openStream();
			OutputStream output = new FileOutputStream(file);
			// The finally block closes both streams even when a read or write throws; the output
			// is closed first.
			try {
				// A 1 KB buffer. Writing only count bytes keeps the short last read exact.
				byte[] data = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
			} finally {
				output.close();
				input.close();
			}
		} catch (Exception e) {
			Log.e("DownloadFileAsync", "download failed: " + fpath, e);
		}
		return null;
	}
}
