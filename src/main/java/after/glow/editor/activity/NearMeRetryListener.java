/*
 * Dialog button handler that calls openPostcodeEntry on the held screen when clicked; the dialog
 * is not cancelled here.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class NearMeRetryListener implements DialogInterface.OnClickListener
{
	final wiki_NearMe nearMe;
	NearMeRetryListener (final wiki_NearMe value)
	{
		this.nearMe = value;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
		this.nearMe.openPostcodeEntry();
	}
}
