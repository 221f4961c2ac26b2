/*
 * Checks that getFileExtensionFromUrl takes the extension from the address's last path part,
 * giving .png when that part has none.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityTest {

	@Test
	public void fileExtensionComesFromTheLastPartOfTheAddress() {
		assertEquals(".jpg", Utility.getFileExtensionFromUrl("http://covers.example:8081/img/cover-1.jpg"));
		assertEquals(".png", Utility.getFileExtensionFromUrl("http://covers.example:8081/img/cover-1"));
	}
}
