/*
 * Timeout fallback for a LocationLookup: when the scheduled delay passes with no live fix, it
 * stops the timer and both listeners and reports the freshest cached location, or null. Each run
 * makes exactly one onLocationResult call.
 */
package after.glow.editor.isvhoans;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

final class LastKnownLocationTask extends TimerTask {
	final LocationLookup lookup;

	LastKnownLocationTask(LocationLookup lookup) {
		this.lookup = lookup;
	}

	@Override
	public final void run() {
		// Stop the timer and listeners before reporting so a late live update cannot produce a
		// second result.
		lookup.timer.cancel();
		lookup.locationManager.removeUpdates(lookup.gpsListener);
		lookup.locationManager.removeUpdates(lookup.networkListener);

		// Only providers flagged enabled on the lookup are queried; any other provider counts as
		// having no location.
		final Location lastKnownGpsLocation = lookup.gpsEnabled ? lookup.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		final Location lastKnownNetworkLocation = lookup.networkEnabled ? lookup.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;

		// update location knowledge
		if ((lastKnownGpsLocation != null) && (lastKnownNetworkLocation != null)) {
			// and have locations from both providers, use the newest of the
			// two.
			if (lastKnownGpsLocation.getTime() > lastKnownNetworkLocation.getTime()) {
				// getTime() is milliseconds since the epoch: GPS at 1000 and network at 900 picks
				// GPS, while equal times pick network.
				lookup.callback.onLocationResult(lastKnownGpsLocation, "from GPS timertask getLastKnownLocation (got both)");
			} else {
				lookup.callback.onLocationResult(lastKnownNetworkLocation, "from Network timertask getLastKnownLocation (got both)");
			}
		} else if (lastKnownGpsLocation != null) {
			// only one provider returned a location, use it
			lookup.callback.onLocationResult(lastKnownGpsLocation, "from GPS timertask getLastKnownLocation");
		} else if (lastKnownNetworkLocation != null) {
			lookup.callback.onLocationResult(lastKnownNetworkLocation, "from Network timertask getLastKnownLocation");
		} else {
			// A null location tells LocationResultHandler nothing was found, which it treats as a
			// timeout.
			lookup.callback.onLocationResult(null, "from timertask");
		}
	}
}
