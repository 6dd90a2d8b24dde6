/*
 * Dialog button handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package after.glow.editor;

import android.content.DialogInterface;

public final class CancelDialogListener
                            implements DialogInterface.OnClickListener {
    final wikiApplication application;

    public CancelDialogListener(wikiApplication application) {
        this.application = application;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // cancel() also triggers the dialog's OnCancelListener, which dismiss() would not.
        dialog.cancel();
    }
}
