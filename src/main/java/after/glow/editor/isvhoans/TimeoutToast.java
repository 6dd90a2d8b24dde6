/*
 * Long toast telling the user no location was found; posted only for request type 1 when the
 * result location is null.
 */
package after.glow.editor.isvhoans;

import after.glow.editor.StringIds;

import android.widget.Toast;

final class TimeoutToast implements Runnable {
	final LocationResultHandler handler;

	TimeoutToast(LocationResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		Toast.makeText(handler.activity, StringIds.locationNotFoundMessage, Toast.LENGTH_LONG).show();
	}
}
