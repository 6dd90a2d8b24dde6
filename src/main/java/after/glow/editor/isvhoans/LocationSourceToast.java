/*
 * Debug toast, run on the UI thread, showing the source text that the last onLocationResult stored
 * in LocationFinder.lastSource.
 */
package after.glow.editor.isvhoans;

import android.widget.Toast;

final class LocationSourceToast implements Runnable {
	final LocationResultHandler handler;

	LocationSourceToast(LocationResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		Toast.makeText(handler.activity, LocationFinder.lastSource, Toast.LENGTH_SHORT).show();
	}
}
