// Stand-in for the C2DM push library's registration helper (com.google.android.c2dm.C2DMessaging):
// register asks the push service for a registration as the library does (a REGISTER service intent
// to the services package with the app's pending intent and the sender); no service answers here.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class C2DMessaging {
	private C2DMessaging() {
	}

	public static void register(Context context, String senderId) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}
}
