package after.glow.editor;

import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_MainMenu;
import after.glow.editor.activity.wiki_News;
import after.glow.editor.network.NetworkRequest;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WikiServer;

/**
 * Base of the screen tests: the replacement server, and the app pointed at it through its
 * settings. Robolectric keeps static fields from one test to the next, so the state a new process
 * would not have is dropped before the app is set up again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static WikiServer server;
	protected Application app;
	private static HttpServer fixedServer;
	private static volatile byte[] fixedReply;
	/** While set, the fixed-reply server holds each reply until it is counted down. */
	protected static volatile CountDownLatch held;

	@Before
	public void startApp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Each test gets a fresh server; the first test of a run starts from the state the app's
		// own start made.
		if (server != null) {
			server.stop();
			resetState();
		}
		server = WikiServer.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server_url", server.serverUrl())
				.putString("search_api_url", server.searchApiUrl()).commit();
		wikiApplication.loadConfig(app);
	}

	private void resetState() {
		wikiApplication.databaseAccess = null;
		wikiApplication.notificationManager = null;
		wikiApplication.facebookManager = null;
		wikiApplication.billingManager = null;
		wikiApplication.currentActivity = null;
		wikiApplication.query = null;
		wikiApplication.lastQuery = null;
		wikiApplication.mTitle = null;
		wikiApplication.queryChanged = false;
		wikiApplication.isSearchResults = false;
		wikiApplication.currentLocation = null;
		wikiApplication.postcode = null;
		wikiApplication.historyAdapter = null;
		wikiApplication.liveFeedAdapter = null;
		wikiApplication.popularAdapter = null;
		wikiApplication.cachedAdapter = null;
		wikiApplication.newsAdapterCache = null;
		wikiApplication.imageCache = null;
		wikiApplication.chatAdapters = null;
		wikiApplication.adEntries = null;
		wikiApplication.facebookRateLimited = false;
		wikiApplication.isTrial = wikiApplication.isUpgraded = wikiApplication.isDisabled = wikiApplication.isReadOnly = wikiApplication.isSubscriber = false;
		wikiApplication.stateCode = wikiApplication.priceCents = 0;
		Facebook.setTestUser(null, null);
		wikiApplication.initialize(app, false);
		wikiApplication.loadSettings(app);
	}

	/** The app's start: the launcher, and the account state and offers its start request brings. */
	protected static wiki_MainMenu launch() {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		waitForRequests();
		return menu;
	}

	/** The news tab of London. */
	protected static wiki_News openNews() {
		wikiApplication.setGlobalQuery(null, "London");
		wiki_News news = Robolectric.buildActivity(wiki_News.class).setup().get();
		waitForRequests();
		return news;
	}

	/**
	 * Waits until the app's requests have run on their worker threads and their replies have
	 * reached the listeners on the main looper, including requests those replies start.
	 */
	protected static void waitForRequests() {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		} while ((NetworkRequest.pendingRequests.size() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** How often the replacement server received the command in this test. */
	protected static int commands(String command) {
		int n = 0;
		for (String c : server.commands) if (c.equals(command)) n++;
		return n;
	}

	/**
	 * The address of a server that answers every request with the reply set last: replies the
	 * replacement server never gives.
	 */
	protected static String answerWith(byte[] reply) throws IOException {
		fixedReply = reply;
		if (fixedServer == null) {
			fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			fixedServer.createContext("/", ex -> {
				try {
					if (held != null) held.await();
				} catch (InterruptedException e) {
				}
				ex.sendResponseHeaders(200, fixedReply.length);
				ex.getResponseBody().write(fixedReply);
				ex.close();
			});
			fixedServer.start();
		}
		return "http://127.0.0.1:" + fixedServer.getAddress().getPort() + "/";
	}
}
