/*
 * Cancel button of the locating dialog: marks no request pending (-98), drops the stored dialog
 * and closes it.
 */
package after.glow.editor.isvhoans;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		LocationFinder.requestType = -98;
		LocationFinder.dialog = null;
		dialog.cancel();
	}
}
