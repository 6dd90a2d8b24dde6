/*
 * Button handler for a chat preferences dialog that only cancels the dialog, changing no settings.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class PreferencesCancelListener implements DialogInterface.OnClickListener
{
	final wiki_Chat_Preferences preferences;
	PreferencesCancelListener (final wiki_Chat_Preferences value)
	{
		this.preferences = value;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
		dialog.cancel();
	}
}
