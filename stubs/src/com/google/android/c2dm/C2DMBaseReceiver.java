// Stand-in for the C2DM push library's base service (com.google.android.c2dm.C2DMBaseReceiver),
// with the callbacks the app overrides.
// It only dispatches the intents it is started with; nothing delivers pushes here.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public void onRegistered() {
	}

	public void onError(String errorId) {
	}

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(getApplicationContext(), intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String error = intent.getStringExtra("error");
			if (error != null) {
				onError(error);
			} else {
				onRegistered();
			}
		}
	}
}
