/*
 * Routes billing events to one static listener, and each notify method forwards an event only
 * while a listener is set, otherwise dropping it. runRequest hands the request data to a
 * RequestRunnable on a new thread, so that work never runs on the caller's thread.
 */
package after.glow.editor.billing;

import android.app.PendingIntent;
import android.content.Intent;

public class BillingDispatcher {
    static BillingListener listener;

    public static void notifyPurchaseResult(BillingResponse response) {
        if (BillingDispatcher.listener != null) {
            BillingDispatcher.listener.onPurchaseResult(response);
        }
    }

    public static void notifyBillingResponse(BillingResponse response) {
        if (BillingDispatcher.listener != null) {
            BillingDispatcher.listener.onBillingResponse(response);
        }
    }

    public static void runRequest(PurchaseState state, String productId, long requestId, String purchaseSignature) {
        // A fresh thread is started on every call, so concurrent requests each run on their own
        // thread.
        Thread thread = new Thread(new RequestRunnable(state, productId, requestId, purchaseSignature));
        thread.start();
    }

    /**
     * Passing null silences all later notifications, because each notify method skips a null
     * listener.
     */
    public static synchronized void setListener(BillingListener listener) {
        BillingDispatcher.listener = listener;
    }

    public static void notifyIntent(PendingIntent comparePendingIntent, Intent intent) {
        if (BillingDispatcher.listener != null) {
            BillingDispatcher.listener.onIntent(comparePendingIntent, intent);
        }
    }

    public static void notifySupported(boolean supported) {
        if (BillingDispatcher.listener != null) {
            BillingDispatcher.listener.onSupportChecked(supported);
        }
    }
}
