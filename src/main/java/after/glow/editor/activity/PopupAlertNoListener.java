/*
 * Handles the negative button of a wiki_PopupAlert dialog: it logs a tracker event carrying the
 * alert's dialog text and popup id, then cancels the dialog and finishes the alert activity.
 */
package after.glow.editor.activity;

import after.glow.editor.wikiApplication;

import android.content.DialogInterface;

final class PopupAlertNoListener implements DialogInterface.OnClickListener
{
	final wiki_PopupAlert alert;
	
	PopupAlertNoListener(wiki_PopupAlert alert)
	{
		this.alert = alert;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		wikiApplication.tracker.trackEvent("App", "NotificationTrayAlertService PopupAlert No",
				                                  alert.dialogText, alert.popupId);
    dialog.cancel();
    alert.finish();
	}
}
