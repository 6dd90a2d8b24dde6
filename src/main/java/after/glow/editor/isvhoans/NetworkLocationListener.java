/*
 * Receives network-provider fixes for a LocationLookup and ends the lookup on the first one.
 */
package after.glow.editor.isvhoans;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener {
	final LocationLookup lookup;

	NetworkLocationListener(LocationLookup lookup) {
		this.lookup = lookup;
	}

	@Override
	public final void onLocationChanged(final Location location) {
		// Cancel the timeout timer so LastKnownLocationTask does not report a second result.
		lookup.timer.cancel();
		lookup.callback.onLocationResult(location, "from Network onLocationChanged");
		// Only this listener is removed; the GPS listener stays registered if it was started.
		lookup.locationManager.removeUpdates(this);
	}

	/**
	 * Provider status callbacks are ignored.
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
