// Stand-in for the Facebook SDK's async runner (AsyncFacebookRunner), under the names the app uses:
// onbojarn(String, Bundle, String, pkcyneqa) = request, onbojarn(Context, pkcyneqa) = logout.
// A "me" request answers with the user a test handed to hcclhtfb.setTestUser when the session holds
// that user's token; every other request fails through onFacebookError. Listeners are called at once,
// on the caller's thread.
package com.fgskmaek.onbojarn;

import android.content.Context;
import android.os.Bundle;

public class onbojarn_2 {
	private final hcclhtfb session;

	public onbojarn_2(hcclhtfb session) {
		this.session = session;
	}

	public void onbojarn(String graphPath, Bundle parameters, String httpMethod, pkcyneqa listener) {
		String user = session.onbojarn() ? hcclhtfb.userFor(session.cqraekqz()) : null;
		if ("me".equals(graphPath) && user != null) {
			listener.onComplete(user);
		} else {
			listener.onFacebookError(new kictoikc("Facebook not available"), null);
		}
	}

	public void onbojarn(Context context, pkcyneqa listener) {
		session.onbojarn((String) null);
		session.onbojarn(0L);
		listener.onComplete("true");
	}
}
