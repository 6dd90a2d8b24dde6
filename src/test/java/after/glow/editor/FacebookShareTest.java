/*
 * Tests of sharing a news story from a row's article button. They cover a failed sign-in, shares
 * that stop reaching the server once rate limiting is set, a token kept in preferences from an
 * earlier run, and a reply without an id that logs the user out. Each test compares the server's
 * count of "Wiki2_Facebook" commands before and after the share.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import after.glow.editor.activity.wiki_News;

import android.view.View;
import android.widget.ListView;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FacebookShareTest extends AppTestCase {
	/**
	 * Builds the row's view from the adapter, clicks its article button, and waits for the
	 * resulting requests.
	 */
	private static void clickShare(wiki_News news, int row) {
		ListView list = news.getListView();
		View item = list.getAdapter().getView(row, null, list);
		item.findViewById(ViewIds.articleButton).performClick();
		waitForRequests();
	}

	@Test
	public void failedSignInToastsAndDropsTheShare() {
		wiki_News news = openNews();
		int sent = commands("Wiki2_Facebook");
		clickShare(news, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook login failed: "));
		assertEquals(sent, commands("Wiki2_Facebook"));
	}

	@Test
	public void refusedShareReopensAsDialogAndLaterSharesGoStraightToDialogs() {
		Facebook.setTestUser("token-cy", "{\"id\":\"cy\",\"name\":\"Cy\"}");
		wiki_News news = openNews();
		// Six shares, alternating rows 0 and 1, leave the app rate-limited. The count is read
		// afterwards so that the check below covers only the next share.
		for (int i = 0; i < 6; i++) clickShare(news, i % 2);
		int sent = commands("Wiki2_Facebook");
		assertTrue(wikiApplication.facebookRateLimited);
		// The feed dialog of the stand-in reports an error.
		assertEquals("Facebook Error: Facebook not available", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		clickShare(news, 1);
		// While rate-limited, a share opens the feed dialog instead and sends nothing to the
		// server.
		assertEquals(sent, commands("Wiki2_Facebook"));
		assertEquals("Facebook Error: Facebook not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionKeptFromAnEarlierRunSharesWithoutItsProfile() {
		// The profile request of the kept session fails, so the name is not known.
		app.getSharedPreferences("facebook-session", 0).edit().putString("access_token", "token-old").commit();
		// Clearing the manager makes the app build a new one, which finds the token saved under
		// "facebook-session".
		wikiApplication.facebookManager = null;
		wiki_News news = openNews();
		int sent = commands("Wiki2_Facebook");
		clickShare(news, 0);
		assertEquals(sent + 1, commands("Wiki2_Facebook"));
	}

	@Test
	public void otherReplyCodeLogsOut() {
		// Without an id the server does not take the share.
		Facebook.setTestUser("token-dee", "{\"name\":\"Dee\"}");
		wiki_News news = openNews();
		clickShare(news, 0);
		assertTrue(ShadowToast.showedToast("Facebook error. Please try again."));
		assertEquals("Logged out of Facebook", ShadowToast.getTextOfLatestToast());
		// Logging out removes the saved token from the same preferences file.
		assertFalse(news.getSharedPreferences("facebook-session", 0).contains("access_token"));
	}

}
