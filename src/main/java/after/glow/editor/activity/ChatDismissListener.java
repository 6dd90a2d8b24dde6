/*
 * Dialog button handler for the chat screen that does nothing but cancel the dialog when clicked.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class ChatDismissListener implements DialogInterface.OnClickListener
{
	final wiki_Chat chat;

	ChatDismissListener (final wiki_Chat value)
	{
		this.chat = value;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
		dialog.cancel();
	}
}
