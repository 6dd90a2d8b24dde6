package after.glow.editor.activity;

import android.content.DialogInterface;

final class ChatCancelListener implements DialogInterface.OnClickListener {
	final wiki_Chat chat;
	ChatCancelListener(wiki_Chat chat) { this.chat = chat; }
	/**
	 * Opens the chat settings with true before cancelling the dialog, for any button id.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int id) { chat.openPreferences(true); dialog.cancel(); }
}
