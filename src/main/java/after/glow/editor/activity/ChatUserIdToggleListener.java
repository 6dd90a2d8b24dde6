/*
 * Keeps the "chat_user_id" preference editable only while the toggled option is off. A Boolean
 * true disables it, false enables it, and a value that is not a Boolean changes nothing.
 */
package after.glow.editor.activity;

import android.preference.Preference;

final class ChatUserIdToggleListener implements Preference.OnPreferenceChangeListener
{
	final wiki_Chat_Preferences preferences;
	ChatUserIdToggleListener (final wiki_Chat_Preferences value)
	{
		this.preferences = value;
	}
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		if( newValue instanceof Boolean) {
			final Boolean useOnBehalfOf = (Boolean)newValue;
			if(useOnBehalfOf==true) {
				preferences.findPreference("chat_user_id").setEnabled(false);
			} else {
				preferences.findPreference("chat_user_id").setEnabled(true);
			}
		}
		// The new value is always accepted.
		return true;
	}
}
