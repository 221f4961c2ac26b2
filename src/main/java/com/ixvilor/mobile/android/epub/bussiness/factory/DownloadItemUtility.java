/*
 * Records a finished download on the device. It starts a DownloadFileAsync to fetch the cover
 * image into the content root, then creates the publication's database row and logs the new row
 * id. The row stores both the publication file path and the cover path, so both are built before
 * the insert.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.content.Context;
import android.util.Log;

import com.ixvilor.mobile.android.epub.entity.PublicationItem;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Calendar;

public class DownloadItemUtility {
	public static void writePublicationItemToDevice(Context context, PublicationDbAdapter mDbHelper, String newFilePath, String bookDownloadRoot, String bookContentRoot, String outputType, PublicationItem publicationItem, String userName) throws IOException, GeneralSecurityException {
		String url = publicationItem.getCoverUrl();
		String extension = Utility.getFileExtensionFromUrl(url);
		// The cover name is the item id, Cover, then whatever extension Utility derives from the
		// URL; id 42 gives 42Cover followed by it.
		String fileName = Long.toString(publicationItem.getId()) + "Cover" + extension;
		String coverFilePath = bookContentRoot + "/" + fileName;
		saveImageToExternalStorage(context, publicationItem.getCoverUrl(), coverFilePath);
		writeLog("publicationID = ", Long.toString(savePubliationItemToDB(mDbHelper, publicationItem, outputType, userName, newFilePath, coverFilePath)));
	}

	private static void writeLog(String tag, String message) {
		Calendar c = Calendar.getInstance();
		int minute = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		// A blank message is replaced by the current minute and second, as in 7:45.
		if (StringFactory.isNotBlank(message)) {
			Log.d(tag, message);
		} else {
			Log.d(tag, Integer.toString(minute) + ":" + Integer.toString(seconds));
		}
	}

	private static Long savePubliationItemToDB(PublicationDbAdapter mDbHelper, PublicationItem publicationItem, String outputType, String userName, String publicationItemPath, String coverPath) {
		String owner = Utility.getPublicationItemOwner(userName);
		// Only the first entry of getTypes is stored, so the item needs at least one type or this
		// throws.
		return mDbHelper.createPublication(
				publicationItem.getName(), 
				publicationItem.getTypes()[0].getId(), 
				publicationItem.getId(), 
				outputType, 
				publicationItem.getCoverUrl(), 
				publicationItem.getPublisherName(), 
				publicationItem.getWriterName(), 
				owner, 
				publicationItemPath, 
				coverPath);
	}
	
	public static void saveImageToExternalStorage(Context context, String imageUrl, String fullFilePath) {
		String[] urls = new String[] {imageUrl};
		DownloadFileAsync downloadFiles = new DownloadFileAsync(urls);
		downloadFiles.fpath = fullFilePath;
		downloadFiles.execute(urls);
	}
}
