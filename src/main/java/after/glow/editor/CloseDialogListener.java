/*
 * Dialog button handler that ends the whole app through wikiApplication.exitApp, whichever button
 * was pressed.
 */
package after.glow.editor;

import android.content.DialogInterface;

final class CloseDialogListener
                            implements DialogInterface.OnClickListener {
    CloseDialogListener() {
        
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        wikiApplication.exitApp();
    }
}
