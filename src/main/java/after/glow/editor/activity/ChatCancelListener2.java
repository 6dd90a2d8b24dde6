package after.glow.editor.activity;

import android.content.DialogInterface;

final class ChatCancelListener2 implements DialogInterface.OnClickListener
{
	final wiki_Chat chat;

	ChatCancelListener2 (final wiki_Chat value)
	{
		this.chat = value;
	}
	/**
	 * Cancels the dialog without changing any chat state.
	 */
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
		dialog.cancel();
	}
}
