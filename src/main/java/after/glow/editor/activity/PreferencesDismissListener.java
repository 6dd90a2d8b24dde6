/*
 * Dismiss button handler for a chat preferences dialog; clicking it just cancels the dialog.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class PreferencesDismissListener implements DialogInterface.OnClickListener
{
	final wiki_Chat_Preferences preferences;
	PreferencesDismissListener (final wiki_Chat_Preferences value)
	{
		this.preferences = value;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
		dialog.cancel();
	}
}
