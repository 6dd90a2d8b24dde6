/*
 * Sends the user's chat settings to the server when run, but only if the screen in chatRef exists,
 * is not destroyed and has an adapter. The user name, or the profile link when there is no name,
 * is written into the shared userId. That id, the session values and the picture make up a
 * Wiki2_SaveChatSettings command, and the started request is stored on chat.
 */
package after.glow.editor.activity;

import after.glow.editor.wikiApplication;

final class ChatSaveTask implements Runnable
{
	final wiki_Chat chat;
	final long delay;
	wiki_Chat chatRef;
	
	public ChatSaveTask(final wiki_Chat value, final wiki_Chat chatRef) {
		this.chat = value;
		this.delay = 1L;
		this.chatRef = chatRef;
	}
	
	public final void run() {
	
		final wiki_Chat ourParent = chatRef;
		if( (ourParent == null) || 
			(ourParent.destroyed)) {
			return;
		}
		
		if(ourParent.adapter == null)
		{
			return;
		}

		wikiApplication.userId = wikiApplication.facebookManager.getUserName();
		if (wikiApplication.userId == null) 
		{
			wikiApplication.userId = wikiApplication.facebookManager.getUserLink();
		}
		final String userPicture = wikiApplication.facebookManager.getUserPicture();
		
		// Each free-text value is trimmed and URL-encoded, and the same user id fills both uid and
		// udis.
		final String command = 
			"Command=Wiki2_SaveChatSettings" +
			"&sid=" + wikiApplication.sessionId +
			"&sn=" + wikiApplication.serialNumber +
			"&l=" + wikiApplication.languageId +
			"&top=" + after.glow.editor.util.DateUtils.urlEncode(chat.hardCodedData) +
			"&uid=" + after.glow.editor.util.DateUtils.urlEncode(wikiApplication.userId.trim()) +
			"&pmsg=" + after.glow.editor.util.DateUtils.urlEncode(wikiApplication.chatProfMsg.trim()) +
			"&upic=" + after.glow.editor.util.DateUtils.urlEncode(userPicture.trim()) +
			"&udis=" + after.glow.editor.util.DateUtils.urlEncode(wikiApplication.userId.trim()) +
			"&fb="+1;
		
		chat.currentRequest = after.glow.editor.network.NetworkRequest.execute(chatRef, chatRef,
				wikiApplication.serverUrl,
				command,
				true, false, 60000, 4L);
	
	}
}
