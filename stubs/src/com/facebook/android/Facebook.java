// Stand-in for the Facebook SDK's session (Facebook) and its dialog listener, with only the members
// the app calls.
// There is no Facebook here: sign-in succeeds only for the user a test hands over with setTestUser;
// otherwise authorize fails through the listener. Dialogs always fail. Listeners are called at once,
// on the caller's thread.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();

		void onError(DialogError e);

		void onFacebookError(FacebookError e);
	}

	static String testToken;
	static String testUser;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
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

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onFacebookError(new FacebookError("Facebook not available"));
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String token;
		synchronized (Facebook.class) {
			token = (testUser != null) ? testToken : null;
		}
		if (token == null) {
			listener.onFacebookError(new FacebookError("Facebook not available"));
			return;
		}
		setAccessToken(token);
		setAccessExpires(0L);
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
