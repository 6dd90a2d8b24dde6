/*
 * Pairs one unlock offer with the dialog's negative button; the offer given at construction is the
 * one logged, and no billing state changes.
 */
package after.glow.editor.billing;

import after.glow.editor.ads.AdEntry;
import after.glow.editor.wikiApplication;

import android.content.DialogInterface;

/**
 * Negative button of the unlock offer; it records the refusal and cancels the dialog.
 */
final class OfferCancelListener implements DialogInterface.OnClickListener
{
    final BillingManager billingManager;
    private final AdEntry offer;

    OfferCancelListener(BillingManager wikiBilling, AdEntry offer)
    {
        this.billingManager = wikiBilling;
        this.offer = offer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        // The offer's label and id go to the tracker, so refusals can be told apart per offer.
        wikiApplication.tracker.trackEvent("App", "Unlocking Offer Dialog Cancel", offer.label, offer.id);
        dialog.cancel();
    }
}
