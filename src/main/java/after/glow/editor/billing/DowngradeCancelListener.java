/*
 * Cancels the downgrade confirmation dialog when its negative button is pressed, leaving billing
 * state and the upgrade untouched.
 */
package after.glow.editor.billing;

import android.content.DialogInterface;

final class DowngradeCancelListener implements DialogInterface.OnClickListener
{
    final BillingManager billingManager;

    DowngradeCancelListener(BillingManager wikiBilling) { this.billingManager = wikiBilling; }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
