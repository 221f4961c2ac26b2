package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import shopstub.ShopServer;

/**
 * The host's part in tests: starts the shop stand-in, gives the device free space, clears what
 * Robolectric keeps between tests in the app's static fields, and waits for the app's requests.
 */
public final class ShopTestSupport {

	private ShopTestSupport() {
	}

	/** Call from each test's @Before: a fresh device with the shop service reachable. */
	public static void newDevice() {
		// Starts once per JVM; later calls return at once.
		ShopServer.start();
		// 100000 blocks, 50000 free and 50000 available at the external storage path.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// These statics outlive a test within one JVM, so each is put back to its empty value.
		BaseActivity.isShownCampaign = false;
		BaseActivity.isNeedUpdate = false;
		BaseActivity.updateUrl = "";
		BaseActivity.currentSessionKey = "";
		BaseActivity.currentUserName = "";
		BaseActivity.currentUserPassword = "";
		BaseActivity.currentUserId = "";
		BaseActivity.currentUserTempData = "";
		BaseActivity.isSubscriberLogin = false;
		BaseActivity.currentUser = null;
		LibraryShelfActivity.isDownloadStart = false;
		try {
			// Clearing the private static instance makes the next getInstance build a new adapter.
			// The field name is looked up by reflection, so renaming it fails every test here with
			// AssertionError.
			Field instance = PublicationDbAdapter.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Call from each test's @After: the image loads still under way end within the test, and the
	 * next test's first screen starts the loader afresh. A load that ended after the test would
	 * lay out this test's list in the next test's start, before its application is there.
	 */
	public static void endImageLoads() {
		try {
			Field field = ImageLoader.class.getDeclaredField("executor");
			field.setAccessible(true);
			ExecutorService executor = (ExecutorService) field.get(ImageLoader.getInstance());
			if (executor != null) {
				executor.shutdown();
				executor.awaitTermination(20, TimeUnit.SECONDS);
				// With the field null, ImageLoader.init (which builds a pool only when it has
				// none) starts a new one for the next test.
				field.set(ImageLoader.getInstance(), null);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The device last refreshed the publication types on another day, so the next shop start
	 * refreshes the stored ones (a first run leaves them alone on the 30th of a month).
	 */
	public static void typesLastRefreshedAnotherDay() {
		// today % 28 + 1 never equals today: day 5 gives 6, day 27 gives 28, day 28 gives 1, day
		// 31 gives 4.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		PublicationDbAdapter.getInstance(RuntimeEnvironment.getApplication()).open()
				.createAplicationParameter("CurrentDay", Integer.toString(today % 28 + 1));
	}

	/** Lets the main looper run the app's answers until the condition holds (at most 20 s). */
	public static void waitFor(BooleanSupplier condition) {
		// A 20 s wall-clock limit. Each turn idles the looper, then sleeps 20 ms so background
		// threads (image loads, HTTP) can post their answers.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the app");
	}
}
