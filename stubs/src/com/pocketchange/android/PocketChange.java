// Stand-in for the PocketChange rewards SDK (com.pocketchange.android.PocketChange): only the member
// the app calls. It shows nothing.
package com.pocketchange.android;

import android.content.Context;

public final class PocketChange {
	private PocketChange() {
	}

	public static void initialize(Context context, String appId) {
	}
}
