/*
 * Click handler for a chat dialog button that only cancels the dialog; the chat screen it holds is
 * left untouched.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class ChatDialogCancelListener implements DialogInterface.OnClickListener
    {
    	final wiki_Chat chat;
    	
        ChatDialogCancelListener (final wiki_Chat value)
    	{
    		this.chat = value;
    	}

		public final void onClick(final DialogInterface dialog, final int whichButton)
        {
			dialog.cancel();
        }
    }
