package after.glow.editor.facebook;

import android.app.Activity;

/**
 * Holds every shareFeed argument so the call can run later on whichever thread executes this
 * Runnable. run() passes them on unchanged and in the same order.
 */
final class PendingFeedShare implements Runnable {
	final FacebookManager manager;
	final private Activity activity;
	final private String title;
	final private int content;
	final private String imageURL;
	final private String baseVideoURL;
	final private String baseImageURL;
	final private String actionName;
	final private String actionURL;

	PendingFeedShare(FacebookManager manager, final Activity activity, final String title, final int content, final String imageURL, final String baseVideoURL, final String baseImageURL,
			final String actionName, final String actionURL) {
		this.manager = manager;
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.imageURL = imageURL;
		this.baseVideoURL = baseVideoURL;
		this.baseImageURL = baseImageURL;
		this.actionName = actionName;
		this.actionURL = actionURL;
	}

	@Override
	public final void run() {
		manager.shareFeed(activity, title, content, imageURL, baseVideoURL, baseImageURL, actionName, actionURL, false);
	}
}
