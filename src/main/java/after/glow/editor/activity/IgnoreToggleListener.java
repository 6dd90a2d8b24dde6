package after.glow.editor.activity;

import after.glow.editor.Strings;
import after.glow.editor.wikiApplication;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

final class IgnoreToggleListener implements DialogInterface.OnClickListener
    {
    	final wiki_Chat_ProfilePopup popup;
    	IgnoreToggleListener (final wiki_Chat_ProfilePopup value)
    	{
    		this.popup = value;
    	}
		/**
		 * The button label picks the action. The ignore label adds or re-marks the user, and any
		 * other label removes them. The label is then flipped, so the next tap does the opposite.
		 */
		public final void onClick(final DialogInterface dialog, final int whichButton) {
		    if(popup.ignoreButton.getText().toString().equals(popup.getString(Strings.ignore_user))) {
		    	// This user is not currently in the Ignore list. Add them.
		    	final String nickToIgnore = popup.userIdText.getText().toString();
		    	Cursor c = null;
		    	try {
					// An SQLException is only logged; the label still switches to unignore.
					c = wikiApplication.ignoreList.findIgnored(nickToIgnore);
					// Update an existing entry, otherwise insert a new one.
					if(c.getCount() > 0) {
						long update_result = wikiApplication.ignoreList.markIgnored(nickToIgnore);
						Log.d("fanapp", "IgnoreList.MarkIgnore() userId=" + nickToIgnore + ". update_result=" + update_result);
					} else {
						long insert_result = wikiApplication.ignoreList.addIgnored(nickToIgnore);
						Log.d("fanapp", "IgnoreList.MarkIgnore() userId=" + nickToIgnore + ". insert_result=" + insert_result);
					}
				} catch(SQLException err) {
		    		Log.e("fanapp","IgnoreList.MarkIgnore() e=" + err);
				}
				if(c!=null) c.close();
				// Mark the button text as Unignore
		    	popup.ignoreButton.setText(Strings.unignore_user);
		    } else {
		    	final String nickToUnignore = popup.userIdText.getText().toString();
		    	// Remove the user from the database
		    	after.glow.editor.storage.IgnoreItem.deleteIgnoreItem(nickToUnignore);
		    	// Mark the button text as Ignore
		    	popup.ignoreButton.setText(Strings.ignore_user);
		    }
	        // sync runs on both paths, after the dialog is cancelled.
	        dialog.cancel();

	        popup.sync();
		}
    }
