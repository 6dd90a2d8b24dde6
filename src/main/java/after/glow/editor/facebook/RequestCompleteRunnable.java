/*
 * Runs once user data has arrived: it records the event, then runs the share parked in the
 * manager's pendingAction, if there is one, and clears the field.
 */
package after.glow.editor.facebook;

import after.glow.editor.wikiApplication;

final class RequestCompleteRunnable implements Runnable {
	final UserRequestListener listener;
	RequestCompleteRunnable(UserRequestListener l) {
		listener = l;
	}
	
	@Override
    public final void run() {
		listener.manager.activityRef.get();
        wikiApplication.tracker.trackEvent("FB_Main", "UserRequestListener.onComplete", listener.manager.userId, 0);

        if (listener.manager.pendingAction != null) {
			listener.manager.pendingAction.run();
			listener.manager.pendingAction = null;
		}
	}
}
