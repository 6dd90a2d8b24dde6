package after.glow.editor.activity;

import after.glow.editor.wikiApplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Handles the "Yes" button of the alert.
 */
final class PopupAlertYesListener implements DialogInterface.OnClickListener
{
	final wiki_PopupAlert alert;
	
	PopupAlertYesListener(wiki_PopupAlert alert)
	{
		this.alert = alert;
	}

	/**
	 * Records the "Yes" choice with the dialog text and popup id, opens the alert's url when it
	 * has one, then closes both dialog and alert.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		wikiApplication.tracker.trackEvent("App", "NotificationTrayAlertService PopupAlert Yes",
				                                  alert.dialogText, alert.popupId);
		if (alert.url != null && alert.url.length() > 0)
		{
			try
			{
				alert.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alert.url)));
			}
			catch (Exception e)
			{
			}
		}
    dialog.cancel();
    alert.finish();
	}
}
