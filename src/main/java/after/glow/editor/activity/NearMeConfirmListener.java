package after.glow.editor.activity;

import after.glow.editor.isvhoans.LocationFinder;

import android.content.DialogInterface;

final class NearMeConfirmListener implements DialogInterface.OnClickListener
{
	final wiki_NearMe nearMe;
	NearMeConfirmListener (final wiki_NearMe value)
	{
		this.nearMe = value;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
		// Uses the device location; LocationFinder shows its own locating dialog.
		LocationFinder.start(this.nearMe, 1, true);
	}
}
