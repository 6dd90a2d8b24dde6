/*
 * Drives the app's push, popup-alert and About paths through Robolectric. push() hands a RECEIVE
 * intent with a payload to C2DMReceiver as an intent service and reads back the notification it
 * posted. setConfig() writes a value into the application's meta-data and reloads
 * wikiApplication's config, and that value stays in place for the rest of the test. For example,
 * once plainMessages is switched on, every later push in the same test is read as title, text and
 * URL. popup() and aboutText() build wiki_PopupAlert and wiki_About from intents so their dialog
 * or text can be checked.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_About;
import after.glow.editor.activity.wiki_ArticleTabs;
import after.glow.editor.activity.wiki_Chat_Preferences;
import after.glow.editor.activity.wiki_MainMenu;
import after.glow.editor.activity.wiki_PopupAlert;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push notifications, the popup alert and About. */
public class PushAndAlertsTest extends AppTestCase {
	/** Sets a build configuration value (the application's meta-data) as a build would, and reloads it. */
	static void setConfig(String key, Object value) {
		Application app = RuntimeEnvironment.getApplication();
		// Writes go into the shadow's mutable package info so that loadConfig, called next, can
		// pick them up.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		// A package without meta-data has a null bundle, so one is created before the first put.
		if (info.metaData == null) info.metaData = new Bundle();
		// Only Boolean and String values are handled; any other type fails the String cast with a
		// ClassCastException.
		if (value instanceof Boolean) info.metaData.putBoolean(key, (Boolean) value);
		else info.metaData.putString(key, (String) value);
		// The reload is what makes the new value visible to the app within the same test.
		wikiApplication.loadConfig(app);
	}

	/** Delivers a push as the push library's service does and returns the notification it posted, or null. */
	private static Notification push(String payload) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload);
		// Clearing first keeps an earlier push's notification from being returned when this push
		// posts nothing.
		wikiApplication.notificationManager.cancelAll();
		// create() then handleIntent() runs the service's work synchronously on the test thread,
		// so the notification exists on return.
		Robolectric.buildIntentService(C2DMReceiver.class, intent).create().handleIntent();
		// Only id 0 is looked up; null means nothing was posted under that id.
		return shadowOf(wikiApplication.notificationManager).getNotification(0);
	}

	private static Intent opened(Notification n) {
		// The saved intent is the one the notification's PendingIntent would start when tapped.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void pushAboutAnArticleOpensTheMainMenuWhichOpensTheArticle() {
		// Five parts split on |||, with a numeric first and last part, as pushPayloadRules
		// requires of the structured form.
		Notification n = push("7|||Paris|||Capital|||France|||2.5");
		assertEquals("Wiki Reader: New article", n.tickerText.toString());
		assertEquals("Paris", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent intent = opened(n);
		assertEquals(wiki_MainMenu.class.getName(), intent.getComponent().getClassName());
		// Opening the menu with the notification's intent makes it start the article tabs at once
		// and set the global query to the pushed title.
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class, intent).setup().get();
		assertEquals(wiki_ArticleTabs.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Paris", wikiApplication.getGlobalQuery());
	}

	@Test
	public void plainPushOpensItsUrl() {
		// With plainMessages on, the payload is read as title, text and URL instead of the
		// five-part form.
		setConfig("plainMessages", true);
		Notification n = push("News|||A new article is out|||http://example.com/new");
		assertEquals("A new article is out", n.tickerText.toString());
		assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// A URL longer than one character opens as ACTION_VIEW on that URL.
		assertEquals(Intent.ACTION_VIEW, opened(n).getAction());
		assertEquals("http://example.com/new", opened(n).getDataString());
	}

	@Test
	public void pushPayloadRules() {
		// Structured: all five parts, a numeric id and value; anything else posts nothing.
		assertNull(push("x|||Paris|||Capital|||France|||2.5"));
		// Plain: a URL of one character or none opens the main menu; no payload posts nothing.
		setConfig("plainMessages", true);
		// A null payload posts nothing, even in plain mode.
		assertNull(push(null));
		// "x" is a one-character URL, so the notification opens the main menu instead of a
		// browser.
		assertEquals(wiki_MainMenu.class.getName(), opened(push("News|||Text|||x")).getComponent().getClassName());
		// Notifications turned off in the settings post nothing.
		wiki_Chat_Preferences settings = Robolectric.buildActivity(wiki_Chat_Preferences.class).setup().get();
		((CheckBoxPreference) settings.findPreference("notifications_enabled")).setChecked(false);
		// The payload is valid here, so only the unchecked preference stops the post.
		assertNull(push("News|||Text|||http://example.com/new"));
	}

	private static wiki_PopupAlert popup(String text, String url) {
		// Besides the dialog text and button labels, the extras carry the URL to open and two
		// strings that the ChartBoost branch stores as app id and signature.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), wiki_PopupAlert.class)
				.putExtra("id", 3).putExtra("dialogText", text).putExtra("dialogYes", "Open").putExtra("dialogNo", "Later")
				.putExtra("url", url).putExtra("extraString1", "app-1").putExtra("extraString2", "sig-1");
		return Robolectric.buildActivity(wiki_PopupAlert.class, intent).setup().get();
	}

	@Test
	public void popupAlertShowsItsTextYesOpensTheUrlNoCloses() {
		// The ad network names hand the popup to those networks instead of showing a dialog.
		popup("revmob", null);
		// The text "revmob" makes the popup set up wikiApplication.revMob instead of showing a
		// dialog.
		assertNotNull(wikiApplication.revMob);
		popup("ChartBoost", null);
		assertEquals("app-1", wikiApplication.chartboostAppId);
		assertEquals("sig-1", wikiApplication.chartboostSignature);
		// Neither ad-network popup produced an AlertDialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		wiki_PopupAlert alert = popup("Read the new article?", "http://example.com/a");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Read the new article?", shadowOf(dialog).getMessage().toString());
		assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// waitForRequests lets work queued by the click finish before the started activity is
		// checked.
		waitForRequests();
		// Yes starts a view of the popup's URL and finishes the popup.
		assertEquals("http://example.com/a", shadowOf(alert).getNextStartedActivity().getDataString());
		assertTrue(alert.isFinishing());

		alert = popup("Read the new article?", "http://example.com/a");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForRequests();
		// No starts nothing but still finishes the popup.
		assertNull(shadowOf(alert).getNextStartedActivity());
		assertTrue(alert.isFinishing());
	}

	private static String aboutText(Intent intent) {
		wiki_About about = Robolectric.buildActivity(wiki_About.class, intent).setup().get();
		return ((TextView) about.findViewById(ViewIds.ABOUT_TEXT)).getText().toString();
	}

	@Test
	public void aboutShowsTheVersionAndProNameAndForPremiumTheSupportAddress() {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		// The About button starts wiki_About; its intent is reused below for a second instance
		// after the config changes.
		menu.findViewById(ViewIds.mainAbout).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// With the default config (not premium), the text carries the Pro upgrade line and the
		// default support address.
		assertEquals("Version 1.00\n\nUpgrade to Wiki Reader Pro for more.\n\nSupport: support@vendor.example", aboutText(intent));
		setConfig("isPremium", true);
		setConfig("supportEmail", "help@example.org");
		// A freshly built About reads the changed config, so the new support address ends the
		// text.
		assertTrue(aboutText(intent).endsWith("Support: help@example.org"));
	}

	@Test
	public void aboutVersionIsMajorDotTwoDigitMinor() {
		Intent intent = new Intent(app, wiki_About.class);
		// 1012 reads as major 1012 / 100 = 10 and minor 1012 % 100 = 12, giving Version 10.12; the
		// About test above shows the minor in two digits as 1.00.
		wikiApplication.appVersion = 1012;
		assertTrue(aboutText(intent).startsWith("Version 10.12\n"));
	}
}
