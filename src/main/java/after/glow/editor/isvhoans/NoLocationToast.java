/*
 * Debug toast shown on the UI thread when onLocationResult receives a null location, whether from
 * the timer task or a listener.
 */
package after.glow.editor.isvhoans;

import android.widget.Toast;

final class NoLocationToast implements Runnable {
	final LocationResultHandler handler;

	NoLocationToast(LocationResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		Toast.makeText(handler.activity, "LocationResultHandler.gotLocation(): No location returned", Toast.LENGTH_SHORT).show();
	}
}
