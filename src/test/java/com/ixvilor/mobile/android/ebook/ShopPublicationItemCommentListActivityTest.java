/*
 * Robolectric tests for the comment list screen, always reached through a publication detail
 * screen's comments button. They check the header totals, which include today's date, and the
 * numbered rows with alternating colors. They also cover loading more than the ten comments that
 * arrive first when scrolling to the end, and the add-comment dialog with its login prompt,
 * required-field check and rating handling. Comments added by one test stay on the server, so
 * titles are made unique with System.nanoTime and rows are found by title instead of position.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.PublicationItemDetailActivityTest.openDetail;
import static com.ixvilor.mobile.android.ebook.PublicationItemDetailActivityTest.whenShown;
import static com.ixvilor.mobile.android.ebook.ShopScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class ShopPublicationItemCommentListActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	/** Opens the publication's comments from its detail's comments button. */
	private static Activity openComments(int publicationItemId) {
		PublicationItemDetailActivity detail = openDetail(publicationItemId);
		detail.findViewById(R.id.publicationItemReadComments).performClick();
		// The comments screen is used once its main layout is shown and its list has an adapter.
		Activity comments = whenShown(ShopScreens.next(detail, ShopPublicationItemCommentListActivity.class),
				R.id.commentListMainLayout);
		ListView list = (ListView) comments.findViewById(R.id.commentList);
		ShopTestSupport.waitFor(() -> list.getAdapter() != null);
		return comments;
	}

	/** The comment row whose title starts with the number and text, or null. */
	private static View row(Activity comments, String titleText) {
		ListView list = (ListView) comments.findViewById(R.id.commentList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Titles read "N.Title (Publication)". Matching "." + text + " (" keeps "Not1" from
			// matching "Not10", because "Not10" is followed by "0" rather than " (".
			if (((TextView) row.findViewById(R.id.commentTitle)).getText().toString().contains("." + titleText + " ("))
				return row;
		}
		return null;
	}

	private static float rating(View view, int id) {
		return ((RatingBar) view.findViewById(id)).getRating();
	}

	@Test
	public void showsTotalsAndNumberedZebraRows() {
		Activity comments = openComments(1);

		// The header date uses the same dd.MM.yyyy pattern, with today's date.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
		assertEquals(today + " tarihine kadar yapılan yorumlar", text(comments, R.id.commentCountTitle));
		assertEquals(4.5f, ((RatingBar) comments.findViewById(R.id.commentTotalRating)).getRating(), 0f);
		assertEquals("Toplam 2 yorum", text(comments, R.id.commentCount));
		ListView list = (ListView) comments.findViewById(R.id.commentList);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("1.Sakin bir kitap (Sessiz Liman)", ((TextView) first.findViewById(R.id.commentTitle)).getText().toString());
		assertEquals("mehmet 10.04.2012", ((TextView) first.findViewById(R.id.subscriberDetail)).getText().toString());
		assertEquals("Yavaş başlıyor ama değiyor.", ((TextView) first.findViewById(R.id.commentText)).getText().toString());
		assertEquals(4f, rating(first, R.id.commentRating), 0f);
		assertEquals("2.Çok güzel (Sessiz Liman)", ((TextView) second.findViewById(R.id.commentTitle)).getText().toString());
		// The first row gets the first zebra color and the second row the second.
		assertEquals(comments.getResources().getColor(R.color.blueForZebra1), ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(comments.getResources().getColor(R.color.blueForZebra2), ((ColorDrawable) second.getBackground()).getColor());
	}

	@Test
	public void listsCommentsPastTheFirstPage() throws Exception {
		String session = LibrarySteps.session("mehmet", "okur456");
		// Eleven comments is one more than the first load shows. The eleventh can appear only
		// after scrolling to the end.
		for (int i = 1; i <= 11; i++)
			LibrarySteps.get("/Publication/AddCommentWithRating?itemId=5&rateValue=3&commentText=Okudum&commentTitle=Not" + i
					+ "&sessionKey=" + session);
		Activity comments = openComments(5);
		assertEquals("Toplam 11 yorum", text(comments, R.id.commentCount));
		ListView list = (ListView) comments.findViewById(R.id.commentList);
		assertEquals(10, list.getAdapter().getCount());
		ShopScreens.scrollToEnd(list);
		// Scrolling to the end triggers the next load, which arrives asynchronously.
		ShopTestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		assertNotNull(row(comments, "Not1"));
	}

	@Test
	public void addCommentAsksForLoginThenSendsIt() {
		Activity comments = openComments(7);
		comments.findViewById(R.id.addComment).performClick();
		AlertDialog loginRequired = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bu işlem için giriş yapmalısınız.", shadowOf(loginRequired).getMessage());
		// The negative button of the login prompt leads to the settings screen, where the test
		// logs in.
		loginRequired.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After logging in, the test returns to the same comments screen to add the comment.
		SettingActivityTest.logIn(ShopScreens.next(comments, SettingActivity.class), "mehmet", "okur456", false);

		String title = "Keyifli " + System.nanoTime();
		Dialog dialog = commentDialog(comments, title, "Üç kuşağın hikâyesi güzel.", 4);
		dialog.findViewById(R.id.sendComment).performClick();
		ShopTestSupport.waitFor(() -> "Yorumunuz gönderildi.".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send closes the dialog.
		assertFalse(dialog.isShowing());

		// Reopening the screen reads the comments back from the server instead of from the dialog.
		View row = row(openComments(7), title);
		assertEquals("Üç kuşağın hikâyesi güzel.", ((TextView) row.findViewById(R.id.commentText)).getText().toString());
		assertEquals(4f, rating(row, R.id.commentRating), 0f);
	}

	@Test
	public void emptyTextIsNotSentAndZeroRatingIsSentAsOne() {
		// The test logs in first, so the add button opens the dialog without a login prompt.
		SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class), "mehmet", "okur456", false);
		Activity comments = openComments(3);
		String unsent = "Boş " + System.nanoTime();
		Dialog dialog = commentDialog(comments, unsent, "", 3);
		dialog.findViewById(R.id.sendComment).performClick();
		assertEquals("Lütfen zorunlu alanları doldurun.", ShadowToast.getTextOfLatestToast());
		// Empty comment text is rejected with a toast. The same dialog stays open, and no new
		// dialog replaces it.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		String title = "Puansız " + System.nanoTime();
		((EditText) dialog.findViewById(R.id.commentTitleText)).setText(title);
		((EditText) dialog.findViewById(R.id.commentText)).setText("Kısa ama güzel.");
		((RatingBar) dialog.findViewById(R.id.addCommentRating)).setRating(0);
		dialog.findViewById(R.id.sendComment).performClick();
		ShopTestSupport.waitFor(() -> "Yorumunuz gönderildi.".equals(ShadowToast.getTextOfLatestToast()));

		Activity again = openComments(3);
		// A rating of 0 is stored and shown as 1.
		assertEquals(1f, rating(row(again, title), R.id.commentRating), 0f);
		// The rejected comment never reached the server, so no row carries its title.
		assertNull(row(again, unsent));
	}

	/** Opens the add-comment dialog and fills it in. */
	private static Dialog commentDialog(Activity comments, String title, String text, int rating) {
		comments.findViewById(R.id.addComment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Yorum Yaz", ((TextView) dialog.findViewById(R.id.dialogTitleText)).getText().toString());
		((EditText) dialog.findViewById(R.id.commentTitleText)).setText(title);
		((EditText) dialog.findViewById(R.id.commentText)).setText(text);
		((RatingBar) dialog.findViewById(R.id.addCommentRating)).setRating(rating);
		// The ratio label follows the rating bar; a rating of 3 shows "3/5".
		assertEquals(rating + "/5", ((TextView) dialog.findViewById(R.id.commentRateRatio)).getText().toString());
		return dialog;
	}
}
