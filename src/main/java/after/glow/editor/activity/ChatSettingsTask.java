package after.glow.editor.activity;

import after.glow.editor.wikiApplication;

final class ChatSettingsTask implements Runnable
{
	final wiki_Chat_Preferences preferences;
	private String userId;
	private String profileMessage;
	wiki_Chat_Preferences activity;
	
	public ChatSettingsTask(final wiki_Chat_Preferences value, final String userId, final String profileMessage, final wiki_Chat_Preferences activity) {
		this.preferences = value;
		this.userId = userId;
		this.profileMessage = profileMessage;
		this.activity = activity;
	}
	
	/**
	 * The user name is read when the task runs, falling back to the session default. It replaces
	 * the user id passed to the constructor.
	 */
	public final void run() {
		userId = wikiApplication.facebookManager.getUserName();
		if (userId == null) 
		{
			userId = wikiApplication.facebookManager.getUserLink();
		}
		final String userPicture = wikiApplication.facebookManager.getUserPicture();
		preferences.saveChatSettings(userId, profileMessage, userPicture);
	}	

}
