/*
 * Turns the accepting click on an unlock offer into a browser visit: it logs the offer, builds the
 * redirect URL from the server address and offer id, then closes the dialog.
 */
package after.glow.editor.billing;

import after.glow.editor.ads.AdEntry;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of the unlock offer; it opens the offer through the server's redirect.
 */
final class OfferClickListener implements DialogInterface.OnClickListener
{
    final BillingManager billingManager;
    private final AdEntry offer;
    private final Activity activity;

    OfferClickListener(BillingManager wikiBilling, AdEntry offer, Activity activity)
    {
        this.billingManager = wikiBilling;
        this.offer = offer;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        wikiApplication.tracker.trackEvent("App", "Unlocking Offer Clicked", offer.label, offer.id);
        // For offer id 7 the URL is serverUrl + "?Command=Wiki2_OfferRedirect&i=7&t=1"; an
        // ACTION_VIEW intent lets the device's viewer open it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(wikiApplication.serverUrl + "?Command=Wiki2_OfferRedirect&i=" + offer.id + "&t=1")));
        // Dismiss runs after the launch, so it is skipped if startActivity throws.
        dialog.dismiss();
    }
}
