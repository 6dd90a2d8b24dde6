// Stand-in for the Facebook SDK's session (Facebook), under the names the app uses:
// onbojarn(String) = setAccessToken, onbojarn(long) = setAccessExpires, onbojarn() = isSessionValid,
// cqraekqz() = getAccessToken, fgskmaek() = getAccessExpires, onbojarn(Context, String, Bundle,
// fiqewptn) = dialog, onbojarn(Activity, String[], fiqewptn) = authorize, onbojarn(int, int, Intent)
// = authorizeCallback.
// There is no Facebook here: sign-in succeeds only for the user a test hands over with setTestUser;
// otherwise authorize fails through the listener. Dialogs always fail. Listeners are called at once,
// on the caller's thread.
package com.fgskmaek.onbojarn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class hcclhtfb {
	static String testToken;
	static String testUser;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public hcclhtfb(String appId) {
		this.appId = appId;
	}

	/**
	 * Test hook: the next sign-in succeeds with this token, and the user request made with it
	 * answers with userJson (the JSON of the "me" request). Nulls take the user away again.
	 */
	public static synchronized void setTestUser(String token, String userJson) {
		testToken = token;
		testUser = userJson;
	}

	static synchronized String userFor(String token) {
		return (token != null && token.equals(testToken)) ? testUser : null;
	}

	public void onbojarn(String token) {
		accessToken = token;
	}

	public void onbojarn(long expires) {
		accessExpires = expires;
	}

	public boolean onbojarn() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String cqraekqz() {
		return accessToken;
	}

	public long fgskmaek() {
		return accessExpires;
	}

	public void onbojarn(Context context, String action, Bundle parameters, fiqewptn listener) {
		listener.onbojarn(new kictoikc("Facebook not available"));
	}

	public void onbojarn(Activity activity, String[] permissions, fiqewptn listener) {
		String token;
		synchronized (hcclhtfb.class) {
			token = (testUser != null) ? testToken : null;
		}
		if (token == null) {
			listener.onbojarn(new kictoikc("Facebook not available"));
			return;
		}
		onbojarn(token);
		onbojarn(0L);
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", "0");
		listener.onbojarn(values);
	}

	public void onbojarn(int requestCode, int resultCode, Intent data) {
	}
}
