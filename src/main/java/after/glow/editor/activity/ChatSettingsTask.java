package after.glow.editor.activity;

import after.glow.editor.wikiApplication;

final class ChatSettingsTask implements Runnable
{
	final wiki_Chat_Preferences preferences;
	private String token;
	private String title;
	wiki_Chat_Preferences activity;
	
	public ChatSettingsTask(final wiki_Chat_Preferences value, final String token2, final String title2, final wiki_Chat_Preferences activity) {
		this.preferences = value;
		this.token = token2;
		this.title = title2;
		this.activity = activity;
	}
	
	/**
	 * The user name is read when the task runs, falling back to the session default. It replaces
	 * the token passed to the constructor.
	 */
	public final void run() {
		token = wikiApplication.facebookManager.getUserName();
		if (token == null) 
		{
			token = wikiApplication.facebookManager.getUserLink();
		}
		final String userPicture = wikiApplication.facebookManager.getUserPicture();
		preferences.saveChatSettings(token, title, userPicture);
	}	

}
