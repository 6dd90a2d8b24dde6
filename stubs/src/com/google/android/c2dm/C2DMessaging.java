// Stand-in for the C2DM push library's registration helper (com.google.android.c2dm.C2DMessaging):
// there is no push service to register with, so register does nothing.
package com.google.android.c2dm;

import android.content.Context;

public final class C2DMessaging {
	private C2DMessaging() {
	}

	public static void register(Context context, String senderId) {
	}
}
