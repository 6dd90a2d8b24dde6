/*
 * Finishes a logout started from FacebookManager.onComplete: on the manager's current activity, it
 * shows the logged-out toast and clears every key in "facebook-session", so the next
 * FacebookManager built finds no token and starts logged out. It reaches the manager through its
 * LogoutRequestListener.
 */
package after.glow.editor.facebook;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

final class LogoutCompleteRunnable implements Runnable {
	final LogoutRequestListener listener;
	LogoutCompleteRunnable(LogoutRequestListener l) {
		listener = l;
	}
	@Override
	public final void run() {
		Activity activity = listener.manager.activityRef.get();		
        Toast.makeText(activity, activity.getString(StringIds.logged_out_message), Toast.LENGTH_SHORT).show();
    	SharedPreferences.Editor editor = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
    	editor.clear();
    	editor.commit();
        wikiApplication.tracker.trackEvent("FB_Main", "LogoutRequestListener.onComplete", listener.manager.userId, 0);
	}
}
