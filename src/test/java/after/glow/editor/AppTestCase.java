package after.glow.editor;

import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.network.NetworkRequest;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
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
		wikiApplication.initialize(app, false);
		wikiApplication.loadSettings(app);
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
}
