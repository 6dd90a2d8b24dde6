/*
 * Cancels the price dialog when its negative button is pressed, without starting a purchase or
 * changing flowShown.
 */
package after.glow.editor.billing;

import android.content.DialogInterface;

final class PurchaseCancelListener implements DialogInterface.OnClickListener
{
    final BillingManager billingManager;

    PurchaseCancelListener(BillingManager wikiBilling) { this.billingManager = wikiBilling; }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
