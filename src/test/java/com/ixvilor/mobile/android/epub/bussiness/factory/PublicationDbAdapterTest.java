/*
 * Checks that the id createPublicationType returns finds the stored type, and that deleting by it
 * leaves a fetch by that id with no rows. newDevice clears the adapter's singleton first, so the
 * test works on a fresh instance.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixvilor.mobile.android.ebook.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PublicationDbAdapterTest {

	@Test
	public void aPublicationTypeIsFoundAndDeletedByTheIdItsInsertGave() {
		ShopTestSupport.newDevice();
		PublicationDbAdapter db = PublicationDbAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
		long id = db.createPublicationType(1, "Kitap", "/img/type-1.png", "");
		assertEquals(1, db.fetchPublicationType(id).getCount());
		assertTrue(db.deletePublicationType(id));
		assertEquals(0, db.fetchPublicationType(id).getCount());
	}
}
