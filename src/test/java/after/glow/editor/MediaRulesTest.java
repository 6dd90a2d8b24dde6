/*
 * Checks the formatting and limit rules behind the media list adapters. Each test opens a real
 * activity against the test server for London, edits the adapter's loaded items in place, and
 * renders a row again with getView. Video rows turn a length in seconds into text and blank a zero
 * rating. Post rows show an age measured on a server-adjusted clock, and items past the free limit
 * fold into one footer row. Failed thumbnails show a fallback drawable and are fetched again once
 * scrolling stops.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_News;
import after.glow.editor.activity.wiki_TwitterTweets;
import after.glow.editor.activity.wiki_YouTubeVideos;
import after.glow.editor.billing.BillingManager;
import after.glow.editor.model.BlankRecord;
import after.glow.editor.model.SearchRecord;
import after.glow.editor.model.Track;
import after.glow.editor.onbojarn.ArticleListAdapter;
import after.glow.editor.onbojarn.TwitterListAdapter;
import after.glow.editor.onbojarn.YouTubeListAdapter;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the media tabs rest on: duration and date formats, free-limit counts, image retries. */
public class MediaRulesTest extends AppTestCase {
	@Before
	public void readLondon() {
		wikiApplication.setGlobalQuery(null, "London");
	}

	@Test
	public void videoLengthsShowSecondsThenMinutesThenHours() {
		wiki_YouTubeVideos videos = Robolectric.buildActivity(wiki_YouTubeVideos.class).setup().get();
		waitForRequests();
		ListView list = videos.getListView();
		YouTubeListAdapter adapter = (YouTubeListAdapter) list.getAdapter();
		// Each length is traced through the same row: 59 stays under a minute and shows as
		// seconds, 60 becomes 01:00, and 3725 is 1 h 2 min 5 s, so an hours field appears as
		// 01:02:05.
		int[] seconds = {59, 60, 3725};
		String[] shown = {"59 sec", "01:00", "01:02:05"};
		for (int i = 0; i < seconds.length; i++) {
			adapter.items.get(0).trackNumber = seconds[i];
			assertEquals(shown[i], text(adapter.getView(0, null, list), ViewIds.rowDuration));
		}
		// An unrated video shows no rating.
		adapter.items.get(0).rating = 0;
		assertEquals("", text(adapter.getView(0, null, list), ViewIds.rowRating));
	}

	@Test
	public void postsShowHowLongAgoUpToThirtyDaysThenTheDate() {
		wiki_TwitterTweets posts = Robolectric.buildActivity(wiki_TwitterTweets.class).setup().get();
		waitForRequests();
		ListView list = posts.getListView();
		TwitterListAdapter adapter = (TwitterListAdapter) list.getAdapter();
		// The server's clock runs an hour behind the phone's.
		wikiApplication.timeOffset = 3600000L;
		// serverNow takes the offset off the phone clock, so a post stamped 29 days before it is
		// 29 days old by the server's clock and still inside the relative range.
		long serverNow = System.currentTimeMillis() - wikiApplication.timeOffset;
		adapter.tweets.get(0).serial = serverNow - 29 * 86400000L;
		assertEquals("29 days ago", text(adapter.getView(0, null, list), ViewIds.wiki_item_explanation));
		// A date in 2012 is far past the thirty-day bound, so the row switches to the long date
		// form; it is built in the default zone so the instant is local noon that day.
		adapter.tweets.get(0).serial = LocalDateTime.of(2012, 1, 9, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals("Posted on January 9, 2012", text(adapter.getView(0, null, list), ViewIds.wiki_item_explanation));
	}

	@Test
	public void postsPastTheFreeLimitFoldIntoOneLockedFooter() {
		wikiApplication.freeLimit = 2;
		wiki_TwitterTweets posts = Robolectric.buildActivity(wiki_TwitterTweets.class).setup().get();
		waitForRequests();
		ListView list = posts.getListView();
		TwitterListAdapter adapter = (TwitterListAdapter) list.getAdapter();
		// As many posts as the limit: all shown, no footer.
		assertEquals(2, adapter.getCount());
		assertEquals(0, adapter.getItemViewType(1));
		// Adding two blank records gives four posts against a limit of two: two rows plus one
		// footer make a count of three, and the footer sits at position 2 with view type 1 and the
		// invalid-request id.
		adapter.tweets.add(new SearchRecord());
		adapter.tweets.add(new SearchRecord());
		assertEquals(3, adapter.getCount());
		assertEquals(1, adapter.getItemViewType(2));
		assertEquals(BillingManager.INVALID_REQUEST_ID, adapter.getItemId(2));
		assertEquals("Upgrade to see all 4 tweets", text(adapter.getView(2, null, list), ViewIds.warningText));
		// A premium build shows every post.
		wikiApplication.isPremium = true;
		assertEquals(4, adapter.getCount());
		assertEquals(0, adapter.getItemViewType(2));
	}

	@Test
	public void failedThumbnailsShowTheFailureImageAndAreFetchedAgainWhenScrollingStops() {
		String missing = server.serverUrl().replace("/wiki2", "/img/missing.png"), red = missing.replace("missing", "red");
		wiki_News news = Robolectric.buildActivity(wiki_News.class).setup().get();
		waitForRequests();
		ListView list = news.getListView();
		ArticleListAdapter stories = (ArticleListAdapter) list.getAdapter();
		BlankRecord story = new BlankRecord();
		story.tag = missing;
		story.sortKey = 99;
		stories.items.add(story);
		stories.notifyDataSetChanged();
		waitForRequests();
		assertEquals(DrawableResources.imageFailed, layer0(list.getChildAt(2), ViewIds.articleImage));
		// The image can be had now; only the failed one is asked for again.
		story.tag = red;
		// The count is read before the scroll, so the check after it asks for exactly one more
		// ScaleImage request, the retry of the one failed image.
		int scaled = commands("ScaleImage");
		stories.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRequests();
		assertEquals(scaled + 1, commands("ScaleImage"));
		assertNotNull(story.image);

		// The same retry is checked on the video list, where a failed cover falls back to the
		// favourite drawable instead of the failure image.
		wiki_YouTubeVideos videos = Robolectric.buildActivity(wiki_YouTubeVideos.class).setup().get();
		waitForRequests();
		list = videos.getListView();
		YouTubeListAdapter clips = (YouTubeListAdapter) list.getAdapter();
		Track clip = new Track();
		clip.label = missing;
		clip.addedAt = 99;
		clips.items.set(0, clip);
		clips.notifyDataSetChanged();
		waitForRequests();
		assertEquals(DrawableResources.drawableFavorite, layer0(list.getChildAt(0), ViewIds.rowImage));
		clip.label = red;
		clips.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRequests();
		assertNotNull(clip.cover);
	}

	/**
	 * Returns the resource id that the bottom layer of a row's image was created from, which tells
	 * a placeholder from a fetched bitmap; the view must hold a LayerDrawable.
	 */
	static int layer0(View row, int id) {
		return shadowOf(((LayerDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getDrawable(0)).getCreatedFromResId();
	}
}
