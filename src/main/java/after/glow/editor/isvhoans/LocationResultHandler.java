package after.glow.editor.isvhoans;

import after.glow.editor.activity.wiki_NearMe;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.location.Location;

/**
 * Receives results that can arrive on the Timer thread, so all UI work goes through runOnUiThread.
 */
public final class LocationResultHandler extends LocationResult {
	Activity activity;

	// This is set in the constructor to the activity that wants to capture this
	// data. It is used to call runOnUiThread().
	// This is the activity that will use the location data.
	public LocationResultHandler(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLocationResult(final Location location, final String source) {
		LocationFinder.lastSource = source;

		if (wikiApplication.debugMode)
			activity.runOnUiThread(new LocationSourceToast(this));

		// A null location keeps the previously stored currentLocation.
		if (location != null) {
			// latitude is stored at [0], longitude at [1]
			wikiApplication.currentLocation = new double[2];
			wikiApplication.currentLocation[0] = location.getLatitude();
			wikiApplication.currentLocation[1] = location.getLongitude();
			if (wikiApplication.debugMode)
				activity.runOnUiThread(new CoordinatesToast(this));
		} else if (wikiApplication.debugMode)
			activity.runOnUiThread(new NoLocationToast(this));

		// Only request type 1 has follow-up work, and it requires the activity to be a
		// wiki_NearMe.
		switch (LocationFinder.requestType) {
			case 1:
				if (location == null) { // timeout, no location found
					activity.runOnUiThread(new TimeoutToast(this));
				} else {
					LocationFinder.nearMeActivity = (wiki_NearMe) activity;
					// A result is applied only while the activity has focus or the locating dialog
					// is still open.
					if (LocationFinder.nearMeActivity.hasWindowFocus() || (LocationFinder.dialog != null)) {
						wikiApplication.cachedAdapter = null;
						activity.runOnUiThread(new LoadNearbyArticlesRunnable(this));
						activity.runOnUiThread(new LocationStringToast(this));
					}
				}
				break;
			default:
				break;
		}

		// Runs for every result, and resetting requestType to -98 lets LocationFinder.start accept
		// the next request.
		if (LocationFinder.dialog != null)
			LocationFinder.dialog.cancel();
		LocationFinder.dialog = null;

		LocationFinder.requestType = -98;
	}
}
