package after.glow.editor.billing;

import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of the rating dialog; it opens the app's page in the store.
 */
final class RateClickListener implements DialogInterface.OnClickListener
{
    private final Activity activity;

    RateClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + wikiApplication.packageName)));
    }
}
