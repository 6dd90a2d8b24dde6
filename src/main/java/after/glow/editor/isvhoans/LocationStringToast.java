package after.glow.editor.isvhoans;

import after.glow.editor.StringIds;

import android.widget.Toast;

final class LocationStringToast implements Runnable {
	final LocationResultHandler handler;

	LocationStringToast(LocationResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Posted right after LoadNearbyArticlesRunnable, once request type 1 gets a location.
		Toast.makeText(handler.activity, StringIds.locationFoundMessage, Toast.LENGTH_SHORT).show();
	}
}
