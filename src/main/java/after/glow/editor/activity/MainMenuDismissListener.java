/*
 * On click, resets realTitleHandled to false before cancelling the dialog and rerunning the main
 * menu's onResume, so that resume sees the flag cleared.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class MainMenuDismissListener implements DialogInterface.OnClickListener
{
	final wiki_MainMenu menu;
	MainMenuDismissListener (final wiki_MainMenu value)
	{
		this.menu = value;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
		menu.realTitleHandled = false;
		dialog.cancel();
		menu.onResume();
	}
}
