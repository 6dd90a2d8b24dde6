package after.glow.editor.activity;

import android.content.DialogInterface;

final class ChatDisableListener implements DialogInterface.OnClickListener
{
	final wiki_Chat chat;
	ChatDisableListener (final wiki_Chat value)
	{
		this.chat = value;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
        // Opens the chat settings before the dialog closes; nothing else changes here.
        chat.openPreferences(false);
        dialog.cancel();
	}
}
