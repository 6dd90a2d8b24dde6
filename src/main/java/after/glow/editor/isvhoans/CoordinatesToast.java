/*
 * Debug toast showing the coordinates just stored in wikiApplication.currentLocation, formatted
 * with LocaleInfo.decimalFormat on the handler's activity.
 */
package after.glow.editor.isvhoans;

import after.glow.editor.format.LocaleInfo;
import after.glow.editor.wikiApplication;

import android.widget.Toast;

final class CoordinatesToast implements Runnable {
	final LocationResultHandler handler;

	CoordinatesToast(LocationResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Index 0 holds latitude and index 1 longitude, filled just before this runnable is
		// posted.
		Toast.makeText(handler.activity, "LocationResultHandler.gotLocation(): Lat: " + LocaleInfo.decimalFormat.format(wikiApplication.currentLocation[0]) + " Lon: " + LocaleInfo.decimalFormat.format(wikiApplication.currentLocation[1]), Toast.LENGTH_SHORT).show();
	}
}
