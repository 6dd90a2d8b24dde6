// Stand-in for the RevMob ad SDK (com.revmob.RevMob): only the members the app calls. It shows no
// popup.
package com.revmob;

import android.app.Activity;

public class RevMob {
	private RevMob() {
	}

	public static RevMob start(Activity activity, String appId) {
		return new RevMob();
	}

	public void showPopup(Activity activity, String placementId) {
	}
}
