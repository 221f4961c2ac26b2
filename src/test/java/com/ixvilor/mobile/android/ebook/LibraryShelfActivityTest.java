package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.artifex.mupdf.MuPDFActivity;
import com.ixvilor.mobile.android.ebook.controls.ShelfListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryShelfActivityTest {

	private String user;

	@Before
	public void setUp() throws Exception {
		ShopTestSupport.newDevice();
		user = LibrarySteps.newUser(2, 6, 9);
	}

	@After
	public void removeUsersFiles() {
		LibrarySteps.removeFiles(user);
	}

	/** The names of the shelf's items and whether each is shown as on the device (full opacity). */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		ShelfListAdapter adapter = (ShelfListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.publicationItemList.size(); i++) {
			ImageView cover = adapter.getView(i, null, list).findViewById(R.id.cover);
			rows.append(adapter.publicationItemList.get(i).getName()).append(cover.getImageAlpha() == 255 ? " +;" : " -;");
		}
		return rows.toString();
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void listsTheTypesItemsAPageAtATime() {
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		ListView list = shelf.findViewById(R.id.list);
		assertEquals("Rüzgârın Kızı -;", rows(list));

		// Scrolled to the end, where the scroll comes to rest.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shelf.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShopTestSupport.waitFor(() -> ((ShelfListAdapter) list.getAdapter()).publicationItemList.size() == 2);
		assertEquals("Rüzgârın Kızı -;Eski Şehir Notları -;", rows(list));
	}

	@Test
	public void searchListsTheUsersMatchingItems() {
		LibraryActivity library = LibrarySteps.tap(LibrarySteps.logIn(user, "sifre1"), R.id.libraryButton,
				LibraryActivity.class);
		EditText search = library.findViewById(R.id.searchKeyword);
		search.requestFocus();
		search.setText("notları");
		library.findViewById(R.id.list).requestFocus();
		LibraryShelfActivity found = LibrarySteps.next(library, LibraryShelfActivity.class);
		ListView list = found.findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(found.getString(R.string.searchResutTitle),
				((TextView) found.findViewById(R.id.shopTitleText)).getText().toString());
		assertEquals("Eski Şehir Notları -;", rows(list));
	}

	@Test
	public void downloadsAnItemNotOnTheDevice() throws Exception {
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		ListView list = shelf.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(shelf.getString(R.string.downloadItemFromLibraryMessage), LibrarySteps.alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		while (!LibraryShelfActivity.isDownloadStart) // the button's click, and nothing after it
			shadowOf(Looper.getMainLooper()).runOneTask();
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(shelf.getString(R.string.hasDownloadProcess), LibrarySteps.alert());

		ShopTestSupport.waitFor(() -> LibrarySteps.onDevice(shelf, 2));
		assertTrue(ShadowToast.showedToast(shelf.getString(R.string.downloadSucces)));
		assertEquals(100, ((ProgressBar) list.findViewWithTag("spinner2")).getProgress());
		assertEquals("Rüzgârın Kızı +;Eski Şehir Notları -;", rows(list));
		String owner = Utility.getPublicationItemOwner(user);
		Cursor row = LibrarySteps.row(shelf, 2, user);
		assertEquals("epub", row.getString(row.getColumnIndex("Output")));
		File book = new File(row.getString(row.getColumnIndex("FilePath")));
		File cover = new File(row.getString(row.getColumnIndex("CoverPath")));
		assertEquals(new File(shelf.getString(R.string.bookDownloadRoot) + owner, "publication2.bin"), book);
		assertTrue(new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8).contains("<h1>Rüzgârın Kızı</h1>"));
		assertEquals(new File(shelf.getString(R.string.bookContentRoot) + owner, "2Cover.png"), cover);
		ShopTestSupport.waitFor(() -> cover.length() > 0);
	}

	@Test
	public void opensTheReaderTheOutputTypeNames() {
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		LibrarySteps.download(shelf, 0);
		LibrarySteps.download(shelf, 1);
		ListView list = shelf.findViewById(R.id.list);
		String books = shelf.getString(R.string.bookDownloadRoot) + Utility.getPublicationItemOwner(user) + "/";

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent epub = shadowOf(shelf).getNextStartedActivity();
		assertEquals(FBReader.class.getName(), epub.getComponent().getClassName());
		assertEquals(books + "publication2.bin", epub.getStringExtra("BookPath"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent pdf = shadowOf(shelf).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(Uri.parse(books + "publication6.bin"), pdf.getData());
		assertEquals("Eski Şehir Notları", pdf.getStringExtra("title"));
		assertEquals(Utility.getFilePassword(BaseActivity.currentUserId, Utility.getMacAddress(shelf)),
				pdf.getStringExtra("password"));
	}

	@Test
	public void deletesAnItemFromTheDevice() {
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		LibrarySteps.download(shelf, 0);
		ListView list = shelf.findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(shelf.getString(R.string.deleteConfirmation), LibrarySteps.alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shelf.getString(R.string.deleteSuccesfull), LibrarySteps.alert());
		assertFalse(LibrarySteps.onDevice(shelf, 2));

		LibraryShelfActivity reopened = LibrarySteps.next(shelf, LibraryShelfActivity.class);
		ListView again = reopened.findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> again.getAdapter() != null);
		assertEquals("Rüzgârın Kızı -;Eski Şehir Notları -;", rows(again));
	}

	@Test
	public void withoutNetworkListsWhatTheDeviceHolds() {
		ShopTestSupport.typesLastRefreshedAnotherDay();
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		LibrarySteps.download(shelf, 1);
		shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		LibraryActivity library = LibrarySteps.tap(shelf, R.id.libraryButton, LibraryActivity.class);
		assertEquals("Kitap 1;Dergi 0;Gazete 0;", LibraryActivityTest.rows(library, 3));
		assertEquals("Eski Şehir Notları +;", rows(LibrarySteps.openShelf(library, 0).findViewById(R.id.list)));
	}
}
