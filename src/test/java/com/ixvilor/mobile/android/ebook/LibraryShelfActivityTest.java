/*
 * Robolectric tests of a type's shelf, the list of the user's publications of that type, checked
 * against the shop's data and the device's database. Each test starts on a new device with a new
 * shop user who owns items 2, 6 and 9. It logs in, opens the library and taps a type row through
 * LibrarySteps, and the After method removes the files that user's downloads wrote. rows reads
 * each item's name and cover opacity, so "+" marks an item held on the device and "-" one that is
 * not, and nextPage drives paging by scrolling. The tests cover paging online and offline, shelf
 * and library search, downloading, a broken download, opening the readers, deleting and listing
 * without network.
 */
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import com.artifex.mupdf.MuPDFActivity;
import com.ixvilor.mobile.android.ebook.controls.ShelfListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.ixvilor.mobile.android.epub.entity.PublicationItem;
import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryShelfActivityTest {

	/**
	 * Set in setUp, and replaced by a test that uses a fixed account, so the After method removes
	 * the files of whichever user the test used.
	 */
	private String user;

	@Before
	public void setUp() throws Exception {
		ShopTestSupport.newDevice();
		user = LibrarySteps.newUser(2, 6, 9);
	}

	@After
	public void removeUsersFiles() {
		ShopTestSupport.endImageLoads();
		LibrarySteps.removeFiles(user);
	}

	/** The names of the shelf's items and whether each is shown as on the device (full opacity). */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		ShelfListAdapter adapter = (ShelfListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.publicationItemList.size(); i++) {
			ImageView cover = adapter.getView(i, null, list).findViewById(R.id.cover);
			// An item held on the device is drawn at full alpha (255); any other alpha counts as
			// not on the device.
			rows.append(adapter.publicationItemList.get(i).getName()).append(cover.getImageAlpha() == 255 ? " +;" : " -;");
		}
		return rows.toString();
	}

	/** Scrolls the shelf to its end, where the scroll comes to rest, and waits until it lists that many rows. */
	private static void nextPage(LibraryShelfActivity shelf, int rows) {
		ListView list = shelf.findViewById(R.id.list);
		// Selecting the last position scrolls to the end, and idling lets the list lay out before
		// the listener is told the scroll stopped.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// setSelection reports no scroll state, so the idle state is passed to the activity's
		// listener by hand; at the end of the list that state asks for the next page.
		shelf.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// rows is the total expected once the page is appended, for example 2 on the first page,
		// then 3 after the next.
		ShopTestSupport.waitFor(() -> ((ShelfListAdapter) list.getAdapter()).publicationItemList.size() == rows);
	}

	@Test
	@Config(qualifiers = "h300dp") // two rows a page
	public void listsTheTypesItemsAPageAtATime() throws Exception {
		user = "deniz"; // three books of its own, on campaign downloads
		ShopTestSupport.typesLastRefreshedAnotherDay();
		LibrarySteps.own(LibrarySteps.session("deniz", "okur789"), 1, 3, 4);
		LibraryShelfActivity shelf = LibrarySteps.shelf("deniz", "okur789", 0);
		ListView list = shelf.findViewById(R.id.list);
		// Only two rows fit the 300dp screen, so the first page holds two of the three owned
		// items, none of them on the device yet.
		assertEquals("Sessiz Liman -;Kısa Günler -;", rows(list));
		nextPage(shelf, 3);
		assertEquals("Sessiz Liman -;Kısa Günler -;Yıldızların Dili -;", rows(list));

		// Without network the shelf pages through the items the device holds, in the order it got them.
		for (int position : new int[] { 0, 2, 1 }) {
			// The id is taken before the click, so the wait can look for that item in the
			// database.
			int id = ((ShelfListAdapter) list.getAdapter()).publicationItemList.get(position).getId();
			list.setSelection(position);
			// The click below uses getChildAt(0), so the target row must first be scrolled to the
			// top of the visible list.
			ShopTestSupport.waitFor(() -> list.getFirstVisiblePosition() == position);
			list.performItemClick(list.getChildAt(0), position, position);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShopTestSupport.waitFor(() -> LibrarySteps.onDevice(shelf, id));
		}
		for (int id : new int[] { 90, 91 }) { // two more on the device, so the list has a third page
			// These rows are inserted straight into the device database under the same owner key
			// that the downloads use.
			PublicationDbAdapter.getInstance(shelf).open().createPublication("Ek " + id, 1, id, "epub", "", "", "",
					Utility.getPublicationItemOwner("deniz"), "", "");
		}
		// A null active network makes the app see no connection, so the reopened shelf reads the
		// items from the device.
		shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LibraryShelfActivity offline = LibrarySteps.openShelf(LibrarySteps.tap(shelf, R.id.libraryButton, LibraryActivity.class), 0);
		// Five device items at two a page need two more pages after the first: 2, then 4, then 5
		// rows.
		nextPage(offline, 4);
		nextPage(offline, 5);
		assertEquals("Sessiz Liman +;Yıldızların Dili +;Kısa Günler +;Ek 90 +;Ek 91 +;",
				rows(offline.findViewById(R.id.list)));
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void searchesTheShelfAndTheWholeLibrary() {
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		// Row 0 (item 2) is downloaded, so the library search below finds one item that is held on
		// the device.
		LibrarySteps.download(shelf, 0);
		ListView list = shelf.findViewById(R.id.list);
		// The old adapter is kept, because the search puts a new adapter on the list, and a change
		// of adapter is how its end is detected.
		ListAdapter shelfRows = list.getAdapter();
		// A search on the shelf makes a new list of the type's matching items.
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.searchRelativeLayout).getVisibility());
		ShopScreens.search(shelf, "notları");
		ShopTestSupport.waitFor(() -> list.getAdapter() != shelfRows);
		assertEquals("Eski Şehir Notları -;", rows(list));

		// The library's search looks through every type, pages with its words, and marks what the device holds.
		LibraryActivity library = LibrarySteps.tap(shelf, R.id.libraryButton, LibraryActivity.class);
		assertEquals(View.VISIBLE, library.findViewById(R.id.searchRelativeLayout).getVisibility());
		// The single letter ı matches names in more than one type, so the results include books
		// and a magazine and fill a second page.
		ShopScreens.search(library, "ı");
		LibraryShelfActivity found = ShopScreens.next(library, LibraryShelfActivity.class);
		ListView foundList = found.findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> foundList.getAdapter() != null);
		assertEquals(found.getString(R.string.searchResutTitle), ShopScreens.title(found));
		assertEquals("Rüzgârın Kızı +;Eski Şehir Notları -;", rows(foundList));
		nextPage(found, 3);
		assertEquals("Rüzgârın Kızı +;Eski Şehir Notları -;Sanat Dünyası Sayı 4 -;", rows(foundList));

		// Deleting a found item opens the search again.
		foundList.getOnItemLongClickListener().onItemLongClick(foundList, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete a new shelf with the same search is started, and its first row now
		// shows "-".
		ListView again = ShopScreens.next(found, LibraryShelfActivity.class).findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> again.getAdapter() != null);
		assertEquals("Rüzgârın Kızı -;Eski Şehir Notları -;", rows(again));
	}

	@Test
	public void downloadsAnItemNotOnTheDevice() throws Exception {
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		ListView list = shelf.findViewById(R.id.list);
		// Row 0 is item 2, which is not on the device, so the tap asks whether to download it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(shelf.getString(R.string.downloadItemFromLibraryMessage), LibrarySteps.alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Main-looper tasks are run one at a time until the flag is set, so the second tap below
		// lands while the first download is still running.
		while (!LibraryShelfActivity.isDownloadStart) // the button's click, and nothing after it
			shadowOf(Looper.getMainLooper()).runOneTask();
		list.performItemClick(list.getChildAt(1), 1, 1);
		// A second download is refused while one is running.
		assertEquals(shelf.getString(R.string.hasDownloadProcess), LibrarySteps.alert());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(shelf); // left while it downloads

		ShopTestSupport.waitFor(() -> LibrarySteps.onDevice(shelf, 2));
		// On resume the activity reports the finished download with a toast, and the row's
		// progress bar stands at 100.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(shelf);
		assertTrue(ShadowToast.showedToast(shelf.getString(R.string.downloadSucces)));
		// Progress bars are tagged "spinner" plus the item id, so spinner2 is the bar of item 2.
		assertEquals(100, ((ProgressBar) list.findViewWithTag("spinner2")).getProgress());
		assertEquals("Rüzgârın Kızı +;Eski Şehir Notları -;", rows(list));
		String owner = Utility.getPublicationItemOwner(user);
		Cursor row = LibrarySteps.row(shelf, 2, user);
		assertEquals("epub", row.getString(row.getColumnIndex("Output")));
		File book = new File(row.getString(row.getColumnIndex("FilePath")));
		File cover = new File(row.getString(row.getColumnIndex("CoverPath")));
		// The book is stored as "<id>.bin" under bookDownloadRoot plus the owner folder, and the
		// cover as "<id>Cover.png" under bookContentRoot.
		assertEquals(new File(shelf.getString(R.string.bookDownloadRoot) + owner, "2.bin"), book);
		assertTrue(new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8).contains("<h1>Rüzgârın Kızı</h1>"));
		assertEquals(new File(shelf.getString(R.string.bookContentRoot) + owner, "2Cover.png"), cover);
		// The cover file can still be empty when the row appears, so the test waits for it to have
		// a size.
		ShopTestSupport.waitFor(() -> cover.length() > 0);

		// A book file the device holds already is taken as it is, and its row completes as well.
		Files.write(new File(book.getParentFile(), "6.bin").toPath(), "%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
		// Row 1 is item 6, whose 6.bin was written just above, so its download finds the file
		// already present.
		LibrarySteps.download(shelf, 1);
		assertEquals(100, ((ProgressBar) list.findViewWithTag("spinner6")).getProgress());

		// A row still loading its cover, rebound to an item with a cover file, shows that file.
		ShelfListAdapter adapter = (ShelfListAdapter) list.getAdapter();
		PublicationItem loading = adapter.publicationItemList.get(1);
		loading.setCoverUrl(loading.getCoverUrl() + "?" + System.nanoTime()); // not loaded yet
		View shown = adapter.getView(1, null, list);
		// Item 0 points at the cover file downloaded above, so rebinding row 1's view to it must
		// show that file at once.
		adapter.publicationItemList.get(0).setCoverPath(cover.getPath());
		adapter.getView(0, shown, list);
		LibraryActivityTest.keepsItsImage(shown, R.id.publicationItemLoader, R.id.cover);
	}

	@Test
	public void aDownloadBrokenOffShowsTheErrorAndKeepsNoPartOfTheFile() throws Exception {
		// Item 12 is owned by the user and listed on the shelf of type row 2.
		LibrarySteps.own(LibrarySteps.session(user, "sifre1"), 12); // its file breaks off half-way
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 2);
		ListView list = shelf.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShopTestSupport.waitFor(() -> shelf.getString(R.string.downloadError).equals(LibrarySteps.alert()));
		// The flag is cleared on failure, so a later download is not refused as already running.
		assertFalse(LibraryShelfActivity.isDownloadStart);
		// No partial 12.bin is left in the user's download folder.
		assertFalse(new File(shelf.getString(R.string.bookDownloadRoot) + Utility.getPublicationItemOwner(user), "12.bin").exists());
	}

	@Test
	public void opensTheReaderTheOutputTypeNames() {
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		LibrarySteps.download(shelf, 0);
		LibrarySteps.download(shelf, 1);
		ListView list = shelf.findViewById(R.id.list);
		// Both downloaded files are stored here as "<id>.bin"; the trailing slash joins the folder
		// to the file name.
		String books = shelf.getString(R.string.bookDownloadRoot) + Utility.getPublicationItemOwner(user) + "/";

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Item 2's output is epub, so the tap starts FBReader with the file path in the BookPath
		// extra.
		Intent epub = shadowOf(shelf).getNextStartedActivity();
		assertEquals(FBReader.class.getName(), epub.getComponent().getClassName());
		assertEquals(books + "2.bin", epub.getStringExtra("BookPath"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Item 6 starts MuPDF with the file as the intent's data, the item's name as title, and a
		// password built from the user id and the device's MAC address.
		Intent pdf = shadowOf(shelf).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(Uri.parse(books + "6.bin"), pdf.getData());
		assertEquals("Eski Şehir Notları", pdf.getStringExtra("title"));
		assertEquals(Utility.getFilePassword(BaseActivity.currentUserId, Utility.getMacAddress(shelf)),
				pdf.getStringExtra("password"));
	}

	@Test
	public void deletesAnItemFromTheDevice() {
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		LibrarySteps.download(shelf, 0);
		File book = new File(shelf.getString(R.string.bookDownloadRoot) + Utility.getPublicationItemOwner(user), "2.bin");
		assertTrue(book.exists());
		ListView list = shelf.findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(shelf.getString(R.string.deleteConfirmation), LibrarySteps.alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work that follows the confirmation, so the success alert is showing
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shelf.getString(R.string.deleteSuccesfull), LibrarySteps.alert());
		assertFalse(LibrarySteps.onDevice(shelf, 2));
		assertFalse(book.exists());

		// The delete starts a new shelf, which lists both items again, neither of them on the
		// device.
		LibraryShelfActivity reopened = ShopScreens.next(shelf, LibraryShelfActivity.class);
		ListView again = reopened.findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> again.getAdapter() != null);
		assertEquals("Rüzgârın Kızı -;Eski Şehir Notları -;", rows(again));
	}

	@Test
	public void withoutNetworkListsWhatTheDeviceHolds() {
		ShopTestSupport.typesLastRefreshedAnotherDay();
		LibraryShelfActivity shelf = LibrarySteps.shelf(user, "sifre1", 0);
		// Row 1 (item 6) is downloaded, leaving one book held on the device.
		LibrarySteps.download(shelf, 1);
		// The types' refresh stores its day.
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
				shelf.getApplicationParameterValue(PublicationDbAdapter.getInstance(shelf), "CurrentDay"));
		shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		LibraryActivity library = LibrarySteps.tap(shelf, R.id.libraryButton, LibraryActivity.class);
		// Offline, the counts come from the device, so only the one downloaded book is counted.
		assertEquals("Kitap 1;Dergi 0;Gazete 0;Sesli Kitap 0;", LibraryActivityTest.rows(library, 4));
		assertEquals("Eski Şehir Notları +;", rows(LibrarySteps.openShelf(library, 0).findViewById(R.id.list)));
	}
}
