/*
 * Receives GPS fixes for a LocationLookup and ends the lookup on the first one.
 */
package after.glow.editor.isvhoans;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {
	final LocationLookup lookup;

	GpsLocationListener(LocationLookup lookup) {
		this.lookup = lookup;
	}

	@Override
	// action to take when a new location is found
	public final void onLocationChanged(final Location location) {
		// Cancel the timer first so LastKnownLocationTask does not fire later and report a second
		// result.
		lookup.timer.cancel();
		lookup.callback.onLocationResult(location, "from GPS onLocationChanged");
		// Both listeners are removed so no further updates reach the callback after this result.
		lookup.locationManager.removeUpdates(this);
		lookup.locationManager.removeUpdates(lookup.networkListener);
	}

	/**
	 * Provider state changes are ignored; the scheduled timer covers a provider that never
	 * reports.
	 */
	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
