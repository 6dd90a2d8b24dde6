/*
 * Reports the outcome of the feed dialog that FacebookManager.shareFeed opens, as toasts on the
 * manager's current activity. A completed dialog counts as published only when the returned bundle
 * holds a post_id; otherwise the not-published message shows. Each handled callback also records a
 * tracker event tagged with the user id.
 */
package after.glow.editor.facebook;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.FacebookError;

final class StatusUpdateListener extends DialogListenerAdapter {
	final FacebookManager manager;
	private StatusUpdateListener(FacebookManager fb) {
		manager = fb;
	}

	/**
	 * The byte argument is ignored; this is the constructor the package calls.
	 */
	StatusUpdateListener(FacebookManager fb, byte b) {
		this(fb);
	}
	
    @Override
    public final void onComplete(Bundle values) {
    	final Activity parentActivity = manager.activityRef.get();
    	
        final String postId = values.getString("post_id");
        // Completion alone does not mean a post was made, so the post_id decides which message
        // shows.
        if (postId != null) {
        	Toast.makeText(parentActivity, parentActivity.getString(StringIds.post_published_message), Toast.LENGTH_SHORT).show();
        }
        else {
        	Toast.makeText(parentActivity, parentActivity.getString(StringIds.post_not_published_message), Toast.LENGTH_SHORT).show();
        }
        wikiApplication.tracker.trackEvent("FB_Main", "UpdateStatusListener.onComplete", manager.userId, 0);
    }
    
    @Override
    public final void onCancel() {
    	Activity parentActivity = manager.activityRef.get();
        Toast.makeText(parentActivity, parentActivity.getString(StringIds.post_cancelled_message), Toast.LENGTH_SHORT).show();
        wikiApplication.tracker.trackEvent("FB_Main", "UpdateStatusListener.onCancel", manager.userId, 0);
    }

    @Override
    public final void onFacebookError(FacebookError e) {
    	Activity parentActivity = manager.activityRef.get();
        // Unlike the other messages, this text is fixed English with the SDK's error message
        // appended.
        Toast.makeText(parentActivity, "Facebook Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        wikiApplication.tracker.trackEvent("FB_Main", "UpdateStatusListener.onFacebookError", manager.userId, 0);
    }
}
