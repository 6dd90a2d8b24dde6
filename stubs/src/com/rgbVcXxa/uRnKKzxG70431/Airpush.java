// Stand-in for the Airpush ad SDK (package named per developer, com.rgbVcXxa.uRnKKzxG70431.Airpush):
// only the members the app calls. It shows no notification or icon ad.
package com.rgbVcXxa.uRnKKzxG70431;

import android.content.Context;

public class Airpush {
	public Airpush(Context context) {
	}

	public void startPushNotification(boolean testMode) {
	}

	public void startIconAd() {
	}
}
