package after.glow.editor.facebook;

import after.glow.editor.wikiApplication;

import android.widget.Toast;

import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Request Lisetener class used as a listener when the app is requesting
 * information from a user.
 * 
 */
public final class UserRequestListener extends FacebookErrorListener {
	/**
	 * Fills the FacebookManager user fields from a user request response. Every error callback
	 * runs the base handler, then manager.clearPendingAction(), then logs the event with manager.userId.
	 */
	final FacebookManager manager;

	public UserRequestListener(FacebookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onFacebookError(FacebookError e, final Object state) {
		super.onFacebookError(e, state);
		manager.clearPendingAction();
		wikiApplication.tracker.trackEvent("FB_Main", "UserRequestListener.onFacebookError", manager.userId, 0);
	}

	@Override
	public final void onFileNotFoundException(FileNotFoundException e, final Object state) {
		super.onFileNotFoundException(e, state);
		manager.clearPendingAction();
		wikiApplication.tracker.trackEvent("FB_Main", "UserRequestListener.onFileNotFoundException", manager.userId, 0);
	}

	@Override
	public final void onIOException(IOException e, final Object state) {
		super.onIOException(e, state);
		manager.clearPendingAction();
		wikiApplication.tracker.trackEvent("FB_Main", "UserRequestListener.onIOException", manager.userId, 0);
	}

	@Override
	public final void onComplete(final String response) {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (final JSONException e) {
			// hmm, okay, we won't have a jsonObject for the error below
		}

		// A response that is not valid JSON leaves jsonObject null. That case is only logged and
		// toasted, and RequestCompleteRunnable is never posted.
		if (jsonObject == null) {
			wikiApplication.tracker.trackEvent("FB_Main", "UserRequestListener.onComplete failed with null jsonObject", null, 0);
			Toast.makeText(manager.activityRef.get(), "jsonObject==null", Toast.LENGTH_LONG).show();
		} else {
			// Each key is read in its own try, so a missing key leaves only that manager field
			// unchanged and the remaining keys are still read.
			try {
				manager.userPicture = jsonObject.getString("picture");
			} catch (final JSONException e) {
				// don't have userPicture
			}
			try {
				manager.userName = jsonObject.getString("name");
			} catch (final JSONException e) {
				// don't have userName
			}
			try {
				manager.userLink = jsonObject.getString("username");
			} catch (final JSONException e) {
				// don't have userLink
			}
			try {
				manager.userId = jsonObject.getString("id");
			} catch (final JSONException e) {
				// don't have userId
			}
			// Completion is posted to manager.handler only after all four field reads have been
			// attempted.
			manager.handler.post(new RequestCompleteRunnable(this));
		}
	}

	@Override
	public final void onMalformedURLException(MalformedURLException e, final Object state) {
		super.onMalformedURLException(e, state);
		manager.clearPendingAction();
		wikiApplication.tracker.trackEvent("FB_Main", "UserRequestListener.onMalformedURLException", manager.userId, 0);
	}
}
