package after.glow.editor.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Runs on the main looper, so every message reaches the listener on the UI thread. The request,
 * listener and activity are held weakly; activityRef is null when no activity was given.
 */
abstract class TaskHandler extends Handler {

	final WeakReference<NetworkRequest> requestRef;
	final WeakReference<HttpRequestListener> listenerRef;
	final WeakReference<Activity> activityRef;

	TaskHandler(NetworkRequest request, HttpRequestListener listener, Activity activity) {
		super(Looper.getMainLooper());
		requestRef = new WeakReference<NetworkRequest>(request);
		listenerRef = new WeakReference<HttpRequestListener>(listener);
		activityRef = activity == null ? null : new WeakReference<Activity>(activity);
	}
}
