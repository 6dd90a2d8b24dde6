/*
 * Callback for a lookup's outcome; location is null when nothing was found.
 */
package after.glow.editor.isvhoans;

import android.location.Location;

abstract public class LocationResult {
	public abstract void onLocationResult(Location location, String source);
}
