package com.ixvilor.mobile.android.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvilor.mobile.android.ebook.controls.ShelfListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.talritra.mobile.android.ebook.R;

/** Steps the library tests share: a new shop user, logging in, going on to the next screen, downloading. */
final class LibrarySteps {

	private static final String SHOP = "https://bookstore.example:8081";

	private LibrarySteps() {
	}

	/** Registers a user of its own at the shop who has the given items already (free ones). */
	static String newUser(int... ownedItems) throws Exception {
		// A random suffix gives each run a user the shop has not seen yet, so repeated runs do not
		// collide when registering.
		String name = "okur" + UUID.randomUUID().toString().substring(0, 8);
		get("/Subscriber/Register?userName=" + name + "&password=sifre1&email=" + name + "%40example.com");
		// With no items given, own makes no requests.
		own(session(name, "sifre1"), ownedItems);
		return name;
	}

	/** A new session of the user at the shop. */
	static String session(String userName, String password) throws Exception {
		// A reply without ResultData, or without sessionKey inside it, ends in an exception here.
		return get("/Auth/Login?userName=" + userName + "&password=" + password + "&currentVersion=1.0")
				.getAsJsonObject("ResultData").get("sessionKey").getAsString();
	}

	/** Makes the items the session's user's at the shop, as a download does (free ones, or on campaign downloads). */
	static void own(String session, int... items) throws Exception {
		for (int item : items)
			get("/Publication/DownloadItem?itemId=" + item + "&sessionKey=" + session + "&macAddress="
					+ URLEncoder.encode("00:00:00:00:00:00", "UTF-8"));
	}

	/**
	 * Every reply is read as UTF-8 JSON and has to be a JSON object.
	 */
	static JsonObject get(String path) throws Exception {
		try (Reader in = new InputStreamReader(new URL(SHOP + path).openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** Removes what the user's downloads left on the device's storage. */
	static void removeFiles(String userName) {
		for (int root : new int[] {R.string.bookDownloadRoot, R.string.bookContentRoot}) {
			File dir = new File(RuntimeEnvironment.getApplication().getString(root)
					+ Utility.getPublicationItemOwner(userName));
			// A user who downloaded nothing has no folder, and then there is nothing to list. Only
			// the files directly in the folder are removed before the folder itself.
			for (File file : dir.exists() ? dir.listFiles() : new File[0])
				file.delete();
			dir.delete();
		}
	}

	/** Logs in, opens the library from the shop's footer, and the shelf of the type in the given row. */
	static LibraryShelfActivity shelf(String userName, String password, int typeRow) {
		LibraryActivity library = tap(SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class), userName,
				password, false), R.id.libraryButton, LibraryActivity.class);
		return openShelf(library, typeRow);
	}

	/** Taps a type in the library and waits for its shelf's rows. */
	static LibraryShelfActivity openShelf(LibraryActivity library, int typeRow) {
		ListView types = library.findViewById(R.id.list);
		// Waits for the row's view as well as the adapter, since the click below needs a child at
		// that index.
		ShopTestSupport.waitFor(() -> types.getAdapter() != null && types.getChildCount() > typeRow);
		types.performItemClick(types.getChildAt(typeRow), typeRow, typeRow);
		LibraryShelfActivity shelf = ShopScreens.next(library, LibraryShelfActivity.class);
		ListView list = shelf.findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return shelf;
	}

	/** Taps a shelf row not on the device, says yes, and waits until the item is written to the device. */
	static void download(LibraryShelfActivity shelf, int position) {
		ListView list = shelf.findViewById(R.id.list);
		int id = ((ShelfListAdapter) list.getAdapter()).publicationItemList.get(position).getId();
		// getChildAt counts visible rows, so the position has to be on screen with the list
		// scrolled to its top.
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShopTestSupport.waitFor(() -> onDevice(shelf, id));
	}

	static boolean onDevice(Activity activity, int id) {
		// The cursor is closed here. Callers of row close their own cursors.
		try (Cursor row = row(activity, id, BaseActivity.currentUserName)) {
			return row.getCount() > 0;
		}
	}

	/** The user's row of the item in the device's database (the cursor is empty when there is none). */
	static Cursor row(Activity activity, int id, String userName) {
		return PublicationDbAdapter.getInstance(activity).fetchPublicationByItemId(id,
				Utility.getPublicationItemOwner(userName));
	}

	/** The message of the alert shown last. */
	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps a view that starts a screen (after a post) and opens that screen. */
	static <T extends Activity> T tap(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		return ShopScreens.next(from, type);
	}
}
