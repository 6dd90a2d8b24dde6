/*
 * Turns messages posted for a network request into listener calls, reading text, progress and
 * completion from the message bundle. The request and listener come from references held by the
 * base class. If either reference has been cleared, the message is only logged.
 */
package after.glow.editor.network;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

final class ResultHandler extends TaskHandler {

	ResultHandler(NetworkRequest networkRequest,
			HttpRequestListener httpRequestListener, Activity activity) {
		super(networkRequest, httpRequestListener, activity);
	}

	@Override
	public final void handleMessage(Message message) {
		NetworkRequest task = requestRef.get();
		HttpRequestListener listener = listenerRef.get();
		// This test is okay, as activityRef can be set to null, instead of used
		// to hold a real activity.
		Activity activity = activityRef == null ? null : activityRef.get();

		if (listener == null) {
			Log.e("fanapp", "hrl was somehow null!");
			if (activity == null) {
				Log.e("fanapp", "a was somehow null too!");
			}
		} else if (task == null) {
			Log.e("fanapp", "hrt was somehow null!");
			if (activity == null) {
				Log.e("fanapp", "a was somehow null too!");
			}
		} else {
			String text = message.getData().getString("text");
			if (text != null) {
				listener.onText(text);
			}
			// -98 is the default returned when the bundle has no progress entry, so it marks "no
			// progress sent" and suppresses onProgress.
			int progress = message.getData().getInt("progress", -98);
			if (progress != -98) {
				listener.onProgress(task, progress);
			}
			boolean done = message.getData().getBoolean("done", false);
			if (done) {
				listener.onComplete(task);

				// The busy indicator is hidden only when no requests remain pending. This is
				// checked after onComplete and before this task's finish() runs.
				if (activity != null) // see note above
					if (NetworkRequest.pendingRequests.size() == 0)
						activity.setProgressBarIndeterminateVisibility(false);
				task.finish();
			}
		}
	}
}
