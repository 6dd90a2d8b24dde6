/*
 * Handles the result of the authorization that FacebookManager.login starts. On success it saves
 * the new token and expiry under the same "facebook-session" keys the manager's constructor reads
 * back, then requests user data, which is what later runs the parked share. On cancel or either
 * error it drops that share.
 */
package after.glow.editor.facebook;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class LoginDialogListener implements Facebook.DialogListener {
	final FacebookManager manager;

	private LoginDialogListener(FacebookManager fb) {
		manager = fb;
	}

	/**
	 * The byte argument is ignored; this is the constructor the package calls.
	 */
	LoginDialogListener(FacebookManager fb, byte b) {
		this(fb);
	}
	
    @Override
    public final void onComplete(Bundle values) {
    	// This is the activity that login stored just before authorizing.
    	final Activity parentActivity = manager.activityRef.get();
    	
        SharedPreferences.Editor editor = parentActivity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
        editor.putString("access_token", manager.session.getAccessToken());
        editor.putLong("expires_in", manager.session.getAccessExpires());
        // commit writes synchronously, so the token is stored before the user data request starts.
        editor.commit();
        Toast.makeText(parentActivity, parentActivity.getString(StringIds.login_succeeded_message), Toast.LENGTH_SHORT).show();
        // The reply to this request leads to RequestCompleteRunnable, which runs the parked share.
        manager.requestUserData();
        wikiApplication.tracker.trackEvent("FB_Main", "LoginDialogListener.onComplete", manager.userId, 0);
    }

    @Override
    public final void onCancel() {
    	// Clearing here means a later user data reply has nothing to run.
    	manager.pendingAction = null;
        wikiApplication.tracker.trackEvent("FB_Main", "LoginDialogListener.onCancel", manager.userId, 0);
    }

    @Override
    public final void onError(DialogError e) {
    	Activity parentActivity = manager.activityRef.get();
    	// The error is appended to the localized message through its string form.
    	Toast.makeText(parentActivity, parentActivity.getString(StringIds.login_failed_message) + e, Toast.LENGTH_LONG).show();
        manager.pendingAction = null;
    	wikiApplication.tracker.trackEvent("FB_Main", "LoginDialogListener.onError", manager.userId, 0);
    }

    @Override
    public final void onFacebookError(FacebookError e) {
    	Activity parentActivity = manager.activityRef.get();
    	Toast.makeText(parentActivity, parentActivity.getString(StringIds.login_failed_message) + e, Toast.LENGTH_LONG).show();
        manager.pendingAction = null;
        wikiApplication.tracker.trackEvent("FB_Main", "LoginDialogListener.onFacebookError", manager.userId, 0);
    }
}
