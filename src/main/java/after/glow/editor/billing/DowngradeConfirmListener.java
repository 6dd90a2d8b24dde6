package after.glow.editor.billing;

import after.glow.editor.network.NetworkRequest;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Positive button of the downgrade dialog; it asks the server to end the subscription. The reply
 * arrives in BillingManager.onComplete.
 */
final class DowngradeConfirmListener implements DialogInterface.OnClickListener
{
    final BillingManager billingManager;
    private final Activity activity;

    DowngradeConfirmListener(BillingManager wikiBilling, Activity activity)
    {
        this.billingManager = wikiBilling;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        billingManager.offerRequest = NetworkRequest.execute(billingManager, activity, wikiApplication.serverUrl,
                "Command=ATTDirectBill&a=" + BillingManager.getCarrierPhoneNumber() + "&buyType=CANCEL", true, false, 45000, 0L);
    }
}
