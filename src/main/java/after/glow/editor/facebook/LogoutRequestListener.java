/*
 * Posts a LogoutCompleteRunnable to the manager's handler when the logout request completes; other
 * callbacks are inherited.
 */
package after.glow.editor.facebook;

final class LogoutRequestListener extends FacebookErrorListener {
	final FacebookManager manager;

	private LogoutRequestListener(FacebookManager manager) {
		this.manager = manager;
	}

	/**
	 * The byte argument is ignored and only selects this package-visible constructor.
	 */
	LogoutRequestListener(FacebookManager manager, byte unused) {
		this(manager);
	}

	@Override
	public final void onComplete(final String response) {
		manager.handler.post(new LogoutCompleteRunnable(this));
	}
}
