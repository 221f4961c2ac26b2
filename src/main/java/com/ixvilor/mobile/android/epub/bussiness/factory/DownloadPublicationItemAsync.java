/*
 * Downloads one publication file in the background and then registers it on the device. Before
 * execute, the caller fills the public fields: download item, user, roots, database adapter,
 * context, messages, optional views and listener. doInBackground streams the first URL into the
 * user's folder under bookDownloadRoot and sets isDownloadSucces. onProgressUpdate finds the
 * item's row views by tag and updates the loader, the publisher label and the item state.
 * onPostExecute unzips EPUB files, then hands EPUB and PDF files to DownloadItemUtility and tells
 * the listener the outcome.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilor.mobile.android.epub.bussiness.entity.IAsyncTaskResult;
import com.ixvilor.mobile.android.epub.entity.DownloadItem;
import com.ixvilor.mobile.android.epub.entity.PublicationItem;
import com.ixvilor.mobile.android.epub.entity.Subscriber;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * Downloads a publicationItem from the target web service
 * via returning a stream and write it to SD card, 
 * unzip and write the publicationItem to the devices database
 *
 */
public class DownloadPublicationItemAsync extends android.os.AsyncTask<String, String, String> {
	public DownloadItem currentDownloadItem;
	public PublicationItem currentItem;
	public Subscriber currentUser;
	private boolean isDownloadSucces = false;
	/**
	 * Only set by the EPUB unzip step; a PDF reaches the transfer step without it.
	 */
	private boolean isUnzipSucces = false;
	public ListView shelfPublicaitionListView;
	public RelativeLayout currentShelfRow;
	public ProgressBar publicationItemDownloadLoader;
	public PublicationDbAdapter mDbHelper;
	public Context currentActivity;
	public TextView publisherTextView;
	public IAsyncTaskResult listener;

	public String bookContentRoot;
	public String bookDownloadRoot;
	/**
	 * Assigned only once the space check passes, then reused by onPostExecute to build every file
	 * path.
	 */
	public String downloadRootDirectory;

	public String unzippingMessage;
	public String transferringMessage;
	public String transferringToDeviceMessage;


	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			// This connection only supplies the content length; the bytes are read through a
			// second stream opened from the same URL below.
			URL url = new URL(urls[0]);
			URLConnection connection = url.openConnection();
			connection.connect();

			long lenghtOfFile = connection.getContentLength();

			// The whole download is skipped, with success left false (reported as an error), when
			// free space does not exceed the reported length. A length of -1 (unknown) always passes.
			if (Utility.getExternalStorageAvailableSpace("") > lenghtOfFile) {

				String fileName = "";

				// Files go in a per-owner folder whose name comes from
				// Utility.getPublicationItemOwner on the username.
				downloadRootDirectory = bookDownloadRoot + Utility.getPublicationItemOwner(currentUser.getUsername()) + "/";


				String currentOutputType = currentDownloadItem.getOutputType().toLowerCase();

				// A PDF is saved as ".bin" and an EPUB as ".talritra"; any other type leaves the
				// name empty.
				if (currentOutputType
						.equalsIgnoreCase("pdf"))
					fileName = downloadRootDirectory + currentDownloadItem.getFileName() + ".bin";
				else if (currentOutputType
						.equalsIgnoreCase("epub"))
					fileName = downloadRootDirectory + currentDownloadItem.getFileName() + ".talritra";


				File directoryFile = new File(downloadRootDirectory);
				// The folder must exist before FileOutputStream can create the file inside it.
				if (!directoryFile.exists()) {
					directoryFile.mkdirs();
				}
				
				// Is Already exists on sdCard?
				File newFile = new File(fileName);
				// A file already on disk is reused; a failed download removes its partial file.
				if (!newFile.exists()) {
					// Input stream to read file - with 8k buffer
					InputStream input = new BufferedInputStream(url.openStream());

					// Output stream to write file
					OutputStream output = new FileOutputStream(fileName);

					try {
						byte data[] = new byte[1024];

						long total = 0;

						int count = 0;
						while ((count = input.read(data)) != -1) {
							// Progress is total times 100 over the reported length, truncated:
							// 256000 of 1024000 bytes publishes 25. Because total is a long, the
							// product does not overflow for large files.
							total += count;
							// publishing the progress
							publishProgress("" + (int) ((total * 100) / lenghtOfFile));
							output.write(data, 0, count);
						}

						// Reached only when read returns -1; an exception in read or write leaves
						// the flag false, so the finally block deletes the partial file.
						isDownloadSucces = true;

						// flushing output
						output.flush();
					} finally {
						// closing streams
						output.close();
						input.close();
						if (!isDownloadSucces)
							newFile.delete();
					}
				} else {
					// A reused file is reported as 100 percent so the row is shown as complete.
					publishProgress("" + 100);
					isDownloadSucces = true;
				}
			}

		} catch (Exception e) {
			// The failure is reported on the UI thread, in onPostExecute.
			isDownloadSucces = false;
		}
		return null;

	}

	@Override
	protected void onProgressUpdate(String... progress) {
		Log.d("DownloadPublicationItemAsync", progress[0]);

		if (this.shelfPublicaitionListView != null) {
			// Rows are tagged with the item id, and their loader and publisher views with spinner
			// or publisher plus the id; each update looks them up again.
			RelativeLayout row = (RelativeLayout) this.shelfPublicaitionListView.findViewWithTag(
					this.currentItem.getId());
			if (row != null) {
				this.publicationItemDownloadLoader = (ProgressBar) row.findViewWithTag("spinner"
						+ this.currentItem.getId());
				 this.publisherTextView = (TextView) row.findViewWithTag("publisher" +
				 this.currentItem.getId());
			}
		}

		if (this.currentItem != null) {
			// The percent string is parsed back to an int; exactly 100 marks the item COMPLETE and
			// any other value DOWNLOADING.
			this.currentItem.setDownloadProgress(Integer.parseInt(progress[0]));
			if (this.currentItem.getDownloadProgress() == 100) {
				if(this.publisherTextView != null){
					this.publisherTextView.getHandler().post(new Runnable() {

						@Override
						public void run() {
							// Show the publisher again
							publisherTextView.setVisibility(View.VISIBLE);
						}
					});
				}
				// publicationItemDownloadLoader must be non-null here, either set by the caller or
				// found in the row above.
				this.currentItem.setDownloadState(PublicationItem.DownloadState.COMPLETE);
				// Download complete, hide the loader
				this.publicationItemDownloadLoader.setVisibility(View.GONE);
			} else {
				if(this.publisherTextView != null){
					this.publisherTextView.getHandler().post(new Runnable() {

						@Override
						public void run() {
							// Hide the publisher while downloading
							publisherTextView.setVisibility(View.GONE);
						}
					});
				}
				// Downloading in progress, show the loader
				this.publicationItemDownloadLoader.setVisibility(View.VISIBLE);
				this.currentItem.setDownloadState(PublicationItem.DownloadState.DOWNLOADING);
			}
		}

		// Update the progress bar
		this.publicationItemDownloadLoader.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String unused) {
		// The unzip source is the downloaded name with the extension Utility derives from the item
		// URL, while newFilePath always ends in .bin and is what the database row records.
		String oldFilePath = downloadRootDirectory + this.currentDownloadItem.getFileName()
				+ Utility.getFileExtensionFromUrl(this.currentDownloadItem.getUrl());
		String currentOutput = this.currentDownloadItem.getOutputType().toLowerCase();
		String newFilePath = downloadRootDirectory + this.currentDownloadItem.getFileName() + "." + "bin";

		if (isDownloadSucces) {
			if (currentOutput.equalsIgnoreCase("EPUB")) {
				Toast.makeText(currentActivity, unzippingMessage, Toast.LENGTH_LONG).show();
				// The archive password is derived by Utility.getFilePassword from the user id and
				// the device MAC address.
				String password = Utility.getFilePassword(currentUser.getId(), Utility.getMacAddress(currentActivity));
				try {
					Utility.unzip(oldFilePath, downloadRootDirectory, password, currentOutput);
					isUnzipSucces = true;
				} catch (Exception e) {
					// On unzip failure the listener is told here, and the transfer step below is
					// skipped because the flag stays false.
					isUnzipSucces = false;
					e.printStackTrace();
					if (this.listener != null) {
						this.listener.onTaskError();
					}
				}
			}
			if (isUnzipSucces || currentOutput.equalsIgnoreCase("PDF")) {
				Toast.makeText(currentActivity, transferringMessage, Toast.LENGTH_LONG).show();
				try {
					// No trailing slash is added here; writePublicationItemToDevice inserts one
					// before the cover file name.
					String contentRootDirectory = bookContentRoot + Utility.getPublicationItemOwner(currentUser.getUsername());
					Toast.makeText(currentActivity, transferringMessage, Toast.LENGTH_LONG).show();
					DownloadItemUtility.writePublicationItemToDevice(this.currentActivity, this.mDbHelper, newFilePath, downloadRootDirectory, contentRootDirectory, currentOutput, this.currentDownloadItem.getPublicationItem(), currentUser.getUsername());
					Toast.makeText(currentActivity, this.transferringToDeviceMessage, Toast.LENGTH_LONG).show();
					if (this.currentItem != null) {
						this.currentItem.setExistOnDb(true);
					}
					if (this.listener != null) {
						this.listener.onTaskCompleted();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (this.listener != null) {
						this.listener.onTaskError();
						this.publicationItemDownloadLoader.setVisibility(View.GONE);
					}
				}
			}
		} else if (this.listener != null) {
			// A failed download, including one skipped for lack of space, is reported only when a
			// listener is set.
			this.listener.onTaskError();
			this.publicationItemDownloadLoader.setVisibility(View.GONE);
			if (this.publisherTextView != null) {
				publisherTextView.setVisibility(View.VISIBLE);
			}
		}
	}
}
