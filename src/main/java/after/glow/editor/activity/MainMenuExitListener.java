/*
 * Closes the given main menu activity when its dialog button is pressed, whichever button it is.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class MainMenuExitListener implements DialogInterface.OnClickListener {
	final wiki_MainMenu menu;
	MainMenuExitListener(wiki_MainMenu menu) { this.menu = menu; }
	@Override
	public final void onClick(final DialogInterface dialog, final int id) { menu.finish(); }
}
