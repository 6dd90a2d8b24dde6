/*
 * Runs the app's start-up and keeps the state shared across the process in static fields. onCreate
 * runs initialize, then loadSettings, then loadConfig. initialize builds shared services and
 * caches only where they are still null, so a repeated call keeps them. loadConfig takes the build
 * meta-data and lets two preferences override the server addresses. handleServerMessage fills the
 * server-state fields and shows dialog 0, which createDialog builds from those same fields;
 * reloadData re-reads settings and can empty the caches.
 */
package after.glow.editor;

import after.glow.editor.activity.wiki_Chat_Preferences;
import after.glow.editor.activity.wiki_SimpleTextEntry;
import after.glow.editor.ads.AdEntry;
import after.glow.editor.billing.BillingManager;
import after.glow.editor.facebook.FacebookManager;
import after.glow.editor.format.LocaleHelper;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.model.Option;
import after.glow.editor.onbojarn.ArticleListAdapter;
import after.glow.editor.onbojarn.ArticleMiniListAdapter;
import after.glow.editor.onbojarn.ChatMsgListAdapter;
import after.glow.editor.onbojarn.GalleryAdapter;
import after.glow.editor.onbojarn.StringListAdapter;
import after.glow.editor.storage.DatabaseAccess;
import after.glow.editor.storage.History;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.chartboost.sdk.ChartBoost;
import com.revmob.RevMob;
import com.rgbVcXxa.uRnKKzxG70431.Airpush;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

/**
 * The application: start-up, settings, build configuration and the state every screen shares.
 * Almost everything is static, so screens, adapters and receivers read it without an instance.
 */
public class wikiApplication extends Application {
	// Shared service objects
	public static GoogleAnalyticsTracker tracker;
	public static FacebookManager facebookManager;
	public static BillingManager billingManager;
	public static DatabaseAccess databaseAccess;
	public static NotificationManager notificationManager;
	public static Context appContext;
	/**
	 * Set by setCurrentActivity; handleServerMessage shows its dialog on this screen and exitApp
	 * finishes it, so code reading it must allow null before any screen registers.
	 */
	public static Activity currentActivity;
	public static Airpush airpush;
	public static boolean airpushStarted = false;
	public static RevMob revMob;
	public static ChartBoost chartBoost;
	public static BitmapFactory.Options decodeOptions;

	// The current article and the state of its last load
	public static String query;
	public static String mTitle;
	public static String lastQuery;
	/**
	 * Set by setGlobalQuery and cleared by onArticleLoaded, so it marks a chosen article whose
	 * load has not finished.
	 */
	public static boolean queryChanged = false;
	public static byte verifyLevel;
	public static boolean isSearchResults = false;
	public static int namespace;
	public static int namespaceNumber;
	public static boolean pageLoading = false;
	public static boolean requestStarted = false;

	// Shared adapters and caches
	public static HashMap<String, ArticleListAdapter> newsAdapterCache;
	public static HashMap<String, GalleryAdapter> imageCache;
	public static HashMap<String, ChatMsgListAdapter> chatAdapters;
	public static Vector<AdEntry> adEntries;
	public static StringListAdapter historyAdapter;
	public static ArticleMiniListAdapter liveFeedAdapter;
	public static ArticleMiniListAdapter popularAdapter;
	public static ArticleMiniListAdapter cachedAdapter;
	public static Object cachedData;

	// Device, session, locale and time
	public static int sdkVersion;
	public static int screenWidth;
	public static int screenHeight;
	public static String packageName;
	public static int appVersion;
	public static String sessionId;
	public static String serialNumber;
	public static int languageId;
	/**
	 * Local clock minus server clock in milliseconds, set by handleServerMessage: a local time of
	 * 10500 against a server time of 10000 gives 500.
	 */
	public static long timeOffset = 0;
	public static double[] currentLocation;
	public static String postcode;
	/**
	 * Empty by default; when non-empty, getChatTitle uses it instead of the current query.
	 */
	public static String topLevel = "";

	// Build configuration, read by loadConfig from the manifest's meta-data
	public static String serverUrl;
	public static String searchApiUrl;
	public static int wikiId;
	public static boolean isPremium;
	public static boolean isFanApp;
	public static Vector<Option> savedTabs;
	public static int freeLimit;
	public static boolean offlineMode;
	public static String facebookAppId;
	public static String facebookPermissions;
	public static String flurryApiKey;
	public static String campaign;
	public static String supportEmail;
	public static boolean plainMessages;
	public static boolean airpushEnabled;
	public static boolean pocketChangeEnabled;
	public static boolean settingsMenuEnabled;
	public static boolean suggestionsEnabled;
	public static boolean ratingEnabled;
	public static boolean titleBarHidden;
	public static boolean titleFromResources;
	public static int searchType;
	public static int timeUnit;
	public static boolean forceGarbageCollection;
	public static int logLevel;
	public static boolean debugMode;
	public static boolean debugTimers;
	public static boolean debugToasts;
	public static String revMobAppId;
	public static String chartboostAppId;
	public static String chartboostSignature;

	// User settings
	public static boolean usePersona = true;
	public static String userId;
	public static String chatProfMsg = "";
	public static boolean notificationsEnabled = true;
	public static boolean pushNotificationsAllowed = false;
	public static int launchCount = 0;
	public static boolean facebookRateLimited = false;
	public static int purchaseState = -1;
	public static boolean hasPendingPurchase = false;
	public static int unlockAttempts = 0;
	public static int eventValue = 0;
	public static String upgradeLabel;

	// Server state, written by handleServerMessage and kept in memory only
	public static boolean isTrial = false;
	public static boolean isUpgraded = false;
	public static boolean isDisabled = false;
	public static boolean isReadOnly = false;
	public static boolean isSubscriber = false;
	public static int stateCode = 0;
	public static int priceCents = 0;
	public static String dialogAction;
	public static String dialogUri;
	/**
	 * Read only by createDialog, while the public action and URI decide that dialog's positive
	 * button.
	 */
	private static String dialogTitle;
	private static String dialogMessage;

	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters: initialize sets appContext and the caches that reloadData and
		// createDialog use, and full true counts this start as a launch.
		initialize(this, true);
		loadSettings(this);
		loadConfig(this);
	}

	/**
	 * Creates what every screen and receiver needs. Safe to call again: a push calls it with
	 * full false, which does not count as a launch.
	 */
	public static void initialize(Context ctx, boolean full) {
		// The application context is stored rather than ctx, so the static field does not keep an
		// activity alive.
		appContext = ctx.getApplicationContext();
		sdkVersion = Build.VERSION.SDK_INT;
		packageName = ctx.getPackageName();
		try {
			// If the package lookup fails, appVersion keeps its earlier value, 0 on the first
			// call.
			appVersion = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Locale and language are worked out again on every call, unlike the objects created
		// below.
		LocaleInfo.deduceLocale();
		LocaleInfo.initFormats();
		languageId = LocaleHelper.currentLanguageIndex();
		// Each null check keeps an existing object across repeated calls; setting a field to null,
		// as the test base does, makes the next call create it anew.
		if (notificationManager == null) notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (tracker == null) tracker = GoogleAnalyticsTracker.getInstance();
		if (databaseAccess == null) databaseAccess = new DatabaseAccess(appContext).open();
		if (decodeOptions == null) decodeOptions = new BitmapFactory.Options();
		if (newsAdapterCache == null) newsAdapterCache = new HashMap<String, ArticleListAdapter>();
		if (imageCache == null) imageCache = new HashMap<String, GalleryAdapter>();
		if (chatAdapters == null) chatAdapters = new HashMap<String, ChatMsgListAdapter>();
		if (adEntries == null) adEntries = new Vector<AdEntry>();
		// One session id and one device id per process, since later calls keep both.
		if (sessionId == null) sessionId = UUID.randomUUID().toString();
		if (serialNumber == null) serialNumber = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Screen size is refreshed on every call, so it reflects the display at the most recent
		// call.
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		if (full) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			// Only a full start counts: launchCount holds the earlier launches and one more is
			// stored, so the first launch reads 0 and stores 1.
			launchCount = prefs.getInt("launch_count", 0);
			prefs.edit().putInt("launch_count", launchCount + 1).commit();
		}
	}

	/** Reads the user's settings. */
	public static void loadSettings(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Each key takes its default until the user changes it; userId stays null until one is
		// stored.
		usePersona = prefs.getBoolean("use_facebook_persona", true);
		userId = prefs.getString("chat_user_id", null);
		chatProfMsg = prefs.getString("chat_prof_msg", "");
		notificationsEnabled = prefs.getBoolean("notifications_enabled", true);
		pushNotificationsAllowed = prefs.getBoolean("push_notifications_allowed", false);
	}

	/**
	 * Reads the build configuration from the application's meta-data; a value the build leaves out
	 * keeps its default. The server addresses can be pointed elsewhere by the preferences
	 * server_url and search_api_url.
	 */
	public static void loadConfig(Context ctx) {
		Bundle m = null;
		try {
			// If the lookup fails or the manifest declares no meta-data, the empty bundle below
			// makes every read take its default.
			m = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (m == null) m = new Bundle();
		// The default is the local loopback address, used when the build names no server.
		serverUrl = m.getString("serverUrl", "http://127.0.0.1:8080/wiki2");
		// Getters without a default, as here, give null when the key is absent.
		searchApiUrl = m.getString("searchApiUrl");
		wikiId = m.getInt("wikiId", 0);
		isPremium = m.getBoolean("isPremium", false);
		isFanApp = m.getBoolean("isFanApp", false);
		freeLimit = m.getInt("freeLimit", 10);
		offlineMode = m.getBoolean("offlineMode", false);
		facebookAppId = m.getString("facebookAppId", "YOUR_FACEBOOK_APP_ID");
		facebookPermissions = m.getString("facebookPermissions");
		flurryApiKey = m.getString("flurryApiKey", "YOUR_FLURRY_API_KEY");
		campaign = m.getString("campaign", "android");
		supportEmail = m.getString("supportEmail");
		plainMessages = m.getBoolean("plainMessages", false);
		airpushEnabled = m.getBoolean("airpushEnabled", false);
		pocketChangeEnabled = m.getBoolean("pocketChangeEnabled", false);
		settingsMenuEnabled = m.getBoolean("settingsMenuEnabled", true);
		suggestionsEnabled = m.getBoolean("suggestionsEnabled", true);
		ratingEnabled = m.getBoolean("ratingEnabled", false);
		titleBarHidden = m.getBoolean("titleBarHidden", false);
		titleFromResources = m.getBoolean("titleFromResources", true);
		searchType = m.getInt("searchType", 1);
		timeUnit = m.getInt("timeUnit", 0);
		forceGarbageCollection = m.getBoolean("forceGarbageCollection", false);
		logLevel = m.getInt("logLevel", Log.INFO);
		debugMode = m.getBoolean("debugMode", false);
		debugTimers = m.getBoolean("debugTimers", false);
		debugToasts = m.getBoolean("debugToasts", false);
		revMobAppId = m.getString("revMobAppId");
		chartboostAppId = m.getString("chartboostAppId");
		chartboostSignature = m.getString("chartboostSignature");
		// Tabs of a premium build: "type|title|subtitle" entries separated by ";".
		String tabs = m.getString("savedTabs");
		// Cleared first, so a configuration without savedTabs leaves no tabs from an earlier call.
		savedTabs = null;
		if (tabs != null) {
			savedTabs = new Vector<Option>();
			for (String tab : tabs.split(";")) {
				// The padding gives a type-and-title entry a third field: '3|Sports' becomes
				// '3|Sports| ', which splits into 3, Sports and a blank subtitle trimmed to empty.
				// The type must be an integer, or parseInt throws.
				String[] f = (tab + "| ").split("\\|");
				savedTabs.add(new Option(Integer.parseInt(f[0].trim()), f[1], f[2].trim()));
			}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A stored preference wins over the meta-data address; the screen tests write both keys to
		// reach their replacement server.
		serverUrl = prefs.getString("server_url", serverUrl);
		searchApiUrl = prefs.getString("search_api_url", searchApiUrl);
	}

	/** Premium builds, upgraded users and trial users all pass the free limits. */
	public static boolean isPremium() {
		// isUpgraded and isTrial start false and are written by handleServerMessage, so until it
		// runs only the build flag counts.
		return isPremium || isUpgraded || isTrial;
	}

	public static String getGlobalQuery() {
		return query;
	}

	/** Sets the current article; the article screen loads it on its next resume. */
	public static void setGlobalQuery(Activity activity, String value) {
		query = value;
		// No request starts here; the change is only recorded in query and queryChanged.
		queryChanged = true;
	}

	public static String getChatTitle() {
		// A null or empty topLevel falls back to the current query, which may itself be null.
		return (topLevel != null && topLevel.length() > 0) ? topLevel : getGlobalQuery();
	}

	/** Opens the text entry for a search; the entry comes back as request code 0. */
	public static void startSearch(Activity activity, int type, String prefill) {
		Intent intent = new Intent(activity, wiki_SimpleTextEntry.class);
		intent.putExtra("Instructions", activity.getString(StringIds.searchPrompt));
		intent.putExtra("Prefill", prefill);
		intent.putExtra("InputType", InputType.TYPE_CLASS_TEXT);
		intent.putExtra("Special", type);
		// The typed text returns through onActivityResult under request code 0, and Special
		// carries the search type to the entry screen.
		activity.startActivityForResult(intent, 0);
	}

	/** The menu items every screen shares; returns true when the item was handled. */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == ViewIds.settingsMenuItem) {
			// Request code 2 lets the caller tell a return from settings apart from a search
			// result.
			activity.startActivityForResult(new Intent(activity, wiki_Chat_Preferences.class), 2);
			return true;
		}
		if (item.getItemId() == ViewIds.downgradeMenuItem) {
			// billingManager must already exist, which setCurrentActivity ensures once any screen
			// has registered.
			billingManager.beginDowngradeFlow(activity);
			return true;
		}
		// Unhandled items return false so the caller's own menu handling can run.
		return false;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
		// Created once, with the first activity registered; later screens reuse the same manager.
		if (billingManager == null) billingManager = new BillingManager(activity);
	}

	/**
	 * Reads a server message (the reply after its result byte 9): title, message, dialog action
	 * and URI, the account state and the server's clock. A non-empty message is shown on the
	 * current screen.
	 */
	public void handleServerMessage(DataInputStream in) throws IOException {
		// Fields are read in a fixed order that must match the server's writes exactly. readUTF
		// expects a two-byte length then modified UTF-8. A short reply throws EOFException, and
		// the fields already read stay changed.
		dialogTitle = in.readUTF();
		dialogMessage = in.readUTF();
		dialogAction = in.readUTF();
		dialogUri = in.readUTF();
		isTrial = in.readBoolean();
		isUpgraded = in.readBoolean();
		isDisabled = in.readBoolean();
		isReadOnly = in.readBoolean();
		isSubscriber = in.readBoolean();
		stateCode = in.readInt();
		priceCents = in.readInt();
		// The local time is taken as the reply is parsed, so transfer delay becomes part of the
		// offset.
		timeOffset = System.currentTimeMillis() - in.readLong();
		// An empty message updates the state silently. Otherwise removeDialog drops the cached
		// dialog 0, so showDialog builds a new one from the fields just read instead of reusing
		// the old text.
		if (dialogMessage.length() > 0 && currentActivity != null) {
			currentActivity.removeDialog(0);
			currentActivity.showDialog(0);
		}
	}

	/** The dialog for the last server message; never null. */
	public static Dialog createDialog(Activity activity) {
		// Not cancelable, so the dialog closes only through one of its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(dialogTitle).setMessage(dialogMessage).setCancelable(false);
		// A positive button appears only with a non-empty action and a non-null URI.
		if (dialogAction != null && dialogAction.length() > 0 && dialogUri != null)
			builder.setPositiveButton(StringIds.ok, new OpenUrlDialogListener());
		// A disabled account gets an OK button with its own listener instead of the Cancel button.
		if (isDisabled) builder.setNegativeButton(StringIds.ok, new CloseDialogListener());
		else builder.setNegativeButton(StringIds.cancelLabel, new CancelDialogListener((wikiApplication) appContext));
		return builder.create();
	}

	/** A finished article load: later resumes don't reload it, and a real, unblocked article goes to History. */
	public void onArticleLoaded(Activity activity, boolean blocked) {
		// queryChanged is cleared for every load, blocked or not. lastQuery and History change
		// only for an unblocked, non-search load with a query.
		queryChanged = false;
		if (!blocked && !isSearchResults && query != null) {
			lastQuery = query;
			History.markTitleViewed(query);
		}
	}

	public void resetState() {
		// Same as reloadData with clearing, for the current screen.
		reloadData(currentActivity, true);
	}

	/** Re-reads the settings, not the build configuration; with clearCaches, screens fetch their data anew. */
	public static void reloadData(Activity activity, boolean clearCaches) {
		// Uses appContext, so initialize must have run first; the build configuration and server
		// state are left as they are.
		loadSettings(appContext);
		if (clearCaches) {
			// The maps are emptied, not replaced, so any reference held to them sees the cleared
			// contents.
			newsAdapterCache.clear();
			imageCache.clear();
			chatAdapters.clear();
			liveFeedAdapter = null;
			popularAdapter = null;
			cachedAdapter = null;
			cachedData = null;
		}
	}

	/** Restarts the screen, or the tab screen holding it. */
	public static void restartActivity(Activity activity) {
		// A screen inside a parent restarts the parent instead; a finishing screen is left alone
		// so the restart does not run twice.
		Activity top = activity.getParent() != null ? activity.getParent() : activity;
		if (top.isFinishing()) return;
		// The intent is read before finish and reused, so the new instance gets the same action
		// and extras.
		Intent intent = top.getIntent();
		top.finish();
		top.startActivity(intent);
	}

	public static void exitApp() {
		if (currentActivity != null) {
			Activity top = currentActivity.getParent() != null ? currentActivity.getParent() : currentActivity;
			if (!top.isFinishing()) top.finish();
		}
		// Asks the tracker to send its queued events before killProcess ends the process, which
		// also discards every static field here; tracker must have been set by initialize.
		tracker.dispatch();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
