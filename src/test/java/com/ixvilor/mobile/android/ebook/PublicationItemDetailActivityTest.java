/*
 * Robolectric tests of a publication's detail screen and the screens it opens: the about text, the
 * image list with its page indicator, a related item's detail, and the writer, interpreter and
 * publisher result lists. openDetail starts the detail with an item id, and whenShown waits until
 * a layout is visible and laid out, so the view checks read loaded data. Other tests cover a
 * missing connection; the free, downloaded, magazine, newspaper and large-screen layouts; and the
 * input checks of the recommend-to-friend dialog.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopScreens.next;
import static com.ixvilor.mobile.android.ebook.ShopScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class PublicationItemDetailActivityTest {

	/**
	 * Item 1's full description: the phone layout shows its first 100 characters followed by
	 * "...", while the large layout shows all of it.
	 */
	private static final String ABOUT_1 = "Küçük bir liman kasabasında geçen, bir fener bekçisinin yıllar sonra dönen "
			+ "kardeşiyle yüzleşmesini anlatan sakin ve derin bir roman.";

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	/** Opens a publication's detail as a list row does and waits for it to show. */
	static PublicationItemDetailActivity openDetail(int publicationItemId) {
		return whenShown(ShopScreens.open(PublicationItemDetailActivity.class,
				new Intent().putExtra("publicationItemId", publicationItemId)), R.id.publicationItemDetailLayout);
	}

	/** Waits until the activity's view shows, laid out. */
	static <T extends Activity> T whenShown(T activity, int viewId) {
		ShopTestSupport.waitFor(() -> activity.findViewById(viewId).getVisibility() == View.VISIBLE);
		// The extra 100 ms on the main looper lets posted layout work run after the view turns
		// visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The image view of the pager's first page. */
	private static ImageView pagerImage(Activity activity, int pagerId, int imageId) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		return (ImageView) pager.findViewById(imageId);
	}

	@Test
	public void showsThePublication() {
		PublicationItemDetailActivity detail = openDetail(1);

		assertEquals("Yayın Detayı", text(detail, R.id.shopTitleText));
		assertEquals("Sessiz Liman", text(detail, R.id.publicationItemName));
		assertEquals("Ahmet Yılmaz", text(detail, R.id.publicationItemWriter));
		assertEquals("Liman Yayınları, 240 sayfa", text(detail, R.id.publicationItemPublisher));
		assertEquals(ABOUT_1.substring(0, 100) + "...", text(detail, R.id.publicationItemDescription));
		assertEquals("12,50 TL", text(detail, R.id.publicationItemBuy));
		assertFalse(shown(detail, R.id.publicationItemFree));
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.publicationItemRating)).getRating(), 0f);
		assertEquals("Yorumlar (2)", text(detail, R.id.publicationItemReadComments));
		ShopTestSupport.waitFor(() -> ((ImageView) detail.findViewById(R.id.publicationItemCover)).getDrawable() != null);
		// Two previews and two related covers: one page each, two images a page.
		for (int pager : new int[] {R.id.publicationItemPreviews, R.id.publicationItemRelated}) {
			assertEquals(1, ((ViewPager) detail.findViewById(pager)).getAdapter().getCount());
			// Both images of the page must get drawables, which shows that both previews and both
			// related covers loaded.
			ShopTestSupport.waitFor(() -> pagerImage(detail, pager, R.id.imagePagerImage).getDrawable() != null
					&& pagerImage(detail, pager, R.id.imagePagerImage2).getDrawable() != null);
		}
	}

	@Test
	public void withoutConnectionNoLoadingDialogStays() {
		// With no active network the detail must not leave a ProgressDialog as the latest dialog.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ShopScreens.open(PublicationItemDetailActivity.class, new Intent().putExtra("publicationItemId", 1));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void freeMagazineNewspaperAndTabletLayouts() {
		PublicationItemDetailActivity free = openDetail(2);
		assertTrue(shown(free, R.id.publicationItemFree));
		assertFalse(shown(free, R.id.publicationItemBuy));
		assertTrue(shown(free, R.id.writerPublicationItems));
		assertTrue(shown(free, R.id.interpreterPublicationItems));

		PublicationItemDetailActivity magazine = openDetail(8);
		assertFalse(shown(magazine, R.id.writerPublicationItems));
		assertFalse(shown(magazine, R.id.interpreterPublicationItems));
		assertEquals("Tüm Dergiler", text(magazine, R.id.publisherPublicationItems));

		PublicationItemDetailActivity newspaper = openDetail(11);
		assertFalse(shown(newspaper, R.id.writerPublicationItems));
		assertEquals("Yayınevinin Gazeteleri", text(newspaper, R.id.publisherPublicationItems));

		// The large qualifier selects the tablet layout, where the description is not shortened.
		RuntimeEnvironment.setQualifiers("large");
		assertEquals(ABOUT_1, text(openDetail(1), R.id.publicationItemDescription));
	}

	@Test
	public void downloadedPublicationShowsDownloaded() {
		SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class), "ayse", "kitap123", false);
		// While logged in, tapping item 2's free button downloads it, and the completion toast
		// marks the end.
		openDetail(2).findViewById(R.id.publicationItemFree).performClick();
		ShopTestSupport.waitFor(() -> "İndirme tamamlandı.".equals(ShadowToast.getTextOfLatestToast()));

		// On reopening, the detail shows the downloaded label in place of the buy and free
		// buttons.
		PublicationItemDetailActivity again = openDetail(2);
		assertTrue(shown(again, R.id.publicationItemDownloaded));
		assertEquals("İndirildi", text(again, R.id.publicationItemDownloaded));
		assertFalse(shown(again, R.id.publicationItemBuy));
		assertFalse(shown(again, R.id.publicationItemFree));
	}

	@Test
	public void readMoreShowsTheWholeAboutText() {
		PublicationItemDetailActivity detail = openDetail(1);
		detail.findViewById(R.id.publicationItemReadContinue).performClick();

		Activity about = whenShown(next(detail, ShopPublicationItemAboutActivity.class), R.id.publicationItemAboutLayout);
		assertEquals("Sessiz Liman", text(about, R.id.publicationItemName));
		assertEquals("Ahmet Yılmaz", text(about, R.id.publicationItemWriter));
		assertEquals(ABOUT_1, text(about, R.id.publicationItemAboutText));
	}

	@Test
	public void aboutWithoutDataSaysNotFoundAndCloses() {
		// Started without the intent extras, the about screen has no item to show.
		ShopPublicationItemAboutActivity about = Robolectric.setupActivity(ShopPublicationItemAboutActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Kayıt bulunamadı.", shadowOf(dialog).getMessage());
		assertFalse(shown(about, R.id.publicationItemAboutLayout));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idled so that the button's handling runs before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(about.isFinishing());
	}

	@Test
	public void imagesOpenInThePagedListWithItsIndicator() {
		PublicationItemDetailActivity detail = openDetail(1);
		// The second preview image is tapped, so the image list is started at index 1.
		pagerImage(detail, R.id.publicationItemPreviews, R.id.imagePagerImage2).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("selectedIndex", -1));

		ImageListActivity images = Robolectric.buildActivity(ImageListActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) images.findViewById(R.id.imageListPager);
		View indicator = images.findViewById(R.id.imageListIndicator);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// With two images the indicator draws two circles and fills the current page's circle,
		// first 1 and then 0 after the page change.
		assertEquals(1, filledCircle(indicator, 2));
		pager.setCurrentItem(0);
		assertEquals(0, filledCircle(indicator, 2));

		detail.findViewById(R.id.publicationItemCover).performClick();
		// The cover opens the image list with its big image only.
		assertArrayEquals(new String[] {"https://covers.example:8081/img/cover-1-big.png"},
				shadowOf(detail).getNextStartedActivity().getStringArrayExtra("imageUrls"));
	}

	/** Draws the indicator and tells which of its circles is filled. */
	private static int filledCircle(View indicator, int circles) {
		Canvas canvas = new Canvas();
		indicator.draw(canvas);
		ShadowCanvas shadow = Shadow.extract(canvas);
		// Fails when the indicator draws a different number of circles than there are images.
		assertEquals(circles, shadow.getCirclePaintHistoryCount());
		int filled = -1;
		for (int i = 0; i < circles; i++)
			if (shadow.getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL)
				filled = filled == -1 ? i : -2;
		return filled;
	}

	@Test
	public void relatedCoverOpensItsDetail() {
		PublicationItemDetailActivity detail = openDetail(1);
		pagerImage(detail, R.id.publicationItemRelated, R.id.imagePagerImage).performClick();

		Activity related = whenShown(next(detail, PublicationItemDetailActivity.class), R.id.publicationItemDetailLayout);
		assertEquals("Rüzgârın Kızı", text(related, R.id.publicationItemName));
	}

	@Test
	public void writerPublisherAndInterpreterListsOpenTheSearchResults() {
		PublicationItemDetailActivity detail = openDetail(5);
		// Item 5 has a writer and an interpreter with one book each, and a publisher with four.
		assertResults(detail, R.id.writerPublicationItems, "Yazarın Tüm Kitapları", "Uzak Ada");
		assertResults(detail, R.id.interpreterPublicationItems, "Çevirmenin Tüm Kitapları", "Uzak Ada");
		assertResults(detail, R.id.publisherPublicationItems, "Yayınevinin Tüm Kitapları",
				"Sessiz Liman", "Kısa Günler", "Uzak Ada", "Bahçedeki Saat");

		PublicationItemDetailActivity noInterpreter = openDetail(1);
		noInterpreter.findViewById(R.id.interpreterPublicationItems).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 has no interpreter, so the tap shows a not-found alert and starts no activity.
		assertEquals("Kayıt bulunamadı.", shadowOf(dialog).getTitle());
		assertEquals("Bu çevirmene ait başka yayın bulunamadı.", shadowOf(dialog).getMessage());
		assertNull(shadowOf(noInterpreter).getNextStartedActivity());
	}

	private static void assertResults(Activity detail, int button, String title, String... names) {
		detail.findViewById(button).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// Each list button starts the search results activity, which is then built here from that
		// same intent.
		assertEquals(SearchPublicationItemListActivity.class.getName(), intent.getComponent().getClassName());
		Activity results = Robolectric.buildActivity(SearchPublicationItemListActivity.class, intent).setup().get();
		ListView list = (ListView) results.findViewById(R.id.list);
		// The test waits for the exact count, so the names are read only after every result has
		// loaded.
		ShopTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == names.length);
		assertEquals(title, text(results, R.id.shopTitleText));
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.bookName)).getText().toString());
	}

	@Test
	public void recommendToFriend() {
		SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class), "mehmet", "okur456", false);
		PublicationItemDetailActivity detail = openDetail(1);
		detail.findViewById(R.id.publicationItemShareWithFriend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.recommendedFriendEmail);
		EditText text = (EditText) dialog.findViewById(R.id.recommendedFriendDescription);
		View send = dialog.findViewById(R.id.sendRecommendToFriend);

		// Only the address is filled, so the send is refused for the missing description.
		email.setText("dost@example.com");
		send.performClick();
		assertEquals("Lütfen e-posta adresini ve açıklamayı girin.", ShadowToast.getTextOfLatestToast());
		// A malformed address with a description fails the address check, and the dialog stays
		// open.
		email.setText("dost-example.com");
		text.setText("Bunu okumalısın.");
		send.performClick();
		assertEquals("Geçerli bir e-posta adresi girin.", ShadowToast.getTextOfLatestToast());
		assertSame(dialog, ShadowDialog.getLatestDialog());

		email.setText("dost@example.com");
		send.performClick();
		// With both fields valid, the recommendation is sent and the dialog closes.
		ShopTestSupport.waitFor(() -> "Öneriniz gönderildi.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
	}
}
