/*
 * Shows one user's name, profile message and picture in a popup, and lets the viewer ignore or
 * unignore that user. onCreate reads the "Username", "ProfMsg" and "ProfPicURL" extras, fills the
 * text views, puts a default icon in the image view and labels the ignore button from the ignore
 * store. onResume starts a single type-1 picture download, and onComplete decodes the returned
 * bytes into profileBitmap. applyProfileImage then replaces the icon, with a glow background when
 * the request failed. The ignore button's label is the state that onClick reads to word its
 * confirmation dialog.
 */
package after.glow.editor.activity;

import after.glow.editor.DrawableResources;
import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.storage.IgnoreItem;
import after.glow.editor.wikiApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;

// Implements the view that pops up on the user profile screen.
//
public class wiki_Chat_ProfilePopup
extends _wiki_BonfireActivity
implements HttpRequestListener, View.OnClickListener
{
	TextView nameView;
	TextView messageView;
	Button ignoreButton;
	Button closeButton;
	
	// Attempt at display of user 'picture'.
	//
	ImageView profileImage;

	// Extracted from the extras on start-up.
	//
	String userName;
	String profileMessage;
	String profilePicUrl;
	
	// Set once the profile picture has been requested.
	//
	boolean profileRequested;

	// The decoded profile picture, if one came back OK.
	//
	Bitmap profileBitmap;

	
	@Override
	final View[] getViewsToRelease()
	{
		// Hands back the two buttons for release. Either may be null, because onCreate allows the
		// layout to lack them.
		return new View[]{ignoreButton, closeButton};
	}


	@Override
	final boolean shouldShowAds()
	{
		return false;
	}
	
	
	@Override
	final String getScreenTitle()
	{
		return null;
	}
	
	
	@Override
	final boolean shouldRefreshData()
	{
		return true;
	}


	@Override
	public final int getAdSlot()
	{
		return 0;
	}


	// Returns RESULT_OK to the caller and closes the popup.
	//
	void finishWithResult()
	{
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
	}


	/**
	 * With failed true it shows the glow background; otherwise it wraps profileBitmap. The
	 * drawable goes into a one-layer LayerDrawable, the same shape onCreate uses for the default
	 * icon. The later onResume call starts no new download, because profileRequested is already
	 * true by then.
	 */
	private void applyProfileImage(boolean failed)
	{
		Drawable profImage;
		Resources res = this.getResources();
		if (failed)
			profImage = res.getDrawable(DrawableResources.drawableGlowBackground);
		else
			profImage = new BitmapDrawable(res, profileBitmap);

		Drawable[] layerArray = {profImage};
		LayerDrawable layerDrawable = new LayerDrawable(layerArray);
		
		profileImage.setImageDrawable(layerDrawable);
		this.onResume();
	}
	
	
	@Override
	public void onClick(View view) 
	{
		if (view == ignoreButton)
		{
			AlertDialog.Builder builder = 
					new AlertDialog.Builder(this);

			// The button's current label stands in for the ignore state. If it reads as the ignore
			// label, the dialog asks to ignore; any other label asks to unignore.
			String message = ignoreButton.getText().toString().equals(
					this.getString(StringIds.ignoreLabel)) ? 
							this.getString(StringIds.ignoreConfirmMessage) :
								this.getString(StringIds.unignoreConfirmMessage);
							
			// Every "xxx" in the chosen message is replaced by the name shown in nameView, not by
			// the raw extra.
			message = message.replace(
					"xxx", 
					nameView.getText().toString());
			// The dialog is not cancelable, so the viewer must pick Yes, which goes to
			// IgnoreToggleListener, or No, which goes to ProfilePopupDismissListener.
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(
					StringIds.yes, 
					new IgnoreToggleListener(this))
			.setNegativeButton(
					StringIds.no, 
					new ProfilePopupDismissListener(this));

			AlertDialog alert = builder.create();

			alert.show();
		}
		else
		if (view == closeButton)
		{
			finish();
		}
	}
	
	
	@Override
	public void onCreate(Bundle icicle) 
	{ 
		super.onCreate(icicle);

		// Set this up as a popup view.
		//
		this.setContentView(LayoutIds.profilePopupLayout);

		// Views in it.
		//
        nameView = (TextView)findViewById(ViewIds.nameView);
        messageView = (TextView)findViewById(ViewIds.messageView);
        profileImage = (ImageView)findViewById(ViewIds.profileImage);
        
		// Apply a default icon.
		//
		Drawable defaultImage;
		Resources res = this.getResources();
		defaultImage = res.getDrawable(DrawableResources.drawableFavorite);
		// The default icon stays in place until a picture response reaches applyProfileImage. If
		// no URL was given, or the response is discarded, it stays for good.
		Drawable[] layerArray = {defaultImage};
		LayerDrawable layerDrawable = new LayerDrawable(layerArray);
		profileImage.setImageDrawable(layerDrawable);
      
        // Ignore and close buttons.
        //
        ignoreButton =
        		(Button)findViewById(ViewIds.ignoreButton);
        // Each button gets this activity as its listener only if the layout has it.
        if (ignoreButton != null)
        {
        	ignoreButton.setOnClickListener(this);
        }
        closeButton =
        		(Button)findViewById(ViewIds.closeButton);
        if (closeButton != null)
        {
        	closeButton.setOnClickListener(this);
        }

        // Show the user and message.  User in bold.
        //
        Bundle extras = this.getIntent().getExtras();
        // Without extras, all three fields stay null. The name view is then left unset, the
        // default profile text is shown and no picture is requested.
        if (extras != null)
        {
        	userName = extras.getString("Username");
        	profileMessage = extras.getString("ProfMsg");
        	profilePicUrl = extras.getString("ProfPicURL");
        }

        if (userName != null)
        {
          nameView.setText(userName);
          nameView.setTypeface(
        		  Typeface.DEFAULT_BOLD);
        }

		// Handle null or empty profile.  
		//
		String msgStr;
		// A null or empty message falls back to the default profile text. Either way the text is
		// wrapped in double quotes and shown in italics.
		if ((profileMessage == null) || 
				(profileMessage.length() == 0))
		{
			msgStr = "\"" + 
				this.getString(StringIds.defaultProfileText) + 
				"\"";
		}
		else
		{
			msgStr = "\"" + profileMessage + "\"";
		}

        messageView.setText(msgStr);
        messageView.setTypeface(
        		Typeface.defaultFromStyle(Typeface.ITALIC));
        
        // The label depends on whether the ignore store has an entry for this name, and onClick
        // later compares against exactly this label.
        if (IgnoreItem.getIgnoreItem(userName) != null)
        {
            ignoreButton.setText(StringIds.unignoreLabel);
        }
        else
        {
            ignoreButton.setText(StringIds.ignoreLabel);
        }
    }


	@Override
	protected Dialog onCreateDialog(int id) 
	{
		return null;
	}
	

    @Override
	public void onResume()
    {
        super.onResume();
    	// onResume runs on every resume and is also called by applyProfileImage. The
    	// profileRequested flag limits each popup instance to one download. The request sends an
    	// empty command, waits up to 30000 ms and is typed 1.
    	if ((profilePicUrl != null) && 
    			(profileRequested == false))
    	{
    		profileRequested = true;
    		NetworkRequest.execute(
    				this, 
    				this, 
    				profilePicUrl, 
    				"", 
    				false, 
    				true, 
                    30000,
                    1L);    		
    	}
    }


    @Override
	protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
    }

    
    // -------------------------------------------------------------------
    // Called when the profile picture request completes.
    //
    @Override
    public final void onComplete(NetworkRequest req)
    {
        DataInputStream stream = req.getStream();
        int status = req.getStatus();
        long type;

        try
        {
            type = req.getType();
            
            // Type-0 responses are dropped here; only the type-1 picture request goes on.
            if (type == 0L)
            	return;

        	byte[] data;

            type = req.getType();
            status = req.getStatus();

            data = req.getData();

            // A missing stream is forced to status 2, so it takes the failure path and shows the
            // glow background.
            if (stream == null)
                status = 2;

            switch (status)
            {
            case 1:
            case 2:
            case 3:
        		applyProfileImage(true);
            	break;
            	
            case 4:
                // Status 4 is success. If the data is null, the method breaks out without calling
                // applyProfileImage, so the default icon stays.
                int len = req.getDataLength();
                if (data == null)
                {
                    profileBitmap = null;
                    Log.w("fanapp",
                		"ChatMsgListAdapter.onHTTPRequestDone: msg name " + userName + " of size " + 
                		len + " had null imageData.");
                    break;
                }
                
                // Only lengths from 5 to 80000 bytes, inclusive, are decoded. For example, 3 or
                // 100000 bytes are logged and skipped, and the image stays unchanged.
                if ((len > 80000) || (len < 5))
                {
                    Log.w("fanapp",
                		"ChatMsgListAdapter.onHTTPRequestDone: profile " + userName + " of size " + 
                		len + " is odd. Ignoring.");
                	profileBitmap = null;
                	break;
                	
                }

                // Now make a bitmap from the downloaded byte array.
                //
                try
                {
                	// Decodes the first len bytes with the application's shared decode options.
                	// Any Throwable, including an out-of-memory error, is caught and leaves
                	// profileBitmap null.
                	profileBitmap = BitmapFactory.decodeByteArray(
                            data, 0, len, wikiApplication.decodeOptions);
                }
                catch (Throwable t)
                {
                	profileBitmap = null;
                    Log.e("fanapp", "Image " + type + " threw " + t);
                }

        		// Runs after every decode attempt that got this far, including one that left
        		// profileBitmap null.
        		applyProfileImage(false);
        		break;
            	
           	default:
            	break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    
    @Override
    public final void onText(String text)
    {
        // Implement if this is useful.
    }

    
    @Override
    public final void onProgress(NetworkRequest req, int progress)
    {
        // Progress is reported only for type 0, which onComplete skips. A progress of 25 becomes
        // 2500 of setProgress's 0 to 10000 range.
        if (req.getType() == 0L)
        {
            this.setProgress(progress * 100);
        }
    }
}
