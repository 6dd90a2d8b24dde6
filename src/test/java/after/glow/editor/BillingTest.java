/*
 * Robolectric tests of the upgrade flow on the news tab: the price dialog, the carrier billing
 * request, unlock offers from the server, the downgrade menu item, the rating prompt, price
 * formatting, and the checks that decide whether billing or an offer is available. Helpers give
 * the shadowed TelephonyManager an operator name and line number, open the news tab with a free
 * limit of one story, and click rows or dialog buttons. After each click they wait for server
 * requests, and only then do tests assert on dialogs, wikiApplication flags and the test server's
 * counters. Tests change static app state directly (wikiApplication fields,
 * LocaleInfo.countryCode) to reach each branch.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_News;
import after.glow.editor.ads.AdEntry;
import after.glow.editor.billing.BillingManager;
import after.glow.editor.format.LocaleInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

public class BillingTest extends AppTestCase {
	/**
	 * The Robolectric shadow of the app's TelephonyManager, so tests can set the operator and line
	 * values that BillingManager reads.
	 */
	private ShadowTelephonyManager phone() {
		return shadowOf(app.getSystemService(TelephonyManager.class));
	}

	/**
	 * Gives the device a carrier operator name and a line number, which the carrier billing check
	 * in the last-but-two test needs before it returns a number.
	 */
	private void attLine() {
		phone().setNetworkOperatorName("AT&T");
		phone().setLine1Number("4155550123");
	}

	/** The app's start, then the news tab with a free limit of one story. */
	private static wiki_News startAndOpenNews() {
		launch();
		wiki_News news = openNews();
		// Set after the tab opens. With the limit at one, a click on row 1 brings up the upgrade
		// or unlock dialog instead of the story, as the tests below expect.
		wikiApplication.freeLimit = 1;
		return news;
	}

	private static void clickRow(wiki_News news, int row) {
		// Cleared first, so getLatestAlertDialog afterwards returns only a dialog that this click
		// showed, or null.
		ShadowAlertDialog.reset();
		shadowOf(news.getListView()).performItemClick(row);
		// Lets the app's requests to the test server finish before the caller asserts on their
		// result.
		waitForRequests();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * The button is a DialogInterface.BUTTON_* constant, and it is clicked on whichever alert
	 * dialog was shown last.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		waitForRequests();
	}

	/**
	 * Adds an ad entry with only its type set to the app's shared list. hasUnlockOffer looks at
	 * that type, so type 5 does not count and type 6 does.
	 */
	private static void addOffer(int type) {
		AdEntry offer = new AdEntry();
		offer.type = type;
		wikiApplication.adEntries.add(offer);
	}

	private static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void priceDialogOnCarrierLineThenUnpaidAnswerAndTheOffer() {
		attLine();
		wiki_News news = startAndOpenNews();
		// The server has no purchase set, so the carrier request made by the positive button below
		// is not confirmed.
		clickRow(news, 1);
		assertEquals("Upgrade for $2.99", title());
		assertEquals("Unlock all images, videos and news?", message(ShadowAlertDialog.getLatestAlertDialog()));
		click(DialogInterface.BUTTON_POSITIVE);
		// commands counts the requests the test server got with this command name, so exactly one
		// billing request was sent.
		assertEquals(1, commands("ATTDirectBill"));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The refusal is the second-last dialog shown, because the unlock offer dialog (title
		// "Unlock") opens right after it.
		assertEquals("The carrier did not confirm the purchase. You were not charged.", message((AlertDialog) shown.get(shown.size() - 2)));
		assertEquals("Unlock", title());
		assertFalse(wikiApplication.isPremium());
	}

	@Test
	public void purchaseSetOnServerUpgradesAndLiftsFreeLimit() {
		attLine();
		wiki_News news = startAndOpenNews();
		// The server now reports the purchase, so the positive button finds the upgrade already
		// active.
		server.setPurchase(true);
		clickRow(news, 1);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your upgrade is already active.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(wikiApplication.isUpgraded);
		// Once upgraded, the free limit no longer stops row 1, and the story is started for a
		// result with its link as data.
		clickRow(news, 1);
		Intent story = shadowOf(news).getNextStartedActivityForResult().intent;
		assertEquals("http://news.example.com/london-games", story.getDataString());
	}

	@Test
	public void unlockOfferFromTheServerShownCountedAndOpened() {
		// No carrier line is set here, so the row click goes straight to the server's unlock offer
		// and no price dialog appears.
		wiki_News news = startAndOpenNews();
		// Read before the click so that the check only needs the click to raise the counter by
		// one, whatever earlier steps left in it.
		int attempts = wikiApplication.unlockAttempts;
		clickRow(news, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unlock", title());
		assertEquals("Try the Atlas Maps app to unlock all images, videos and news.", message(dialog));
		assertEquals("Try it", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(attempts + 1, wikiApplication.unlockAttempts);
		// The test server counts how often each offer id was shown. This offer's id is "4242".
		assertEquals(Integer.valueOf(1), server.offerShows.get("4242"));
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the server's redirect command for offer 4242 with t=1 and
		// closes the dialog.
		assertEquals(server.serverUrl() + "?Command=Wiki2_OfferRedirect&i=4242&t=1", shadowOf(news).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
		// Second round: the negative button only closes the dialog and starts no activity.
		clickRow(news, 1);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void downgradeFromMenuAsksUpgradedUserAndCancels() {
		attLine();
		wiki_News news = openNews();
		ShadowAlertDialog.reset();
		// The user is not upgraded yet, so the downgrade item shows no dialog at all.
		shadowOf(news).clickMenuItem(ViewIds.downgradeMenuItem);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.setPurchase(true);
		// The refresh item queries the server again and picks up the purchase set just above.
		shadowOf(news).clickMenuItem(ViewIds.menuRefresh);
		waitForRequests();
		assertTrue(wikiApplication.isUpgraded);
		// A new RoboMenu is filled by the activity's own onCreateOptionsMenu now that the user is
		// upgraded, and the item is picked through onOptionsItemSelected.
		RoboMenu menu = new RoboMenu(news);
		news.onCreateOptionsMenu(menu);
		news.onOptionsItemSelected(menu.findItem(ViewIds.downgradeMenuItem));
		assertEquals("Go back to the free version?", message(ShadowAlertDialog.getLatestAlertDialog()));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your upgrade has been cancelled.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(wikiApplication.isUpgraded);
	}

	@Test
	public void ratingPromptOnFirstLaunchOnlyOpensStorePage() {
		// Turns on the app's rating config through the helper that PushAndAlertsTest also uses.
		PushAndAlertsTest.setConfig("ratingEnabled", true);
		wiki_News news = openNews();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enjoying the app? Rate it in the store.", message(prompt));
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the store's details page for this app's package name.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(news).getNextStartedActivity().getDataString());
		// Back from Settings, the restarted tab does not ask again.
		ShadowAlertDialog.reset();
		shadowOf(news).clickMenuItem(ViewIds.settingsMenuItem);
		// Returns RESULT_OK from the Settings screen and then opens the tab again. No new prompt
		// is expected, so the prompt is shown on the first launch only.
		shadowOf(news).receiveResult(shadowOf(news).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		openNews();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void priceIsFormattedFromCents() {
		attLine();
		wiki_News news = openNews();
		// isBillingAvailable needs a subscriber (see
		// carrierBillingNeedsAnAttLineInTheUsAndASubscriber), so this flag is set before the price
		// dialog is asked for.
		wikiApplication.isSubscriber = true;
		// Whole dollars and cents are shown with two digits of cents ($2.99 is the server's price).
		int[] cents = {99, 100};
		String[] prices = {"99cents", "$1.00"};
		for (int i = 0; i < cents.length; i++) {
			// Each price is written straight into the app and startPurchaseFlow is called
			// directly, with no list click. For example, 99 cents gives the title "Upgrade for
			// 99cents" and 100 gives "Upgrade for $1.00".
			wikiApplication.priceCents = cents[i];
			wikiApplication.billingManager.startPurchaseFlow(news);
			assertEquals("Upgrade for " + prices[i], title());
		}
	}

	@Test
	public void carrierBillingNeedsAnAttLineInTheUsAndASubscriber() {
		phone().setLine1Number("4155550123");
		phone().setNetworkOperatorName("T-Mobile");
		// A line number alone is not enough: with this operator name no carrier number is
		// returned.
		assertNull(BillingManager.getCarrierPhoneNumber());
		// Any one of the four operator values is enough.
		phone().setNetworkOperator("310410");
		assertEquals("4155550123", BillingManager.getCarrierPhoneNumber());
		// The country code must be US. With GB the same line gives null.
		LocaleInfo.countryCode = "GB";
		assertNull(BillingManager.getCarrierPhoneNumber());
		LocaleInfo.countryCode = "US";
		// A carrier number is present, but billing stays off until the user is a subscriber, and
		// isDisabled turns it off again.
		assertFalse(BillingManager.isBillingAvailable());
		wikiApplication.isSubscriber = true;
		assertTrue(BillingManager.isBillingAvailable());
		wikiApplication.isDisabled = true;
		assertFalse(BillingManager.isBillingAvailable());
	}

	@Test
	public void unlockOfferNeedsATypeSixOfferAndAWritableApp() {
		addOffer(5);
		assertFalse(BillingManager.hasUnlockOffer());
		addOffer(6);
		assertTrue(BillingManager.hasUnlockOffer());
		// A read-only app has no unlock offer, even when a type 6 entry is present.
		wikiApplication.isReadOnly = true;
		assertFalse(BillingManager.hasUnlockOffer());
	}

	@Test
	public void failedPurchaseRequestGoesOnToTheUnlockOffer() {
		attLine();
		wiki_News news = startAndOpenNews();
		clickRow(news, 1);
		// The server URL is changed after the price dialog is open, so the purchase request made
		// by the positive button fails and the flow goes on to the unlock offer.
		wikiApplication.serverUrl = "http://127.0.0.1:1/wiki2";
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Unlock", title());
	}
}
