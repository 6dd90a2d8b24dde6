// Stand-in for the mobile analytics tracker (com.google.android.apps.analytics.GoogleAnalyticsTracker):
// only the members the app calls. Events and page views are dropped; nothing is sent.
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String page) {
	}

	public boolean dispatch() {
		return false;
	}
}
