// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): only the members the app
// calls. Sessions are not reported anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void setUseHttps(boolean useHttps) {
	}

	public static void onEndSession(Context context) {
	}
}
