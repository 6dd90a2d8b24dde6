/*
 * Runs the search and reading flows end to end against the base class's local server. openEntry
 * and type drive wiki_SimpleTextEntry and its autocomplete adapter. search hands the entry's
 * result back to the screen that asked for it. openArticle plays the tab host and starts the
 * Article tab. load and report play the WebView's host: Robolectric's WebView only records URLs,
 * so they fetch the loaded URL themselves and call the app's WebViewClient. Every page change must
 * pass through load or report before the app sees it, and the page field keeps the last fetched
 * HTML so a test can pick links out of it.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_ArticleBody;
import after.glow.editor.activity.wiki_ArticleTabs;
import after.glow.editor.activity.wiki_MainMenu;
import after.glow.editor.activity.wiki_SimpleTextEntry;
import after.glow.editor.storage.History;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs: search for an article, read it, open a random one. */
public class SearchAndReadTest extends AppTestCase {
	/** The last page fetched for the article screen. */
	private String page;

	private wiki_SimpleTextEntry openEntry(Activity from, int button) {
		from.findViewById(button).performClick();
		// The entry is started for a result, and request code 0 is the one the screen's
		// onActivityResult receives back.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		// Building the entry from the started intent gives it the same extras the screen sent.
		return Robolectric.buildActivity(wiki_SimpleTextEntry.class, started.intent).setup().get();
	}

	private static void enter(wiki_SimpleTextEntry entry, String text) {
		((TextView) entry.findViewById(ViewIds.entryField)).setText(text);
	}

	/** Types into the entry and returns the suggestions its field offers once they change. */
	private static List<String> type(wiki_SimpleTextEntry entry, String text) {
		List<String> before = offered(entry);
		enter(entry, text);
		// Suggestions arrive asynchronously, so this polls until the offered list differs from the
		// one before typing or five seconds pass. On timeout the unchanged list is returned and
		// the caller's assertion fails.
		for (long end = System.currentTimeMillis() + 5000; offered(entry).equals(before) && System.currentTimeMillis() < end;) waitForRequests();
		return offered(entry);
	}

	private static List<String> offered(wiki_SimpleTextEntry entry) {
		ListAdapter adapter = ((AutoCompleteTextView) entry.findViewById(ViewIds.entryField)).getAdapter();
		List<String> offered = new ArrayList<String>();
		// Items are cast to String, so the adapter must hold plain titles.
		for (int i = 0; i < adapter.getCount(); i++) offered.add((String) adapter.getItem(i));
		return offered;
	}

	/** Searches from the screen's search button: types the text, OK, and hands the result back. */
	private void search(Activity from, int button, String text) {
		wiki_SimpleTextEntry entry = openEntry(from, button);
		enter(entry, text);
		entry.findViewById(ViewIds.okButton).performClick();
		// Robolectric does not deliver results itself; this passes the entry's result code and
		// intent to from's onActivityResult, matched by the entry's own starting intent.
		shadowOf(from).receiveResult(entry.getIntent(), shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
	}

	/** The article tab of the tabs the menu started, started as the tab host would. */
	private static wiki_ArticleBody openArticle(wiki_MainMenu menu) {
		Intent tabs = shadowOf(menu).getNextStartedActivity();
		assertEquals(wiki_ArticleTabs.class.getName(), tabs.getComponent().getClassName());
		TabHost host = Robolectric.buildActivity(wiki_ArticleTabs.class, tabs).setup().get().getTabHost();
		ShadowTabHost tabHost = shadowOf(host);
		String[] labels = {"Article", "Images", "Videos", "News", "Twitter"};
		for (int i = 0; i < labels.length; i++) assertEquals(labels[i], shadowOf(tabHost.getSpecByTag("tab" + i)).getIndicatorLabel());
		// The first tab must be current when the tabs open.
		assertEquals("tab0", tabHost.getCurrentTabSpec().getTag());
		// The tab's content intent is what a real tab host would start, so building
		// wiki_ArticleBody from it runs the article screen the same way.
		Intent article = shadowOf(tabHost.getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(wiki_ArticleBody.class, article).setup().get();
	}

	private static WebView view(Activity body) {
		return body.findViewById(ViewIds.WEB_VIEW);
	}

	private static String text(Activity body) {
		return ((TextView) body.findViewById(ViewIds.TITLE_TEXT)).getText().toString();
	}

	/**
	 * The host's part for the URL the article screen loaded: fetches the page, enters it in the
	 * view's history (the shadow's title is its last entry) and reports its start and finish.
	 */
	private String load(Activity body) throws IOException {
		// Whatever URL the app last asked the view to load is fetched here over HTTP.
		String url = shadowOf(view(body)).getLastLoadedUrl();
		// The \A delimiter makes next() return the whole stream as one token.
		page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The title element carries the coded title the app parses; &amp; is decoded because the
		// server escapes it in HTML.
		Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
		assertTrue(title.find());
		return report(body, url, title.group(1).replace("&amp;", "&"));
	}

	/** Reports a page's start and finish; a new page (title given) enters the view's history first. */
	private static String report(Activity body, String url, String title) {
		WebView view = view(body);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The order is start, then the history entry, then finish. The shadow's title is its last
		// history entry, so pushing it before onPageFinished lets the finish handler see the new
		// page's title.
		client.onPageStarted(view, url, null);
		// A null title stands for a page already in the history, as after goBack, so nothing is
		// pushed.
		if (title != null) shadowOf(view).pushEntryToHistory(title);
		client.onPageFinished(view, url);
		// The view's title is now the coded string of the current page.
		return view.getTitle();
	}

	private static void pressBack(Activity body) {
		// A full press is sent, down then up, as a device sends it.
		body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String articleUrl(String ti) {
		// ti is appended as given, so callers pass it already encoded, as in Crude+Jokes.
		return server.serverUrl() + "?Command=Wikimobile_GetArticle&ot=1&q=1&ti=" + ti;
	}

	@Test
	public void searchOffersTitlesAndOpensTheEnteredOne() {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		wiki_SimpleTextEntry entry = openEntry(menu, ViewIds.mainSearch);
		assertEquals("Search for an article", entry.getTitle().toString());
		// Suggestions are the titles that start with the typed text, matched without regard to
		// case.
		assertEquals(Arrays.asList("Berlin"), type(entry, "Be"));
		assertEquals(Arrays.asList("Big Ben"), type(entry, "Big"));
		enter(entry, " ");
		entry.findViewById(ViewIds.okButton).performClick();
		// A blank entry is refused: the field gets an animation and the entry stays open.
		assertNotNull(entry.findViewById(ViewIds.entryField).getAnimation());
		assertFalse(entry.isFinishing());
		enter(entry, " Big Ben ");
		entry.findViewById(ViewIds.okButton).performClick();
		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		shadowOf(menu).receiveResult(entry.getIntent(), Activity.RESULT_OK, shadowOf(entry).getResultIntent());
		// Surrounding spaces are trimmed before the query is set, so " Big Ben " becomes Big Ben.
		assertEquals("Big Ben", wikiApplication.getGlobalQuery());
		assertEquals(wiki_ArticleTabs.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		wiki_SimpleTextEntry cancelled = openEntry(menu, ViewIds.mainSearch);
		enter(cancelled, "London");
		// Clearing the menu's queue lets the final null check prove that the cancel started
		// nothing.
		shadowOf(menu).clearNextStartedActivities();
		cancelled.findViewById(ViewIds.cancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		shadowOf(menu).receiveResult(cancelled.getIntent(), Activity.RESULT_CANCELED, shadowOf(cancelled).getResultIntent());
		// Cancel leaves the earlier query in place.
		assertEquals("Big Ben", wikiApplication.getGlobalQuery());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void articleShowsItsCodedTitleGoesToHistoryAndBackWalksTheView() throws IOException {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		search(menu, ViewIds.mainSearch, "London");
		wiki_ArticleBody body = openArticle(menu);
		assertEquals(articleUrl("London"), shadowOf(view(body)).getLastLoadedUrl());
		// The search button stays hidden until the loaded page has finished.
		assertEquals(View.INVISIBLE, body.findViewById(ViewIds.SEARCH_BUTTON).getVisibility());
		String london = load(body);
		// The coded title starts with the underscored title, verify level 0 and false for search
		// results.
		assertTrue(london.startsWith("London|||0|||false|||"));
		assertEquals("Article", text(body));
		assertEquals(View.VISIBLE, body.findViewById(ViewIds.SEARCH_BUTTON).getVisibility());
		// A finished real article adds its title to History.
		assertEquals(Arrays.asList("London"), History.getAllHistory());

		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">Big Ben</a>").matcher(page);
		assertTrue(link.find());
		// An in-wiki link returns true and is loaded by the app in the same view, which load then
		// fetches.
		assertTrue(shadowOf(view(body)).getWebViewClient().shouldOverrideUrlLoading(view(body), link.group(1).replace("&amp;", "&")));
		assertTrue(load(body).startsWith("Big_Ben|||"));
		assertEquals("Big Ben", wikiApplication.getGlobalQuery());
		// The underscored title is stored as the query with spaces, and History lists the newest
		// entry first.
		assertEquals(Arrays.asList("Big Ben", "London"), History.getAllHistory());
		pressBack(body);
		// The first back press calls goBack once, and the shadow's history restores London's coded
		// title.
		assertEquals(1, shadowOf(view(body)).getGoBackInvocations());
		assertEquals(london, view(body).getTitle());
		assertFalse(body.isFinishing());
		pressBack(body);
		// The second press, with no earlier page left, finishes the screen.
		assertTrue(body.isFinishing());
	}

	@Test
	public void randomArticleTakesTheTitleThePageReports() throws IOException {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		menu.findViewById(ViewIds.mainRandom).performClick();
		wiki_ArticleBody body = openArticle(menu);
		// A random article URL carries random=1 and a cachebuster of digits instead of ti.
		assertTrue(shadowOf(view(body)).getLastLoadedUrl().matches(Pattern.quote(server.serverUrl() + "?Command=Wikimobile_GetArticle&ot=1&q=1&random=1&cachebuster=") + "\\d+"));
		String coded = load(body);
		// The title comes from the page, not the request: it is the coded string's first field
		// with underscores turned back into spaces.
		String title = coded.substring(0, coded.indexOf("|||")).replace('_', ' ');
		assertEquals(title, wikiApplication.getGlobalQuery());
		assertEquals(title, body.getTitle().toString());
		assertEquals("Article", text(body));
		assertEquals(Arrays.asList(title), History.getAllHistory());
	}

	@Test
	public void blockedArticleExternalLinkRefreshAndNoMatch() throws IOException {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		search(menu, ViewIds.mainSearch, "London");
		wiki_ArticleBody body = openArticle(menu);
		String london = load(body);
		search(body, ViewIds.SEARCH_BUTTON, "Crude Jokes");
		// Searching from the article screen reloads the same view, with the space encoded as +.
		assertEquals(articleUrl("Crude+Jokes"), shadowOf(view(body)).getLastLoadedUrl());
		load(body);
		assertEquals("This article is blocked.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("London"), History.getAllHistory());
		// A blocked page shows a toast, stays out of History and makes the app call goBack once.
		assertEquals(1, shadowOf(view(body)).getGoBackInvocations());
		// London is reported again with no new history entry, which restores its query and its
		// Article label.
		assertEquals(london, report(body, articleUrl("London"), null));
		assertEquals("London", wikiApplication.getGlobalQuery());
		assertEquals("Article", text(body));

		String external = "http://news.example.com/big-ben-repairs";
		// A link to another host also returns true, but it starts the browser with ACTION_VIEW and
		// shows a toast.
		assertTrue(shadowOf(view(body)).getWebViewClient().shouldOverrideUrlLoading(view(body), external));
		Intent browser = shadowOf(body).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(external), browser.getData());
		assertEquals("Launching browser", ShadowToast.getTextOfLatestToast());

		shadowOf(body).clickMenuItem(ViewIds.menuRefresh);
		// Refresh reloads London's URL, not the blocked article's.
		assertEquals(articleUrl("London"), shadowOf(view(body)).getLastLoadedUrl());

		search(body, ViewIds.SEARCH_BUTTON, "Zzyzx");
		// A title that names no article comes back as search results, with true in the third
		// field.
		assertTrue(load(body).startsWith("Zzyzx|||0|||true|||"));
		assertEquals("Search results", text(body));
		// Results pages get the Search results label and are not added to History.
		assertFalse(History.getAllHistory().contains("Zzyzx"));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalChineseRegionConvertsSuggestionsAndTitles() throws IOException {
		// The zh-rTW qualifier selects language id 10.
		assertEquals(10, wikiApplication.languageId);
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		wiki_SimpleTextEntry entry = openEntry(menu, ViewIds.mainSearch);
		// Simplified text typed in this region yields the title in Traditional script.
		assertEquals(Arrays.asList("東京鐵塔"), type(entry, "东京"));
		enter(entry, "東京鐵塔");
		entry.findViewById(ViewIds.okButton).performClick();
		shadowOf(menu).receiveResult(entry.getIntent(), Activity.RESULT_OK, shadowOf(entry).getResultIntent());
		wiki_ArticleBody body = openArticle(menu);
		load(body);
		assertEquals("東京鐵塔", wikiApplication.getGlobalQuery());
		assertEquals("Article", text(body));
		// The query and History keep the Traditional form.
		assertEquals(Arrays.asList("東京鐵塔"), History.getAllHistory());
	}

	@Test
	public void codedTitleWithTooFewFieldsCountsAsAFailedPage() throws IOException {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		search(menu, ViewIds.mainSearch, "London");
		wiki_ArticleBody body = openArticle(menu);
		load(body);
		// This coded title has seven fields, where the server sends eight. The app treats it as a
		// failed load: it shows Connection failed and hides the search button, though the query
		// still takes the title.
		report(body, articleUrl("Paris"), "Paris|||0|||false|||0|||0|||0|||1");
		assertEquals("Connection failed", text(body));
		assertEquals(View.INVISIBLE, body.findViewById(ViewIds.SEARCH_BUTTON).getVisibility());
		assertEquals("Paris", wikiApplication.getGlobalQuery());
	}

	/** Records the initial scale the app gives the view. */
	@Implements(WebView.class)
	public static class ScaleRecordingWebView extends ShadowWebView {
		/**
		 * Static so the test can read the value after the activity is built; each setup overwrites
		 * it.
		 */
		static int scale;

		@Implementation
		protected void setInitialScale(int scaleInPercent) {
			// The percentage is stored here instead of being passed on to the view.
			scale = scaleInPercent;
		}
	}

	@Test
	@Config(shadows = ScaleRecordingWebView.class)
	public void initialScaleFollowsTheScreenSize() {
		String[] screens = {"w480dp-h480dp", "w480dp-h800dp", "w720dp-h720dp"};
		// Paired by index: 480x480dp gives 100, 480x800dp gives 150 and 720x720dp gives 180
		// percent.
		int[] scales = {100, 150, 180};
		// The screens below are built with no intent, so the query set here is the only article
		// they are given.
		wikiApplication.setGlobalQuery(null, "London");
		for (int i = 0; i < screens.length; i++) {
			// mdpi makes one dp equal to one pixel, so only the dp size varies between runs.
			RuntimeEnvironment.setQualifiers(screens[i] + "-mdpi");
			Robolectric.buildActivity(wiki_ArticleBody.class).setup();
			// The screen qualifier is the assertion message, so a failure names the size that
			// failed.
			assertEquals(screens[i], scales[i], ScaleRecordingWebView.scale);
		}
	}

	@Test
	public void noSuggestionsWhileSuggestionsAreDisabled() {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		wiki_SimpleTextEntry entry = openEntry(menu, ViewIds.mainSearch);
		// The switch is turned off after the adapter exists, so the setting is read when the
		// filter runs, not when the adapter is made.
		wikiApplication.suggestionsEnabled = false;
		// -1 marks that the filter has not reported yet; the listener overwrites it with the
		// result count.
		final int[] count = {-1};
		Filterable adapter = (Filterable) ((AutoCompleteTextView) entry.findViewById(ViewIds.entryField)).getAdapter();
		adapter.getFilter().filter("Be", c -> count[0] = c);
		for (long end = System.currentTimeMillis() + 5000; count[0] < 0 && System.currentTimeMillis() < end;) waitForRequests();
		// The filter reports zero results, and the drop-down stays empty.
		assertEquals(0, count[0]);
		assertEquals(0, offered(entry).size());
	}
}
