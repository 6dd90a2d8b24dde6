/*
 * Checks premium and app-wide behaviour set through setConfig switches: the saved-tabs string of a
 * premium build, the web page tab, the settings menu item, dialogs built from server messages, and
 * ad banners. Saved tabs come from semicolon-separated entries of number, label and query joined
 * by bars, where the number picks the screen. Each test opens real activities under Robolectric
 * and reads back their tab specs, web view, menus, dialogs and process state.
 */
package after.glow.editor;

import static after.glow.editor.PushAndAlertsTest.setConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_ArticleBody;
import after.glow.editor.activity.wiki_ArticleTabs;
import after.glow.editor.activity.wiki_Chat;
import after.glow.editor.activity.wiki_Chat_Preferences;
import after.glow.editor.activity.wiki_GoogleImages;
import after.glow.editor.activity.wiki_History;
import after.glow.editor.activity.wiki_MainMenu;
import after.glow.editor.activity.wiki_News;
import after.glow.editor.activity.wiki_Popular;
import after.glow.editor.activity.wiki_TwitterTweets;
import after.glow.editor.activity.wiki_WebPage;
import after.glow.editor.activity.wiki_YouTubeVideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Premium saved tabs, the web page tab, the settings item, server messages and banners. */
public class PremiumSettingsAdsTest extends AppTestCase {
	@Test
	public void premiumBuildShowsItsSavedTabs() {
		setConfig("isPremium", true);
		String page = server.serverUrl() + "?Command=Wikimobile_GetArticle&ti=Paris";
		// Eight entries give seven tabs, because the entry numbered 9 yields none and later tabs
		// shift down. An empty label takes the screen's own name, such as Videos or Web, and an
		// empty query stays empty.
		setConfig("savedTabs", "0|Intro|Paris;1||Paris river;9|Odd|x;2|Pics|;3|News|Paris news;4|Posts|#paris;6|Talk|Paris;7||" + page);
		TabHost tabs = Robolectric.buildActivity(wiki_ArticleTabs.class).setup().get().getTabHost();
		Class<?>[] screens = {wiki_ArticleBody.class, wiki_YouTubeVideos.class, wiki_GoogleImages.class, wiki_News.class, wiki_TwitterTweets.class, wiki_Chat.class, wiki_WebPage.class};
		String[] labels = {"Intro", "Videos", "Pics", "News", "Posts", "Talk", "Web"};
		String[] queries = {"Paris", "Paris river", "", "Paris news", "#paris", "Paris", page};
		for (int i = 0; i < screens.length; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag("tab" + i);
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			assertEquals(queries[i], shadowOf(spec).getContentAsIntent().getStringExtra("hardCodedData"));
		}
		assertNull(shadowOf(tabs).getSpecByTag("tab7"));
		waitForRequests();

		setConfig("savedTabs", null);
		// With no saved tabs, the tab screen has nothing to show and finishes at once.
		assertTrue(Robolectric.buildActivity(wiki_ArticleTabs.class).setup().get().isFinishing());
	}

	@Test
	public void webPageTabLoadsItsPageAndSendsMarketLinksToTheStore() throws IOException {
		setConfig("isPremium", true);
		String page = server.serverUrl() + "?Command=Wikimobile_GetArticle&ti=Paris";
		setConfig("savedTabs", "7|Site|" + page);
		TabHost tabs = Robolectric.buildActivity(wiki_ArticleTabs.class).setup().get().getTabHost();
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag("tab0")).getContentAsIntent();
		// The web screen is built from the intent in the tab spec, so it gets the saved URL
		// exactly as the tab would pass it.
		ActivityController<wiki_WebPage> controller = Robolectric.buildActivity(wiki_WebPage.class, intent).setup();
		wiki_WebPage screen = controller.get();
		WebView web = (WebView) screen.findViewById(ViewIds.WEB_VIEW);
		TextView status = (TextView) screen.findViewById(ViewIds.TITLE_TEXT);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The host loads the page.
		client.onPageStarted(web, page, null);
		assertEquals("Loading...", status.getText().toString());
		client.onPageFinished(web, page);
		assertEquals("Done", status.getText().toString());

		// A link is loaded in place; a market link goes to the store, and the page reloads on return.
		String other = server.serverUrl() + "?Command=Wikimobile_GetArticle&ti=Rome";
		// Returning true means the client handles the link itself: it loads the other page in
		// place, and a pause and resume keeps that page.
		assertTrue(client.shouldOverrideUrlLoading(web, other));
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		controller.pause().resume();
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		// A market link goes out as a view intent, and on return the screen reloads its original
		// page rather than the last one loaded.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=after.glow.editor"));
		assertEquals("market://details?id=after.glow.editor", shadowOf(screen).getNextStartedActivity().getDataString());
		controller.pause().resume();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// A page that can't be had shows the error page.
		String dead = "http://127.0.0.1:1/";
		// A real connection to a local port is expected to fail, and its IOException text is
		// handed to onReceivedError as the web view would report it.
		try {
			new URL(dead).openConnection().getInputStream();
		} catch (IOException e) {
			client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), dead);
		}
		assertEquals("Could not load the page", status.getText().toString());
		// The error also replaces the page with inline HTML carrying the not-available text.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Page not available"));
	}

	@Test
	public void settingsItemOpensTheSettingsAndTheScreenReloadsOnReturn() {
		// Both screens follow one flow: Settings opens the preferences for result with request
		// code 2, and a RESULT_OK return empties the image cache, finishes the screen and starts a
		// new one of the same class.
		for (Class<? extends Activity> type : new Class[] {wiki_MainMenu.class, wiki_History.class}) {
			Activity screen = Robolectric.buildActivity(type).setup().get();
			RoboMenu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			screen.onPrepareOptionsMenu(menu);
			assertEquals("Settings", menu.findItem(ViewIds.settingsMenuItem).getTitle().toString());
			shadowOf(screen).clickMenuItem(ViewIds.settingsMenuItem);
			Intent settings = shadowOf(screen).peekNextStartedActivityForResult().intent;
			assertEquals(wiki_Chat_Preferences.class.getName(), settings.getComponent().getClassName());
			assertEquals(2, shadowOf(screen).getNextStartedActivityForResult().requestCode);
			// A dummy cache entry makes the clearing visible.
			wikiApplication.imageCache.put("Paris", null);
			shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
			assertTrue(wikiApplication.imageCache.isEmpty());
			assertTrue(screen.isFinishing());
			assertEquals(type.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		setConfig("settingsMenuEnabled", false);
		Activity screen = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		// With settingsMenuEnabled off, the item is left out of the menu.
		assertNull(menu.findItem(ViewIds.settingsMenuItem));
	}

	@Test
	public void serverMessageShowsItsDialogWhichDismisses() {
		server.setPurchase(true);
		Robolectric.buildActivity(wiki_Popular.class).setup();
		waitForRequests();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Account", shadowOf(dialog).getTitle().toString());
		assertEquals("Your upgrade is active.", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog without killing the process, unlike the disabled
		// case below.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForRequests();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Writes a message in the layout handleServerMessage reads: four UTF strings ending with
	 * action and URI, five booleans with disabled third, two ints and the current time. It feeds
	 * this to the application and returns the newest dialog.
	 */
	private static AlertDialog serverMessage(String action, String uri, boolean disabled) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (String s : new String[] {"Notice", "Please update.", action, uri}) out.writeUTF(s);
		for (boolean b : new boolean[] {false, false, disabled, false, false}) out.writeBoolean(b);
		out.writeInt(0);
		out.writeInt(0);
		out.writeLong(System.currentTimeMillis());
		// Kills recorded by an earlier call are cleared, so wasKilled reflects only this message.
		ShadowProcess.clearKilledProcesses();
		((wikiApplication) wikiApplication.appContext).handleServerMessage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		waitForRequests();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void serverMessageWithAnActionOpensItAndADisabledAppExits() throws IOException {
		Activity screen = launch();
		AlertDialog dialog = serverMessage(Intent.ACTION_VIEW, "http://example.com/update", false);
		// With an action and URI set, the positive button starts that view intent from the
		// application, finishes the screen and kills the process.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequests();
		assertEquals("http://example.com/update", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		screen = launch();
		dialog = serverMessage("", "", true);
		// When disabled, the positive button is hidden, and the negative button also finishes the
		// screen and kills the process.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForRequests();
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static boolean hasBanner(Activity screen) {
		ViewGroup box = (ViewGroup) screen.findViewById(ViewIds.adContainer);
		// A banner counts only when the ad container holds exactly one child and that child is an
		// AdWhirlLayout.
		return box.getChildCount() == 1 && box.getChildAt(0) instanceof AdWhirlLayout;
	}

	@Test
	public void freeUsersGetBannersThatAreReleasedPremiumAndUpgradedUsersNone() {
		setConfig("isPremium", true);
		assertFalse(hasBanner(Robolectric.buildActivity(wiki_MainMenu.class).setup().get()));
		setConfig("isPremium", false);
		ActivityController<wiki_MainMenu> menu = Robolectric.buildActivity(wiki_MainMenu.class).setup();
		assertTrue(hasBanner(menu.get()));
		menu.pause().resume();
		assertTrue(hasBanner(menu.get()));
		menu.pause().stop().destroy();
		// The banner survives a pause and resume, but the container is emptied once the screen is
		// destroyed.
		assertEquals(0, ((ViewGroup) menu.get().findViewById(ViewIds.adContainer)).getChildCount());

		// The server reports the purchase to the list screen, which was opened free; later screens carry no banner.
		server.setPurchase(true);
		Activity popular = Robolectric.buildActivity(wiki_Popular.class).setup().get();
		waitForRequests();
		assertTrue(hasBanner(popular));
		assertTrue(wikiApplication.isUpgraded);
		// The list screen keeps the banner it was built with, while the purchase reply sets
		// isUpgraded, so a main menu built afterwards has none.
		assertFalse(hasBanner(Robolectric.buildActivity(wiki_MainMenu.class).setup().get()));
	}
}
