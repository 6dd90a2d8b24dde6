// Stand-in for the Facebook SDK's async runner (AsyncFacebookRunner) and its request listener, with
// only the members the app calls.
// A "me" request answers with the user a test handed to Facebook.setTestUser when the session holds
// that user's token; every other request fails through onFacebookError. Listeners are called at once,
// on the caller's thread.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook session;

	public AsyncFacebookRunner(Facebook session) {
		this.session = session;
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
		String user = session.isSessionValid() ? Facebook.userFor(session.getAccessToken()) : null;
		if ("me".equals(graphPath) && user != null) {
			listener.onComplete(user);
		} else {
			listener.onFacebookError(new FacebookError("Facebook not available"), null);
		}
	}

	public void logout(Context context, RequestListener listener) {
		session.setAccessToken(null);
		session.setAccessExpires(0L);
		listener.onComplete("true");
	}
}
