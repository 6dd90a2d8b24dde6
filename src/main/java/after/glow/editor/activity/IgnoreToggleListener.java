package after.glow.editor.activity;

import after.glow.editor.StringIds;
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
		    if(popup.ignoreButton.getText().toString().equals(popup.getString(StringIds.ignoreLabel))) {
		    	// This user is not currently in the Ignore list. Add them.
		    	final String nickToIgnore = popup.nameView.getText().toString();
		    	Cursor c = null;
		    	try {
					// An SQLException is only logged; the label still switches to unignore.
					c = wikiApplication.databaseAccess.findIgnoreItem(nickToIgnore);
					// Update an existing entry, otherwise insert a new one.
					if(c.getCount() > 0) {
						boolean update_result = wikiApplication.databaseAccess.updateIgnoreItem(nickToIgnore);
						Log.d("fanapp", "IgnoreList.MarkIgnore() userId=" + nickToIgnore + ". update_result=" + update_result);
					} else {
						long insert_result = wikiApplication.databaseAccess.insertIgnoreItem(nickToIgnore);
						Log.d("fanapp", "IgnoreList.MarkIgnore() userId=" + nickToIgnore + ". insert_result=" + insert_result);
					}
				} catch(SQLException err) {
		    		Log.e("fanapp","IgnoreList.MarkIgnore() e=" + err);
				}
				if(c!=null) c.close();
				// Mark the button text as Unignore
		    	popup.ignoreButton.setText(StringIds.unignoreLabel);
		    } else {
		    	final String nickToUnignore = popup.nameView.getText().toString();
		    	// Remove the user from the database
		    	after.glow.editor.storage.IgnoreItem.deleteIgnoreItem(nickToUnignore);
		    	// Mark the button text as Ignore
		    	popup.ignoreButton.setText(StringIds.ignoreLabel);
		    }
	        // On both paths the popup then closes with RESULT_OK, after the dialog is cancelled, so the
	        // chat redraws its list.
	        dialog.cancel();

	        popup.finishWithResult();
		}
    }
