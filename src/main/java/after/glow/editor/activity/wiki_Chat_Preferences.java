package after.glow.editor.activity;

import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.XmlIds;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.util.DateUtils;
import after.glow.editor.wikiApplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.DataInputStream;

/**
 * Settings screen for the chat user ID and profile message. It checks the values, posts them to
 * the chat server, and finishes with RESULT_OK once the server accepts them.
 */
public class wiki_Chat_Preferences
extends PreferenceActivity
implements 
	HttpRequestListener,
	SharedPreferences.OnSharedPreferenceChangeListener, 
	View.OnClickListener
{
	Button saveButton;
	/**
	 * Set true only by a type-1 response with code 0. While it is true, onComplete and onClick
	 * call finishWithResult.
	 */
	boolean finishPending = false;
	boolean pendingCheck = false;
	boolean saving = false;
	String userName = null;
	String profileMessage = null;

	/**
	 * Login prompt shown after request code 5. onComplete cancels it once a save response
	 * arrives. Because it is static, it is shared across instances.
	 */
	public static AlertDialog dialog;
	NetworkRequest request;


	// Shows a validation error with an OK button.
	//
	private void showErrorDialog(String errorMsg) 
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMsg)
               .setCancelable(false)
               .setPositiveButton(StringIds.ok, 
            		   new PreferencesDismissListener(this));
        AlertDialog alert = builder.create();
        alert.show();		
	}


	private void finishWithResult()
	{
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
	}


	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent data) 
	{
		super.onActivityResult(
				requestCode, 
				resultCode, 
				data);

		if (data != null)
		{
			Bundle extras = data.getExtras();
		}

		// Pass the activity result to the session
		//
		switch(requestCode)
		{
			// Facebook.
			//
			case(5):
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(StringIds.loginRequiredMessage)
				.setCancelable(true)
				.setNegativeButton(
						StringIds.cancelLabel, 
						new PreferencesNegativeListener(this));
				// The prompt is built every time but shown only when the result is not a cancel.
				// The session gets the result either way.
				if (resultCode != RESULT_CANCELED)
				{
					dialog = builder.create();
					dialog.show();
				}			
				wikiApplication.facebookManager.onActivityResult(requestCode, resultCode, data);
				break;
				
			default:
				break;				
		}
	}


	// If user presses back or touches the save button, 
	// run the save preferences command.
	//
	@Override
	public void onClick(View view) 
	{
		if (finishPending)
		{
			finishWithResult();
		}

		// Click on the button, only case we need to handle.
		//
		if (view == saveButton)
		{
		    String userId;
			String profileMessage;
			String profilePicture = null;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit();
			
			boolean usePersona = prefs.getBoolean(
					"use_facebook_persona", true);
			
			if (usePersona)
			{
				if (wikiApplication.facebookManager.getUserId() != null)
				{
					userId = wikiApplication.facebookManager.getUserName();
					if (userId == null)
					{
						userId = wikiApplication.facebookManager.getUserLink();
					}
					profilePicture = wikiApplication.facebookManager.getUserPicture();
				}
				else
				{
					userId = null;
				}
			}
			else
			{
				userId = prefs.getString("chat_user_id", null);
			}
				
			profileMessage = prefs.getString("chat_prof_msg", "");

			// split drops trailing empty strings, so "a\nb\n\n" counts as two lines. More than
			// three lines is rejected before the user ID is checked.
			boolean tooManyLines = (profileMessage.split("\\n").length > 3);
			
			if (tooManyLines)
			{
				showErrorDialog(getString(StringIds.tooManyLinesMessage));
				return;
			}
			// The checks run in order: a newline in the ID, then a length over 20 characters. A
			// 20-character ID passes. Only an ID that passes both is posted.
			if ((userId != null) && (userId.indexOf("\n") != -1))
			{
				showErrorDialog(getString(StringIds.newlineInUserIdMessage));
			}
			else if ((userId != null) && (userId.length() > 20))
			{
				showErrorDialog(getString(StringIds.userIdTooLongMessage));
			}

			// Have a user ID, so save the settings directly.
			//
			else if (userId != null)
			{
				saveChatSettings(userId, profileMessage, profilePicture);
			}
			
			// If using persona, attempt to login to Facebook.
			//
			else if (usePersona)
			{
				// Reached only with persona on and a null userId, which means the session had no
				// account when the ID was read.
				final ChatSettingsTask postChatTask = 
						new ChatSettingsTask(
								this,
								userId, 
								profileMessage, 
								this);

				if (wikiApplication.facebookManager.getUserId() == null)
				{
					wikiApplication.facebookManager.login(this, postChatTask);
				}
				else
				{
					finishWithResult();
				}
			}
			else
			{
				// Persona off and no stored ID: nothing is posted, the globals get a null ID, and
				// the screen closes.
				wikiApplication.userId = userId;
				wikiApplication.usePersona = usePersona;
				finishWithResult();
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // Window features have to be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    requestWindowFeature(Window.FEATURE_PROGRESS);
	    
		// Preferences from chat preferences XML.
		//
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(XmlIds.chatPreferences);

		// Get the contents of the activity.
		//
		setContentView(LayoutIds.chatPreferencesLayout);
		
		// Case where the user clicks on the user ID entry box
		// from the chat screen.
		//
		boolean createUserName = false;
		Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
            createUserName = extras.getBoolean("createUserName");            
        }
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit();
		
		boolean usePersona = false;
		// When opened from the chat screen's ID box, usePersona stays false and the checkbox is
		// cleared, so the ID entry below is enabled.
		if (!createUserName)
		{
			usePersona = 
				prefs.getBoolean("use_facebook_persona", true);
		}
		else
		{
			// Turn off the prefs bool "use facebook persona"
			// because the user clicked on the chat user ID entry
			// box on the chat screen and wants a persona other
			// than the one with the Fb displayname.
			//
			CheckBoxPreference checkBoxPreference = 
					(CheckBoxPreference)findPreference(
							"use_facebook_persona");
			checkBoxPreference.setChecked(false);
		}
		
		// If using persona, turn off user ID entry box 
		//
		if (usePersona)
		{
			findPreference("chat_user_id").setEnabled(false);
		}
		// Otherwise, enable it and scroll to that position
		//
		else
		{
			findPreference("chat_user_id").setEnabled(true);
			if (createUserName)
			{
				PreferenceScreen pScreen = this.getPreferenceScreen();
				if (pScreen != null)
				{
					// Open the user ID preference by its position
					// in the list, one past its order.
					//
					pScreen.onItemClick(
							null, 
							null, 
							findPreference("chat_user_id").getOrder() + 1, 
							0);
				}
			}
		}
		
		this.saveButton = (Button)findViewById(ViewIds.saveButton);
		this.saveButton.setOnClickListener(this);		
	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	
	// Case where user hits back button: save as with the save button.
	//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back runs the same validate-and-post path as the save button. Returning true stops the
	    // default finish.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	this.onClick(saveButton);
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    
	@Override
	protected void onResume() 
	{
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit();

		// The flag is read again on every resume, so the ID box follows a change made while the
		// screen was away. The toggle listener is attached again each time.
		boolean usePersona = prefs.getBoolean("use_facebook_persona", true);

		if (usePersona)
		{
			findPreference("chat_user_id").setEnabled(false);
		}
		else
		{
			findPreference("chat_user_id").setEnabled(true);
		}
		
		Preference persona = 
				findPreference("use_facebook_persona");
		persona.setOnPreferenceChangeListener(
				new ChatUserIdToggleListener(this));
		
		wikiApplication.tracker.trackPageView(
				this.getLocalClassName());
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, 
			String key) 
	{
		// Re-enables ID entry only when the persona preference itself is disabled.
		if (key.equals("use_facebook_persona"))
		{
			if (!this.findPreference("use_facebook_persona").isEnabled())
			{
				this.findPreference("chat_user_id").setEnabled(true);
			}
		}
	}

	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    super.onWindowFocusChanged(hasFocus);
	}


	 // -------------------------------------------------------------------
   // Called when the HTTPRequest for the preference save has
   // completed.
   //
   @Override
   public final void onComplete(NetworkRequest req)
   {
       long type;
       DataInputStream stream = req.getStream();
       int status = req.getStatus();

       type = req.getType();

       // Only type-1 requests, the save posted by saveChatSettings, are handled here. Any other
       // type only reaches the finishPending check.
       if (type == 1L)
       {
           // A missing stream is treated as status 2, one of the failure codes.
           if (stream == null)
               status = 2;

           // Statuses 1 to 3 clear finishPending. Status 4 reads a one-byte response code from the
           // stream. Other statuses leave state unchanged.
           switch (status)
           {
           case 1:
           case 2:
           case 3:
        	   finishPending = false;
        	   break;
        	   
           case 4:
        	   try
               {
                   byte responseType = stream.readByte();
                   switch (responseType)
                   {
	                   // Code 0 means the save was accepted. The globals are refreshed from stored
	                   // preferences and the session, not from the values that were posted.
	                   case 0:
	 	            	   finishPending = true;
	 	            	   
	                       SharedPreferences prefs = 
	                           PreferenceManager.getDefaultSharedPreferences(this);
	                       prefs.edit();
	                       
	                       // Use the user ID that got stored to disk in
	                       // XML store.
	                       //
	                       wikiApplication.usePersona = 
	                    		   prefs.getBoolean(
	                    				   "use_facebook_persona", 
	                    				   true);

	                       wikiApplication.chatProfMsg = 
	                           prefs.getString(
	                               "chat_prof_msg", 
	                        	   "");
	                       
	                       // With persona on but no account, chatUserId keeps its previous value.
	                       if (wikiApplication.usePersona)
	                       {
		                       if (wikiApplication.facebookManager.getUserId() != null)
		                       {
		                           if (wikiApplication.facebookManager.getUserName() != null)
		                           {
		                               wikiApplication.userId = 
		                            		   wikiApplication.facebookManager.getUserName();
		                           }
		                           else
		                           {
		                               wikiApplication.userId = 
		                            		   wikiApplication.facebookManager.getUserLink();
		                           }
		                       }
	                       }
	                       else
	                       {
	                           wikiApplication.userId = 
	                               prefs.getString(
	                            		   "chat_user_id", 
	                            		   null);		                           
	                       }

               			   finishWithResult();
               			   break;
               			   
	                   // Code 9 means rejected. The server's message is read with readUTF and
	                   // shown. Any other code only shows a toast.
	                   case 9:
	                	   finishPending = false;
	                	   AlertDialog.Builder builder = 
	                			   new AlertDialog.Builder(this);
	                       builder.setMessage(
	                           stream.readUTF()).setCancelable(false)
	                           .setPositiveButton(
	                        		   StringIds.ok, 
	                        		   new PreferencesCancelListener(this));
	                       AlertDialog alert = builder.create();
	                       alert.show();
	                       break;
	             
	             	default:
	             		Toast.makeText(this, 
	             			"Failed with status=" + responseType, 
	             			Toast.LENGTH_LONG).show();
	             		break;
             	   }
               }
               catch (Exception e)
               {
                   // A failed or short read leaves finishPending as it was.
                   e.printStackTrace();
               }
               break;

           default:
           	   break;
           }

           // If a dialog was posted waiting for completion,
           // remove it.
           //
           try
           {
               // Runs after every type-1 response, whether or not it succeeded.
               if (dialog != null)
               {
                   dialog.cancel();
               }
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }
       }

       if (finishPending)
       {
    	   finishWithResult();
       }
   }

   
   @Override
   public final void onText(String text)
   {
       // Implement if this is useful.
	   //
   }

   
   @Override
   public final void onProgress(
		   NetworkRequest req, 
		   int progress)
   {
       // Progress is shown only for type 2, so saves (type 1) show none. setProgress takes 0 to
       // 10000, so a progress of 50 becomes 5000, half way.
       if (req.getType() == 2L)
       {
           this.setProgress(progress * 100);
       }
   }
   
   
   // User tapped 'save preferences'.
   //
   public final void saveChatSettings(
		   String userId, 
		   String profileMessage,
		   String profilePicUrl) 
	{
		String command;

		// Make the command string.
		// Make sure to URL encode the user ID and profMsg.
		//
		command = "Command=Wiki2_SaveChatSettings" +
					"&sid=" + wikiApplication.sessionId +					
					"&sn=" + wikiApplication.serialNumber +					
					"&l=" + wikiApplication.languageId +
					"&top=" + DateUtils.urlEncode(wikiApplication.topLevel) +
					"&uid=" + (DateUtils.urlEncode(userId.trim())) +
					"&pmsg=" + (DateUtils.urlEncode(profileMessage.trim()));

		// upic is sent only when a picture URL is given.
		if (profilePicUrl != null)
		{
			command += "&upic=" + DateUtils.urlEncode(profilePicUrl.trim());
		}

        SharedPreferences prefs = 
        		PreferenceManager.getDefaultSharedPreferences(this);
                
		// User ID based on persona.
        //			
        if (prefs.getBoolean("use_facebook_persona", true))
		{
			if (wikiApplication.facebookManager.getUserId() != null)
			{
				// Post the account's display name if there is one,
				// otherwise its name.
				//
				command += "&fb=1";
				command += "&udis=";
				if (wikiApplication.facebookManager.getUserName() != null)
				{
				 command += DateUtils.urlEncode(
						 wikiApplication.facebookManager.getUserName());
				}
				else
				{
					command += DateUtils.urlEncode(
							wikiApplication.facebookManager.getUserLink());						
				}
			}
		}
        
        // Posted as type 1 with a 60000 ms timeout; onComplete matches that type.
        request = NetworkRequest.execute(
        		this,
        		this, 
        		wikiApplication.serverUrl,
        		command, 
        		true,
        		false, 
        		60000, 
        		1L);
    }

}
