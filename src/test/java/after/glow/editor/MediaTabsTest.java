/*
 * Drives the media tabs as a user would, against the test server, with the user set up as a
 * carrier subscriber reading London. Shared helpers open a screen and wait for its requests,
 * confirm that the upgrade price dialog is showing and dismiss it, return the last share the
 * server recorded, and count an image view's drawable layers. One layer marks an item inside the
 * free limit and two mark one past it. Tests open a tab, check its rows or gallery, and click free
 * and locked items. Several also share through the signed-in test user, then probe refresh, empty
 * results or a stale reply.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_GoogleImages;
import after.glow.editor.activity.wiki_News;
import after.glow.editor.activity.wiki_TwitterTweets;
import after.glow.editor.activity.wiki_YouTubeVideos;
import after.glow.editor.onbojarn.GalleryAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** The images, videos, news and posts tabs of an article, as a user runs them. */
public class MediaTabsTest extends AppTestCase {
	@Before
	public void carrierSubscriberReadsLondon() {
		// A carrier subscriber, as the server says at start, on a US AT&T phone: the purchase flow
		// opens with its price dialog.
		launch();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setNetworkOperatorName("AT&T");
		phone.setLine1Number("5550100");
		// The query is set after the phone details, so every tab opened below reads London unless
		// a test switches it.
		wikiApplication.setGlobalQuery(null, "London");
	}

	/**
	 * Registers a test user with the Facebook library so the share actions below have someone to
	 * post as.
	 */
	static void signInFacebook() {
		Facebook.setTestUser("token-ann", "{\"id\":\"7001\",\"name\":\"Ann Reader\",\"username\":\"ann\",\"picture\":\"http://pic.example/ann.png\"}");
	}

	/**
	 * Runs the full create, start and resume setup and waits for the requests the screen fired, so
	 * its lists are filled when the caller gets it.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		waitForRequests();
		return activity;
	}

	/**
	 * Dismissing the dialog after the checks keeps a later call from passing on this same dialog
	 * still left open.
	 */
	static void assertPurchaseFlowStarted() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("Upgrade for $2.99", shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
	}

	/**
	 * Waits first so the share request has reached the server, then reads the newest recorded
	 * share.
	 */
	Map<String, String> lastShare() {
		waitForRequests();
		return server.facebookShares.get(server.facebookShares.size() - 1);
	}

	static int layers(ImageView view) {
		return ((LayerDrawable) view.getDrawable()).getNumberOfLayers();
	}

	@Test
	public void imagesTabShowsTheGalleryAndLocksImagesPastTheFreeLimit() throws Exception {
		// A build whose free limit is one item (meta-data freeLimit).
		wikiApplication.freeLimit = 1;
		wiki_GoogleImages images = open(wiki_GoogleImages.class);
		View screen = images.getWindow().getDecorView();
		assertEquals("2 images", text(screen, ViewIds.statusText));
		Gallery gallery = (Gallery) images.findViewById(ViewIds.thumbnailGallery);
		GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
		// red.png, 64x48, scaled to the thumbnail width
		assertEquals(120, adapter.items.get(0).smallImage.getWidth());
		assertEquals(90, adapter.items.get(0).smallImage.getHeight());
		assertEquals(adapter.items.get(0).largeImage, ((BitmapDrawable) ((ImageView) images.findViewById(ViewIds.previewImage)).getDrawable()).getBitmap());
		assertEquals("London at dusk", text(screen, ViewIds.captionText));
		// The first image, inside the limit of one, has a single layer; the second carries an
		// extra layer as a locked item.
		assertEquals(1, layers((ImageView) adapter.getView(0, null, gallery)));
		assertEquals(2, layers((ImageView) adapter.getView(1, null, gallery)));

		gallery.performItemClick(null, 1, 1);
		assertEquals(View.INVISIBLE, images.findViewById(ViewIds.navigationBar).getVisibility());
		images.findViewById(ViewIds.upgradeBanner).performClick();
		assertPurchaseFlowStarted();

		shadowOf(images).clickMenuItem(ViewIds.clearItem);
		waitForRequests();
		// Clearing asks the server for the image URLs again, so the command count reaches two and
		// the status is rebuilt from the new reply.
		assertEquals(2, commands("Wiki2_GetGoogleImageURLs"));
		assertEquals("2 images", text(screen, ViewIds.statusText));

		// Another query's cached images start again at the first: Sydney has one.
		wikiApplication.setGlobalQuery(null, "Sydney");
		open(wiki_GoogleImages.class);
		wikiApplication.setGlobalQuery(null, "London");
		((Gallery) open(wiki_GoogleImages.class).findViewById(ViewIds.thumbnailGallery)).performItemClick(null, 1, 1);
		wikiApplication.setGlobalQuery(null, "Sydney");
		assertEquals("Sydney harbour", text(open(wiki_GoogleImages.class).getWindow().getDecorView(), ViewIds.captionText));

		// London's images come only after the reader has moved on to Rome, and stay out of it.
		held = new CountDownLatch(1);
		// The London clear is sent while the canned reply is in place, and the latch is counted
		// down only after the query has become Rome and Rome's clear has gone out, so London's
		// reply arrives late.
		wikiApplication.serverUrl = answerWith(new byte[] {0, 0, 0, 0, 2, 0, 1, 'a', 0, 1, 'b', 0, 1, 'c', 0, 1, 'd', 0, 1, 'e', 0, 1, 'f'});
		wikiApplication.setGlobalQuery(null, "London");
		shadowOf(images).clickMenuItem(ViewIds.clearItem);
		wikiApplication.serverUrl = server.serverUrl();
		wikiApplication.setGlobalQuery(null, "Rome");
		shadowOf(images).clickMenuItem(ViewIds.clearItem);
		held.countDown();
		held = null;
		waitForRequests();
		// The gallery holds Rome's single image, so the late London reply did not replace it.
		assertEquals(1, ((GalleryAdapter) gallery.getAdapter()).items.size());
		assertEquals("Colosseum arches, Rome", text(screen, ViewIds.captionText));
	}

	@Test
	public void savingAnImageNeedsAnUpgradeAndTheSaveButtonSharesIt() {
		signInFacebook();
		wiki_GoogleImages images = open(wiki_GoogleImages.class);
		// On a free build, saving shows a toast and then opens the purchase dialog.
		shadowOf(images).clickMenuItem(ViewIds.saveItem);
		assertEquals("Upgrade to save images", ShadowToast.getTextOfLatestToast());
		assertPurchaseFlowStarted();

		// The user picks the second image and saves it to Facebook.
		((Gallery) images.findViewById(ViewIds.thumbnailGallery)).performItemClick(null, 1, 1);
		assertEquals("Big Ben clock face, London", text(images.getWindow().getDecorView(), ViewIds.captionText));
		// The save button shares the chosen image as action 3, with the query as the first
		// parameter and the second image's URL, served by the test server, as the second.
		images.findViewById(ViewIds.saveButton).performClick();
		Map<String, String> share = lastShare();
		assertEquals("3", share.get("fb_action"));
		assertEquals("London", share.get("fb_p1"));
		assertEquals(server.serverUrl().replace("/wiki2", "/img/yellow.png"), share.get("fb_p2"));

		// Once premium, the same menu item inserts the image into the external media store instead
		// of asking for an upgrade.
		wikiApplication.isPremium = true;
		shadowOf(images).clickMenuItem(ViewIds.saveItem);
		assertEquals("Image saved to gallery", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(images.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void videosTabListsVideosOpensThemAndLocksRowsPastTheFreeLimit() {
		wikiApplication.freeLimit = 1;
		signInFacebook();
		wiki_YouTubeVideos videos = open(wiki_YouTubeVideos.class);
		assertEquals("2 videos", text(videos.getWindow().getDecorView(), ViewIds.statusText));
		ListView list = videos.getListView();
		View row = list.getChildAt(0);
		assertEquals("A walk around London", text(row, ViewIds.rowTitle));
		assertEquals("Views of London from the river.", text(row, ViewIds.rowSubtitle));
		// The row's fields pass through the adapter's formatters: a length in minutes, a grouped
		// view count, a rating to two decimals and a long upload date.
		assertEquals("12:34", text(row, ViewIds.rowDuration));
		assertEquals("120,400 views", text(row, ViewIds.rowPlayCount));
		assertEquals("Rating: 4.50", text(row, ViewIds.rowRating));
		assertEquals("Uploaded June 10, 2011", text(row, ViewIds.rowDate));
		assertEquals(1, layers((ImageView) row.findViewById(ViewIds.rowImage)));
		// The thumbnail layer is the unscaled 64-pixel bitmap, unlike the news list, whose images
		// go through ScaleImage.
		assertEquals(64, ((BitmapDrawable) ((LayerDrawable) ((ImageView) row.findViewById(ViewIds.rowImage)).getDrawable()).getDrawable(0)).getBitmap().getWidth());
		assertEquals(2, layers((ImageView) list.getChildAt(1).findViewById(ViewIds.rowImage)));

		// A free row opens its link with a view intent, while the locked second row opens the
		// purchase dialog instead.
		row.performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.example.com/watch?v=london1", play.getDataString());
		list.getChildAt(1).performClick();
		assertPurchaseFlowStarted();

		row.findViewById(ViewIds.rowButton).performClick();
		Map<String, String> share = lastShare();
		assertEquals("1", share.get("fb_action"));
		assertEquals("A walk around London", share.get("fb_p1"));
		assertEquals("http://video.example.com/watch?v=london1", share.get("fb_p3"));

		// A query with no videos shows the not-found status and leaves the empty-view text blank.
		wikiApplication.setGlobalQuery(null, "Atlantis");
		View none = open(wiki_YouTubeVideos.class).getWindow().getDecorView();
		assertEquals("No videos found", text(none, ViewIds.statusText));
		assertEquals("", text(none, ViewIds.emptyText));
	}

	@Test
	public void newsTabListsStoriesOpensThemInTheBrowserAndRefreshes() throws Exception {
		wikiApplication.freeLimit = 1;
		signInFacebook();
		wiki_News news = open(wiki_News.class);
		ListView list = news.getListView();
		assertEquals("2 news stories", text(news.getWindow().getDecorView(), ViewIds.statusText));
		View row = list.getChildAt(0);
		assertEquals("Big Ben falls silent for repairs", text(row, ViewIds.articleTitle));
		assertEquals("The bell in London will not ring for some weeks while the clock is mended.", text(row, ViewIds.articleSubtitle));
		assertEquals("Published March 14, 2012", text(row, ViewIds.articleDate));
		// yellow.png, 64x48, scaled by ScaleImage to fit 150x100
		Drawable thumb = ((LayerDrawable) ((ImageView) row.findViewById(ViewIds.articleImage)).getDrawable()).getDrawable(0);
		// Fitting 64x48 into 150x100, the height bound is tighter (100/48 ≈ 2.08 against 150/64 ≈
		// 2.34), so the width is 64 × 100 / 48 ≈ 133.
		assertEquals(133, ((BitmapDrawable) thumb).getBitmap().getWidth());
		assertEquals(2, commands("ScaleImage"));
		assertEquals(2, layers((ImageView) list.getChildAt(1).findViewById(ViewIds.articleImage)));

		row.performClick();
		// Stories are started for a result, so the browser intent is read from the next activity
		// started for result.
		Intent story = shadowOf(news).getNextStartedActivityForResult().intent;
		assertEquals("http://news.example.com/big-ben-repairs", story.getDataString());
		list.getChildAt(1).performClick();
		assertPurchaseFlowStarted();

		row.findViewById(ViewIds.articleButton).performClick();
		Map<String, String> share = lastShare();
		assertEquals("2", share.get("fb_action"));
		assertEquals("Big Ben falls silent for repairs", share.get("fb_p1"));
		assertEquals("http://news.example.com/big-ben-repairs", share.get("fb_p3"));

		shadowOf(news).clickMenuItem(ViewIds.menuRefresh);
		waitForRequests();
		// Refresh repeats the news search, making two requests in all, and the list again holds
		// two rows.
		assertEquals(2, commands("Wiki2_GetNewsSearchResults"));
		assertEquals(2, list.getAdapter().getCount());

		// A reply cut short after its first story: the list shows that story.
		wikiApplication.serverUrl = answerWith(new byte[] {0, 0, 0, 0, 2, 0, 1, 'A', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1});
		shadowOf(news).clickMenuItem(ViewIds.menuRefresh);
		waitForRequests();
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void postsTabHighlightsTheQueryAndLocksTheRestBehindAFooter() {
		wikiApplication.freeLimit = 1;
		// The controller is kept so the window focus can be changed later in the test.
		ActivityController<wiki_TwitterTweets> controller = Robolectric.buildActivity(wiki_TwitterTweets.class).setup();
		wiki_TwitterTweets posts = controller.get();
		waitForRequests();
		ListView list = posts.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2 tweets", text(posts.getWindow().getDecorView(), ViewIds.statusText));
		View row = list.getChildAt(0);
		TextView post = (TextView) row.findViewById(ViewIds.wiki_item_title);
		assertEquals("Just heard Big Ben ring in London http://example.com/p/1", post.getText().toString());
		StyleSpan[] bold = ((Spanned) post.getText()).getSpans(0, post.length(), StyleSpan.class);
		// The query word is bolded: the first StyleSpan in the post text must cover exactly the
		// word London.
		assertEquals("London", post.getText().subSequence(((Spanned) post.getText()).getSpanStart(bold[0]), ((Spanned) post.getText()).getSpanEnd(bold[0])).toString());
		assertEquals("@cityfan", text(row, ViewIds.wiki_item_detail));
		// The age depends on the current time, so only its form is matched.
		assertTrue(text(row, ViewIds.wiki_item_explanation).matches("\\d+ (minute|hour)s? ago"));
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(ViewIds.wiki_item_icon)).getDrawable()).getBitmap());
		// Position 1 is the footer, naming the total of two posts although only one is shown.
		assertEquals("Upgrade to see all 2 tweets", text(list.getChildAt(1), ViewIds.warningText));

		shadowOf(list).performItemClick(1);
		assertPurchaseFlowStarted();

		// The list is redrawn every second while the screen has the focus.
		final int[] redraws = {0};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});
		controller.windowFocusChanged(true);
		// Two seconds of main-looper time after focus is gained must give exactly two data-set
		// changes, one per elapsed second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, redraws[0]);
	}
}
