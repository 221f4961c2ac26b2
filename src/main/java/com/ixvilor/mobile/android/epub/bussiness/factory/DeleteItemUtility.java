/*
 * Removes a downloaded publication by deleting its database row first. Only if that succeeds are
 * the content root and the downloaded .bin file removed from storage. The returned flag reflects
 * the database deletion alone; the results of the file deletions are ignored.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import com.ixvilor.mobile.android.epub.entity.PublicationItem;

import java.io.File;

public class DeleteItemUtility {

	public static boolean deletePublicationItem(
			PublicationDbAdapter mDbHelper, PublicationItem publicationItem,
			String bookContentRoot, String bookDownloadRoot, String outputType,
			String userHash) {
		boolean isSuccess = deletePublicationItemFromDb(mDbHelper,
				publicationItem.getId());
		if (isSuccess) {
			deleteFileContentFromSdCard(bookContentRoot);
			deleteFile(publicationItem, bookDownloadRoot,
					outputType, userHash);
		}

		return isSuccess;
	}

	private static boolean deleteFile(PublicationItem publicationItem,	String bookDownloadRoot, String outputType, String userHash) {

		// The path is the download root, the user hash, then the item id plus .bin; id 42 with
		// root /d/ and hash ab gives /d/ab/42.bin.
		String downloadRootDirectory = bookDownloadRoot + userHash + "/";

		boolean isSuccess = false;
		String fileName = downloadRootDirectory + publicationItem.getId() + ".bin";

		File directoryFile = new File(downloadRootDirectory);
		if (!directoryFile.exists()) {
			directoryFile.mkdirs();
		}

		if (StringFactory.isNotBlank(fileName)) {
			File newFile = new File(fileName);

			if (newFile.exists()) {
				isSuccess = newFile.delete();
			}
		}
		
		return isSuccess;
	}

	private static boolean deleteFileContentFromSdCard(String bookContentRoot) {
		boolean isSuccess = false;
		try {
			File contents = new File(bookContentRoot);
			if (contents.exists()) {
				contents.delete();
			}
			// Reports success whenever no exception is thrown, whatever delete returned.
			isSuccess = true;
		} catch (Exception e) {

		}
		return isSuccess;
	}

	private static boolean deletePublicationItemFromDb(
			PublicationDbAdapter mDbHelper, long publicationId) {
		return mDbHelper.deletePublicationByPublicationId(publicationId);
	}
}
