/*
 * Shares wiki content to Facebook. The constructor restores a saved token from the
 * "facebook-session" preferences and fetches the user's profile. Each share goes either through
 * the app's server (publishAction posts a Wiki2_Facebook command and onComplete handles the reply)
 * or through the SDK feed dialog (shareFeed). With no valid session, login parks the share in
 * pendingAction and starts authorization; a successful login requests user data, after which
 * RequestCompleteRunnable runs and clears the parked share. The last action type and its extras
 * stay in fields so a rate-limited reply can replay the same share as a dialog.
 */
package after.glow.editor.facebook;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.format.LocaleHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public final class FacebookManager implements HttpRequestListener {
	/**
	 * Default permissions for login, used only when wikiApplication.facebookPermissions is null.
	 */
	private final String[] permissions = { "publish_stream", "photo_upload", "user_likes"};
	private AsyncFacebookRunner asyncRunner;
	NetworkRequest request;
	/**
	 * lastActionType and the three extras copy the arguments of the latest publishAction, with
	 * null turned into "", so onComplete can match a reply to it and replay that share as a feed
	 * dialog when the server answers with code 21.
	 */
	private int lastActionType = 0;
	private String extra1 = null;
	private String extra2 = null;
	private String extra3 = null;
	Facebook session;
	/**
	 * Weak so the manager never keeps an activity alive; login, shareFeed, publishAction and
	 * setActivity replace it, and the listener classes read it to show their toasts.
	 */
	WeakReference<Activity> activityRef;
	Handler handler = new Handler();
	/**
	 * Share parked by login until user data arrives; RequestCompleteRunnable runs and clears it,
	 * and a cancelled or failed login clears it without running it.
	 */
	Runnable pendingAction;
	
	/**
	 * Profile fields, read through the getters below, which hide them while the session is
	 * invalid.
	 */
	String userName;
	String userId;
	String userLink;
	String userPicture;
	
	/** WikiApp Facebook Manager Constructor **/
	public FacebookManager(Activity parentActivity) {
		activityRef = new WeakReference<Activity>(parentActivity);
		session = new Facebook(wikiApplication.facebookAppId);
		asyncRunner = new AsyncFacebookRunner(session);
		// Restore the stored session
		SharedPreferences savedSession = parentActivity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		// With nothing saved the token is null, so the session is invalid and the constructor
		// skips the user request.
		session.setAccessToken(savedSession.getString("access_token", null));
		session.setAccessExpires(savedSession.getLong("expires_in", 0L));
		session.isSessionValid();

		if (session.isSessionValid()) {
			requestUserData();
		}
	}
	
	/**
	 * Asks the Graph API for the current user's name, picture and username without blocking;
	 * UserRequestListener receives the reply, so userId can still be null in the tracked event the
	 * first time.
	 */
	final void requestUserData() {
        Bundle params = new Bundle();
        params.putString("fields", "name, picture, username");
        asyncRunner.request("me", params, "GET", new UserRequestListener(this));
        wikiApplication.tracker.trackEvent("FB_Main", "requestUserData", userId, 0);
    }

	/**
	 * The user request failed, so the share waiting on the user's name and id is dropped.
	 */
	final void clearPendingAction() {
		pendingAction = null;
	}
	
    /**
     * Each getter answers null once the session is no longer valid, even if the field still holds
     * an earlier value.
     */
    public final String getUserPicture() { return (session.isSessionValid() ? userPicture : null); }
	public final String getUserId() { return (session.isSessionValid() ? userId : null); }
	public final String getUserLink() { return (session.isSessionValid() ? userLink : null); }
	public final String getUserName() { return (session.isSessionValid() ? userName : null); }
	
	/**
	 * Without an image the wiki logo is used; the action link runs a wiki search in the current
	 * language, so the title "Blue whale" goes into the search parameter as "Blue+whale".
	 */
	private void shareArticleWithDialog(Activity parentActivity, String searchText, String imageURL) {
        // Share article using the feed dialog
		shareFeed(parentActivity, searchText, /* description */ StringIds.share_article_description, imageURL != null ?
				imageURL : "http://images.studio.example/wikipedia/wikipedia_logo.png", null, null, "View Article",
				"http://" + LocaleHelper.languageCode(wikiApplication.languageId) + ".wikipedia.org/w/index.php?title=Special:Search&search=" + 
				URLEncoder.encode(searchText), true);
        wikiApplication.tracker.trackEvent("FB_Main", "ShareArticleWithDialog", searchText, 0);
    }

    private void shareImageWithDialog(Activity parentActivity, String articleTitle, String imageURL) {
        // Share image using the feed dialog
        shareFeed(parentActivity, articleTitle, StringIds.share_image_description, imageURL, null, null, null, null, true);
        wikiApplication.tracker.trackEvent("FB_Main", "ShareImageWithDialog", articleTitle, 0);
    }
    
    /**
     * newsSource fills the picture slot of shareFeed and articleURL becomes the View Article link.
     */
    private void shareNewsWithDialog(Activity parentActivity, String newsTitle, String newsSource, String articleURL) {
        // Share news using the feed dialog
    	shareFeed(parentActivity, newsTitle, StringIds.share_news_description, newsSource, null, null, "View Article", articleURL, true);
        wikiApplication.tracker.trackEvent("FB_Main", "ShareNewsWithDialog", newsTitle, 0);
    }
    
    private void shareVideoWithDialog(Activity parentActivity, String imageTitle, String imageURL, String baseVideoURL) {
        // Share video using the feed dialog
    	shareFeed(parentActivity, imageTitle, StringIds.share_video_description, imageURL,
                baseVideoURL, null, null, null, true);
        wikiApplication.tracker.trackEvent("FB_Main", "ShareVideoWithDialog", imageTitle, 0);
    }
    
	/**
	 * When the rate-limited flag is set, the share goes straight to the feed dialog; otherwise it
	 * is posted through the app's server as action type 0, logging in first if needed.
	 */
	public final void shareArticleInstantly(Activity parentActivity, String searchText, String imageURL) {
        if (wikiApplication.facebookRateLimited) {
        	shareArticleWithDialog(parentActivity, searchText, imageURL);
        } else {
        	publishAction(parentActivity, 0, searchText, imageURL, null, true);  // Do NOT use the Facebook Dialogs framework
            wikiApplication.tracker.trackEvent("FB_Main", "ShareArticleInstantly", searchText, 0);
        }
    }
	
	/**
	 * Same routing as shareArticleInstantly with action type 1; a rate-limited share passes
	 * baseVideoURL to the dialog as its source.
	 */
	public final void shareVideoInstantly(Activity parentActivity, String imageTitle, String imageURL, String baseVideoURL) {
        if (wikiApplication.facebookRateLimited) {
        	shareVideoWithDialog(parentActivity, imageTitle, imageURL, baseVideoURL);
        }
        else {
        	publishAction(parentActivity, 1, imageTitle, imageURL, baseVideoURL, true);  // Do NOT use the Facebook Dialogs framework
            wikiApplication.tracker.trackEvent("FB_Main", "ShareVideoInstantly", imageTitle, 0);
        }
    }
	
	/**
	 * Same routing with action type 2.
	 */
	public final void shareNewsInstantly(Activity parentActivity, String newsTitle, String newsSource, String articleURL) {
        if (wikiApplication.facebookRateLimited) {
        	shareNewsWithDialog(parentActivity, newsTitle, newsSource, articleURL);
        }
        else {
        	publishAction(parentActivity, 2, newsTitle, newsSource, articleURL, true);  // Do NOT use the Facebook Dialogs framework
            wikiApplication.tracker.trackEvent("FB_Main", "ShareNewsInstantly", newsTitle, 0);
        }
    }
	
	/**
	 * Unlike the other instant shares, action type 3 always goes to the server, and when the flag
	 * is already set the image feed dialog opens as well.
	 */
	public final void saveImageAndShareInstantly(Activity parentActivity, String articleTitle, String imageURL, String baseImageURL) {
        // Save image instantly
        publishAction(parentActivity, 3, articleTitle, imageURL, baseImageURL, true);  // Do NOT use the Facebook Dialogs framework
        wikiApplication.tracker.trackEvent("FB_Main", "SaveImageAndShareInstantly", articleTitle, 0);
        if (wikiApplication.facebookRateLimited) {
            shareImageWithDialog(parentActivity, articleTitle, imageURL);
        }
    }
	
	@Override
	public final void onProgress(NetworkRequest response, int delta) { }
	
	@Override
    public final void onComplete(NetworkRequest response) {
		// The request id is treated as the action type, since publishAction passes actionType as
		// the last argument of NetworkRequest.execute.
		int httpStatus = response.getStatus();
		long actionType = response.getType();
		DataInputStream strm = response.getStream();
		
		// Forcing status 2 sends a missing stream into the error toast branch below instead of
		// reading from null.
		if ( strm == null ) httpStatus = 2; // We need an open connection stream to communicate with the API

		final Activity sessionActivity = activityRef.get();
		// If the activity is gone, the reply is dropped with no toast and no logout.
		if (null == sessionActivity) return;
		
		// Only status 4 has a body to read; 2 and 3 show the generic error, and any other status
		// does nothing.
		switch (httpStatus) {
		case 4:
			try {
				// The body is one code byte followed by a string in DataInput's modified UTF-8
				// form with a two-byte length prefix.
				byte responseCode = strm.readByte();
            	String responseMsg = strm.readUTF();


            	switch (responseCode) {
            	// The success toast depends on the action type: 0 to 2 show the shared message, 3
            	// the image-saved message, and any other type shows nothing.
            	case 0:

            		switch((int)actionType){
            		case 0:
            		case 1:
            		case 2:	
            			Toast.makeText( sessionActivity, sessionActivity.getString(StringIds.share_succeeded_message), Toast.LENGTH_SHORT ).show();
            			break;
            		case 3:
            			Toast.makeText( sessionActivity, sessionActivity.getString(StringIds.image_saved_message), Toast.LENGTH_SHORT ).show();
            			break;
            		}
            		break;
            	// The replay runs only when the reply's type equals lastActionType, so a reply to
            	// an older request cannot reuse newer extras; the extras are "" rather than null
            	// here, so an article replay sends an empty picture instead of the default logo.
            	case 21:
            		/*****Dialog box post****/
					if ((int)actionType == lastActionType) {
						switch ((int)actionType) {
						case 0:
							// Share article dialog
							shareArticleWithDialog(sessionActivity, extra1, extra2);
							break;
						case 1:
							// Share video dialog
				            shareVideoWithDialog(sessionActivity, extra1, extra2, extra3);							
							break;
						case 2:
							// Share news dialog
				            shareNewsWithDialog(sessionActivity, extra1, extra2, extra3);
				            
							break;
						// For a saved image, the dialog opens only when the server message is
						// non-empty.
						case 3:
							// Save image dialog							
							if(responseMsg.length() > 0) {
								shareImageWithDialog(sessionActivity, extra1, extra2);
							} else {
								Toast.makeText(sessionActivity, sessionActivity.getString(StringIds.facebook_error_message), Toast.LENGTH_LONG).show();
							}
							break;
						}
					} else {
						Toast.makeText(sessionActivity, sessionActivity.getString(StringIds.facebook_error_message), Toast.LENGTH_LONG).show();
						Log.e("FB_Main", "onHTTPStatusMessage() actionType=" + actionType + ", this.mLastActionType=" + lastActionType);
					}
					// Set in both branches, so from now on the instant share methods open dialogs
					// instead of posting, and saveImageAndShareInstantly reports
					// fb_rate_limited=true.
					wikiApplication.facebookRateLimited = true;
					break;
            	// Any other code is treated as a logout; LogoutRequestListener handles completion.
            	default:
            		Toast.makeText( sessionActivity, sessionActivity.getString(StringIds.facebook_error_message), Toast.LENGTH_LONG ).show();
					// Storing the activity again lets LogoutCompleteRunnable show its toast and
					// clear the saved session on it.
					activityRef = new WeakReference<Activity>(sessionActivity);
					asyncRunner.logout(sessionActivity, new LogoutRequestListener(this, (byte) 0));
					wikiApplication.tracker.trackEvent("FB_Main", "Logout", userId, 0);

					break;
            	
            	}
			}
			catch (IOException e) {
				// A body too short or malformed to read lands here: the error toast shows, but no
				// logout happens.
				Toast.makeText( sessionActivity, sessionActivity.getString(StringIds.facebook_error_message), Toast.LENGTH_LONG ).show();
			}
			break;
			
		case 2:
		case 3:
			Toast.makeText( sessionActivity, sessionActivity.getString(StringIds.facebook_error_message), Toast.LENGTH_LONG ).show();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public final void onText(String serverOutput) { }
	
	/**
	 * Lets the host swap in its current activity so later callbacks show their toasts there.
	 */
	public final void setActivity(Activity parentActivity) {
		activityRef = new WeakReference<Activity>(parentActivity);
	}
	
	/**
	 * Without a session, this either logs in and retries through PendingFeedShare or, with
	 * loginIfNecessary false, does nothing.
	 */
	final void shareFeed(Activity parentActivity, String title, int content, String imageURL,
			String baseVideoURL, String baseImageURL, String actionName, String actionURL, boolean loginIfNecessary) {
	
		// Stored first so StatusUpdateListener, or a login started here, finds this activity.
		activityRef = new WeakReference<Activity>(parentActivity);
		
		if (!session.isSessionValid()) {
			if (loginIfNecessary) {
				login(parentActivity, new PendingFeedShare(this, parentActivity, title, content, imageURL,
						baseVideoURL, baseImageURL, actionName, actionURL));
			}
		} else {
			Bundle params = new Bundle();
			
			params.putString("name", parentActivity.getString(StringIds.app_name));
			params.putString("caption", title);
			// Replacements run in order: XX with the user name, YY with the app name, then ZZ with
			// the title, so a user name containing YY is replaced too; userName must be loaded,
			// since String.replace throws NullPointerException on a null replacement.
			params.putString("description", parentActivity.getString(content).replace("XX", userName)
					.replace("YY", parentActivity.getString(StringIds.app_name)).replace("ZZ", title));
			
			if ( imageURL != null )
				params.putString("picture", imageURL);
			if ( baseVideoURL != null )
				params.putString("source", baseVideoURL);
			// The link always points at the share-link page for this package; the referrer is
			// pre-encoded, %3D being = and %26 being &, so it stays a single query value.
			params.putString("link", "http://" + "fb.sharelinks.example" + "/android.jsp?id=" + 
					wikiApplication.packageName + 
					"&referrer=utm_source%3Dfacebook%26utm_medium%3DFeedDialog%26utm_campaign%3D" +
					wikiApplication.campaign);
			
			if (actionName != null && actionURL != null) {
				params.putString("actions", "[{\"name\":\"" + actionName + "\",\"link\":\"" + actionURL + "\"}]");
			}
			
			if ( baseImageURL != null ) {
				params.putString("object_attachment", baseImageURL);
			}
			
			// StatusUpdateListener receives the dialog's result.
			session.dialog(parentActivity, "feed", params,
					new StatusUpdateListener(this, (byte) 0));
		}
	}	
	
	/**
	 * Records the action and extras before checking the session, so they are in place when the
	 * reply arrives; the login branch passes the original, possibly null, params to PendingShare,
	 * which calls back with loginIfNecessary false, so a still-invalid session ends without a
	 * second login prompt.
	 */
	final void publishAction(Activity parentActivity, int actionType, String param1,
			String param2, String param3, boolean loginIfNecessary) {
		
    	lastActionType = actionType;
		extra1 = param1;
		if (null == extra1) {
			extra1 = "";
		}	
		extra2 = param2;
		if (null == extra2) {
			extra2 = "";
		}
		extra3 = param3;
		if (null == extra3) {
			extra3 = "";
		}
		
		activityRef = new WeakReference<Activity>(parentActivity);
		
		if (!session.isSessionValid()) {
			if (loginIfNecessary) {
				login(parentActivity, new PendingShare(this, parentActivity, actionType, param1, param2, param3));
			}
		} else {	
            // The progress toast shows before the request is sent: 0 to 2 say sharing, 3 says
            // saving the image.
            switch (actionType) {
            case 0:
                // Share article instantly
                Toast.makeText(parentActivity, parentActivity.getString(StringIds.sharing_message), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Share video instantly                
                Toast.makeText(parentActivity, parentActivity.getString(StringIds.sharing_message), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // Share news instantly
                Toast.makeText(parentActivity, parentActivity.getString(StringIds.sharing_message), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // Save image instantly
                Toast.makeText(parentActivity, parentActivity.getString(StringIds.saving_image_message), Toast.LENGTH_SHORT).show();
                break;	
            default:
                break;
            }
             
	       // The result is appended straight after the command, hence the leading '&'.
	       // URLEncoder.encode throws on null, so the token must be set; a name not yet fetched and
	       // empty extras give "&fb_name=" and "&fb_p1=".
	       String postParams =
	                "&fb_action=" + actionType +
	                "&fb_uid=" + userId +
	                "&fb_name=" + URLEncoder.encode(userName == null ? "" : userName) +
	                "&fb_at=" + URLEncoder.encode(session.getAccessToken()) +
	                "&fb_exp=" + Long.toString(session.getAccessExpires()) + 
	                "&fb_appname=" + URLEncoder.encode(parentActivity.getString(StringIds.app_name)) +
	                "&fb_pkgname=" + wikiApplication.packageName +
	                "&fb_p1=" + URLEncoder.encode(extra1) +
	                "&fb_p2=" + URLEncoder.encode(extra2) +
	                "&fb_p3=" + URLEncoder.encode(extra3) +
	                "&fb_rate_limited=" + Boolean.toString(wikiApplication.facebookRateLimited);

	        // This manager is the listener, so the reply returns to onComplete with actionType as
	        // its type.
	        request = NetworkRequest.execute( this, parentActivity, wikiApplication.serverUrl, "Command=Wiki2_Facebook" + postParams, true, false, 45000, actionType );

		}
	}
	
	/**
	 * Replaces any earlier pendingAction, so only the latest waiting share survives.
	 */
	public final void login(Activity parentActivity, Runnable pendingAction) {
		this.pendingAction = pendingAction;
		activityRef = new WeakReference<Activity>(parentActivity);
		// An app-wide list such as "publish_stream,user_likes" is split on commas without
		// trimming, so "a, b" yields " b".
		session.authorize(parentActivity, (wikiApplication.facebookPermissions != null ? wikiApplication.facebookPermissions.split(",") : permissions),
				new LoginDialogListener(this, (byte) 0));
		wikiApplication.tracker.trackEvent("FB_Main", "Login", userId, 0);
	}

	/**
	 * The host activity must forward its results here so the SDK can finish an authorization
	 * started by authorize and call LoginDialogListener.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		session.authorizeCallback(requestCode, resultCode, data);
		wikiApplication.tracker.trackEvent("FB_Main", "authorizeCallback", userId, 0);
	}
}
