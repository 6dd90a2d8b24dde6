package after.glow.editor.facebook;

import android.app.Activity;

/**
 * Holds every shareFeed argument so the call can run later on whichever thread executes this
 * Runnable. run() passes them on unchanged and in the same order.
 */
final class SessionRunnable implements Runnable {
	final FacebookManager manager;
	final private Activity activity;
	final private String token;
	final private int mode;
	final private String caption;
	final private String description;
	final private String link;
	final private String picture;
	final private String name;

	SessionRunnable(FacebookManager manager, final Activity activity, final String token, final int mode, final String caption, final String description, final String link,
			final String picture, final String name) {
		this.manager = manager;
		this.activity = activity;
		this.token = token;
		this.mode = mode;
		this.caption = caption;
		this.description = description;
		this.link = link;
		this.picture = picture;
		this.name = name;
	}

	@Override
	public final void run() {
		manager.shareFeed(activity, token, mode, caption, description, link, picture, name, false);
	}
}
