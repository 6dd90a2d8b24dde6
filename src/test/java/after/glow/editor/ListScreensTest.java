/*
 * Robolectric tests of the list screens started from the main menu: history, popular, live feed
 * and near me, by location fix or by postcode. They also cover the history table's storage rules
 * and how each list handles failed or malformed replies. open clicks the real main menu button, so
 * every screen starts from the intent the app builds. view requests article pages from the test
 * server, which raises its view counts and returns the new count. The @Before method resets the
 * static LocationFinder state and turns the network provider off, so each test decides whether a
 * location is available.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.*;
import after.glow.editor.isvhoans.LocationFinder;
import after.glow.editor.model.ListItem;
import after.glow.editor.storage.History;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class ListScreensTest extends AppTestCase {
	ShadowLocationManager device;

	@Before
	public void noLocationYet() {
		// LocationFinder keeps static state that would otherwise carry over from one test to the
		// next, so it is set back before each test.
		LocationFinder.noProviderAvailable = false;
		LocationFinder.requestType = -98;
		LocationFinder.dialog = null;
		device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Off by default. The tests that need a location fix turn the provider on themselves.
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	/** The screen the main menu button starts, as Android would start it. */
	<T extends Activity> T open(int button, Class<T> screen) {
		// The main menu is built, its button is clicked, and the started intent must name the
		// expected screen class before that screen is built from it.
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Shown on a device, the screen has the window's focus.
		T activity = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
		waitForRequests();
		return activity;
	}

	/** Fetches the article page as a reader would; returns the views the page reports. */
	static int view(String title) throws Exception {
		// The title element carries fields separated by "|||". Field 6 is the view count this
		// request left behind.
		InputStream in = new URL(server.serverUrl() + "?Command=Wikimobile_GetArticle&ti=" + URLEncoder.encode(title, "UTF-8")).openStream();
		// The \A delimiter makes next() return the whole body in one piece.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The pause gives the next view a later time, which the newest-first order of the live
		// feed relies on.
		Thread.sleep(3);
		return Integer.parseInt(page.substring(page.indexOf("<title>"), page.indexOf("</title>")).split("\\|\\|\\|")[6]);
	}

	static String text(ListActivity screen, int row, int id) {
		return text(screen.getListView().getAdapter().getView(row, null, screen.getListView()), id);
	}

	static String status(Activity screen) {
		return ((TextView) screen.findViewById(ViewIds.statusText)).getText().toString();
	}

	static void assertOpened(Activity from, String title) {
		// Opening an article starts the article tabs screen and sets the title as the global
		// query.
		assertEquals(wiki_ArticleTabs.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertEquals(title, wikiApplication.getGlobalQuery());
	}

	/** Picks the item from the screen's own options menu. */
	static void menu(Activity screen, int item) {
		// Builds a RoboMenu through the screen's own onCreateOptionsMenu and picks the item by id,
		// so the menu is read as the screen defines it.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(item));
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		waitForRequests();
	}

	@Test
	public void historyListsTitlesReadOpensRemovesAndClears() throws Exception {
		for (String title : new String[] {"Paris", "Bob's Diner", "Rome"}) {
			History.markTitleViewed(title);
			Thread.sleep(3);
		}
		// Viewing Paris again moves it to the top rather than adding a second row. This gives 3
		// rows, newest first: Paris, Rome, Bob's Diner.
		History.markTitleViewed("Paris");
		wiki_History history = open(ViewIds.mainHistory, wiki_History.class);
		ListView list = history.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Paris", text(history, 0, ViewIds.title));
		assertEquals("Rome", text(history, 1, ViewIds.title));
		assertEquals("Bob's Diner", text(history, 2, ViewIds.title));
		assertEquals("3 articles in history", status(history));

		list.getAdapter().getView(1, null, list).findViewById(ViewIds.title).performClick();
		assertOpened(history, "Rome");

		// The action button on a row removes that title, and the status text follows the new
		// count.
		list.getAdapter().getView(2, null, list).findViewById(ViewIds.actionButton).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2 articles in history", status(history));

		menu(history, ViewIds.clearHistoryItem);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear all history?", shadowOf(ask).getMessage().toString());
		// The negative button keeps every entry. Only the positive button clears the history.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());
		menu(history, ViewIds.clearHistoryItem);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0 articles in history", status(history));
	}

	@Test
	public void popularListsMostViewedOpensAndRefreshes() throws Exception {
		int berlin = 0;
		// The count returned by the third view is the count the popular list must show for Berlin.
		for (int i = 0; i < 3; i++) berlin = view("Berlin");
		wiki_Popular popular = open(ViewIds.mainPopular, wiki_Popular.class);
		ListView list = popular.getListView();
		// row stays -1 unless Berlin is found in the list.
		int n = list.getAdapter().getCount(), row = -1;
		assertEquals(n + " popular articles", status(popular));
		for (int i = 0; i < n; i++) {
			ListItem item = (ListItem) list.getAdapter().getItem(i);
			assertEquals(item.priority + " views", text(popular, i, ViewIds.detail));
			// The list is sorted by view count, highest first, and equal counts are allowed next
			// to each other.
			if (i > 0) assertTrue(((ListItem) list.getAdapter().getItem(i - 1)).priority >= item.priority);
			if (item.name.equals("Berlin")) row = i;
		}
		assertEquals(berlin + " views", text(popular, row, ViewIds.detail));

		list.performItemClick(null, row, 0);
		assertOpened(popular, "Berlin");

		// One more view changes Berlin's count and possibly its place, so after the refresh its
		// row is searched for again.
		berlin = view("Berlin");
		menu(popular, ViewIds.menuRefresh);
		waitForRequests();
		for (row = 0; !((ListItem) list.getAdapter().getItem(row)).name.equals("Berlin"); row++);
		assertEquals(berlin + " views", text(popular, row, ViewIds.detail));
	}

	@Test
	public void liveFeedShowsRecentViewsAndFeedsPendingOnesToTheTop() throws Exception {
		for (String title : new String[] {"Tokyo", "Sydney", "Colosseum"}) view(title);
		wiki_LiveFeed feed = open(ViewIds.mainLiveFeed, wiki_LiveFeed.class);
		ListView list = feed.getListView();
		// The feed shows one article at first and moves pending ones to the top over time: two
		// after 1.5 seconds, and all three after 30 more, newest first.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1 recently viewed articles", status(feed));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		String[] newest = {"Colosseum", "Sydney", "Tokyo"};
		for (int i = 0; i < 3; i++) {
			assertEquals(newest[i], text(feed, i, ViewIds.title));
			assertTrue(text(feed, i, ViewIds.detail).matches("Viewed \\d+ seconds? ago"));
		}
		list.performItemClick(null, 0, 0);
		assertOpened(feed, "Colosseum");
	}

	static Location fix(double lat, double lon) {
		// A network-provider fix at the given coordinates, stamped with the current time.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void nearMeWithALocationFixListsNearestFirstInMilesInTheUs() {
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		wiki_NearMe nearMe = open(ViewIds.mainNearMe, wiki_NearMe.class);
		// With the default US locale the screen first asks for a choice between the location and a
		// ZIP code. The positive button picks the location.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Find articles near you by location or by ZIP code.", shadowOf(choice).getMessage().toString());
		click(choice, AlertDialog.BUTTON_POSITIVE);
		device.simulateLocation(fix(40.7128, -74.0060));
		waitForRequests();
		assertEquals("Near me", nearMe.getTitle().toString());
		assertEquals("11 articles near you", status(nearMe));
		assertEquals("New York City", text(nearMe, 0, ViewIds.title));
		// Distances are given in miles with two decimals and a thousands separator, nearest first.
		assertEquals("0.00 miles away", text(nearMe, 0, ViewIds.detail));
		assertEquals("San Francisco", text(nearMe, 1, ViewIds.title));
		assertEquals("2,565.70 miles away", text(nearMe, 1, ViewIds.detail));
		nearMe.getListView().performItemClick(null, 1, 0);
		assertOpened(nearMe, "San Francisco");
	}

	@Test
	@Config(qualifiers = "en-rCA")
	public void nearMeOutsideThePostcodeCountriesLocatesAtOnceInKm() {
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		wiki_NearMe nearMe = open(ViewIds.mainNearMe, wiki_NearMe.class);
		assertEquals("Finding your location...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		device.simulateLocation(fix(51.5033, -0.1196));
		waitForRequests();
		assertEquals("Big Ben", text(nearMe, 0, ViewIds.title));
		assertEquals("0.45 km away", text(nearMe, 0, ViewIds.detail));
	}

	@Test
	public void nearMeByPostcodeEnteredInTheTextEntry() {
		wiki_NearMe nearMe = open(ViewIds.mainNearMe, wiki_NearMe.class);
		// The neutral button opens the text entry for a ZIP code.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		ShadowActivity.IntentForResult asked = shadowOf(nearMe).getNextStartedActivityForResult();
		wiki_SimpleTextEntry entry = Robolectric.buildActivity(wiki_SimpleTextEntry.class, asked.intent).setup().get();
		assertEquals("Enter a ZIP code", entry.getTitle().toString());
		((TextView) entry.findViewById(ViewIds.entryField)).setText(" 10001 ");
		entry.findViewById(ViewIds.okButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		shadowOf(nearMe).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
		waitForRequests();
		assertEquals("Near 10001", nearMe.getTitle().toString());
		assertEquals("11 articles near 10001", status(nearMe));
		assertEquals("New York City", text(nearMe, 0, ViewIds.title));

		menu(nearMe, ViewIds.menuPostcode);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		// The postcode menu opens the entry again, prefilled with the last postcode used.
		assertEquals("10001", shadowOf(nearMe).getNextStartedActivityForResult().intent.getStringExtra("Prefill"));
	}

	@Test
	public void nearMeWithNoProviderOffersPostcodeAndCancelCloses() {
		wiki_NearMe nearMe = open(ViewIds.mainNearMe, wiki_NearMe.class);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		click(choice, AlertDialog.BUTTON_POSITIVE);
		// Nothing can locate the reader, so no locating dialog is left waiting.
		assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());
		menu(nearMe, ViewIds.menuPostcode);
		ShadowActivity.IntentForResult asked = shadowOf(nearMe).getNextStartedActivityForResult();
		assertEquals(wiki_SimpleTextEntry.class.getName(), asked.intent.getComponent().getClassName());
		wiki_SimpleTextEntry entry = Robolectric.buildActivity(wiki_SimpleTextEntry.class, asked.intent).setup().get();
		entry.findViewById(ViewIds.cancelButton).performClick();
		// Cancel in the entry comes back without a postcode, and the near-me screen finishes.
		shadowOf(nearMe).receiveResult(asked.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertTrue(nearMe.isFinishing());
	}

	static int stored(String title) {
		// Counts the history rows stored under the exact title and closes the cursor before
		// returning.
		Cursor rows = wikiApplication.databaseAccess.findHistory(title);
		int n = rows.getCount();
		rows.close();
		return n;
	}

	@Test
	public void historyStoresQuotesEncodedAndKeepsTheNewest100() throws Exception {
		History.markTitleViewed("Bob's");
		// An apostrophe is stored as "{quote}" in the history table.
		assertEquals(1, stored("Bob{quote}s"));
		for (int i = 0; i < 100; i++) {
			// The pause gives each view a distinct time, so the newest-first order is T99 down to
			// T0.
			Thread.sleep(2);
			History.markTitleViewed("T" + i);
		}
		// History keeps the newest 100 titles. The 101 views leave the first title out.
		assertEquals(100, History.getAllHistory().size());
		assertEquals("T99", History.getAllHistory().get(0));
		assertEquals(0, stored("Bob{quote}s"));
		Thread.sleep(2);
		// Viewing a title that is already stored moves it to the top, and the list stays at 100.
		History.markTitleViewed("T0");
		assertEquals("T0", History.getAllHistory().get(0));
		assertEquals(100, History.getAllHistory().size());
	}

	@Test
	public void listRepliesThatFailLeaveTheListEmpty() throws Exception {
		// A failed request: the server has no such page.
		wikiApplication.serverUrl = server.serverUrl() + "/none";
		wiki_Popular popular = open(ViewIds.mainPopular, wiki_Popular.class);
		assertEquals(0, popular.getListView().getAdapter().getCount());
		assertEquals("Connection failed", status(popular));
		wikiApplication.serverUrl = server.serverUrl();
		// The app keeps list adapters on wikiApplication. Clearing them makes the next screen
		// request its list again instead of reusing one left from before.
		wikiApplication.popularAdapter = null;

		// A server message: the server does not know the postcode.
		wikiApplication.postcode = "99999";
		wiki_NearMe nearMe = open(ViewIds.mainNearMe, wiki_NearMe.class);
		assertEquals(0, nearMe.getListView().getAdapter().getCount());
		assertEquals("The postcode 99999 is not known.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A result byte that is neither 0 nor 9, and a reply cut short.
		for (byte[] body : new byte[][] {{1}, {0, 0, 0, 0, 2, 0, 1}}) {
			wikiApplication.serverUrl = answerWith(body);
			for (Class<? extends ListActivity> screen : new Class[] {wiki_Popular.class, wiki_LiveFeed.class, wiki_NearMe.class}) {
				// All three adapters are cleared before each screen is built, so every screen
				// sends its own request to the fixed reply.
				wikiApplication.popularAdapter = wikiApplication.liveFeedAdapter = wikiApplication.cachedAdapter = null;
				ListActivity shown = Robolectric.buildActivity(screen).setup().get();
				waitForRequests();
				assertEquals(0, shown.getListView().getAdapter().getCount());
				// The one-byte body shows as a status failure. The longer body ends early, and the
				// EOFException from reading it is shown as a toast.
				assertEquals(body.length == 1 ? "Failed with status=1" : "java.io.EOFException", ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
