package after.glow.editor.isvhoans;

import after.glow.editor.StringIds;
import after.glow.editor.activity.wiki_NearMe;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * This class provides a simple interface to get a user's current location
 */
public final class LocationFinder {
	public static boolean noProviderAvailable = false;
	// -98 means that no location request is pending
	public static int requestType = -98;
	public static AlertDialog dialog = null;
	static String lastSource = null;
	static wiki_NearMe nearMeActivity = null;

	public static void start(final Activity context, final int requestType, boolean addDialog) {
		// Only one request at a time: a call made while another is pending is ignored, including
		// its dialog.
		if (LocationFinder.requestType != -98)
			return;

		LocationFinder.requestType = requestType;
		// noProviderAvailable is true when no location provider could be started
		final LocationResultHandler locationResultHandler = new LocationResultHandler(context);
		// start() returns false when no provider is enabled, and then no result callback is
		// scheduled.
		noProviderAvailable = !new LocationLookup().start(context, locationResultHandler);
		// With no provider no result comes to end the request or close a dialog.
		if (noProviderAvailable)
			LocationFinder.requestType = -98;

		if (addDialog && !noProviderAvailable) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(StringIds.locatingMessage).setCancelable(true).setNegativeButton(StringIds.cancelLabel, new CancelClickListener());
			// Kept in a static field so the result handler or the Cancel button can close it.
			dialog = builder.create();
			dialog.show();
		}
	}
}
