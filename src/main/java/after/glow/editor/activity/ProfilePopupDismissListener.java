/*
 * Button handler for a wiki_Chat_ProfilePopup dialog: it cancels the dialog, then closes the popup
 * through its own finishWithResult.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class ProfilePopupDismissListener implements DialogInterface.OnClickListener
{
	final wiki_Chat_ProfilePopup popup;
	
	ProfilePopupDismissListener(wiki_Chat_ProfilePopup popup)
	{
		this.popup = popup;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
    dialog.cancel();
    popup.finishWithResult();
	}
}
