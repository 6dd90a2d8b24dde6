/*
 * Dialog click handler that starts a direct-bill network request for whichever button is pressed,
 * since which is never read. It builds a query from the carrier phone number and the application's
 * price in cents, sends it to the application's server URL with the manager as the first argument,
 * and keeps the returned request in the manager's offerRequest field.
 */
package after.glow.editor.billing;

import after.glow.editor.network.NetworkRequest;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.DialogInterface;

final class PurchaseClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    final BillingManager manager;

    PurchaseClickListener(BillingManager manager1, Activity activity1) {
        manager = manager1;
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BillingManager billingmanager = manager;
        Activity activity1 = activity;
        String baseUrl = wikiApplication.serverUrl;
        StringBuilder stringbuilder = new StringBuilder("Command=ATTDirectBill&a=");
        // With a priceCents of 299, the query ends in &buyType=MRC&price=299, after the fixed
        // Command value and the a= phone number.
        stringbuilder.append(BillingManager.getCarrierPhoneNumber()).append("&").append("buyType").append("=MRC").append("&")
                .append("price").append("=").append(wikiApplication.priceCents);
        billingmanager.offerRequest = NetworkRequest.execute(billingmanager,
                activity1, baseUrl, stringbuilder.toString(), true, false, 45000, 0L);
    }
}
