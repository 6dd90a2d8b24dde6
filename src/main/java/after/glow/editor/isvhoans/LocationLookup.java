/*
 * Starts a one-shot location lookup: it registers listeners for the enabled providers and
 * schedules LastKnownLocationTask as a timeout. Whichever fires first, a listener or the task,
 * delivers the result to callback.
 */
package after.glow.editor.isvhoans;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

public final class LocationLookup {
	LocationManager locationManager;
	LocationResult callback;
	Timer timer;

	// only the network provider is checked, so gpsEnabled stays false
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	LocationListener gpsListener = new GpsLocationListener(this);
	LocationListener networkListener = new NetworkLocationListener(this);

	// initializes locationManager field and requests updates from the enabled providers
	public final boolean start(final Context caller, final LocationResult result) {
		// Set before any listener or timer task is started, since both read it.
		callback = result;

		if (locationManager == null) {
			locationManager = (LocationManager) caller.getSystemService(Context.LOCATION_SERVICE);
		}

		// An exception from the check leaves networkEnabled at its earlier value.
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (final Exception e) {
		}

		if (!gpsEnabled && !networkEnabled) {
			// False tells LocationFinder that no provider can answer, so no timer is started.
			return false;
		}

		if (gpsEnabled) {
			// Zero time and distance ask for updates as often as possible; the first one ends the
			// lookup.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, gpsListener);
		}

		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, networkListener);
		}

		timer = new Timer();
		// Delay is 20000 ms when GPS is enabled, otherwise 5000 ms, so a network-only lookup times
		// out after 5 seconds.
		timer.schedule(new LastKnownLocationTask(this), gpsEnabled ? 20000 : 5000);
		return true;
	}
}
