/*
 * Dialog button handler that may open wikiApplication.dialogUri with wikiApplication.dialogAction,
 * then always finishes the current activity and exits the app.
 */
package after.glow.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlDialogListener
                            implements DialogInterface.OnClickListener {
    OpenUrlDialogListener() {
        
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The launch happens only when both statics were set beforehand; a null or empty action,
        // or a null uri, leaves only the exit steps.
        if (wikiApplication.dialogAction != null &&
                !wikiApplication.dialogAction.equals("") &&
                wikiApplication.dialogUri != null) {
            Uri uri = Uri.parse(wikiApplication.dialogUri);
            Intent intent = new Intent(wikiApplication.dialogAction, uri);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wikiApplication.appContext.startActivity(intent);
        }
        // Runs whether or not an activity was launched above.
        wikiApplication.currentActivity.finish();
        wikiApplication.exitApp();
    }
}
