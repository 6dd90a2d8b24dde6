/*
 * Declares the five callbacks a billing event receiver must implement; each kind of event arrives
 * through its own method.
 */
package after.glow.editor.billing;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Receives the billing events that BillingDispatcher forwards.
 */
public interface BillingListener {
    void onPurchaseResult(BillingResponse response);

    void onBillingResponse(BillingResponse response);

    void onIntent(PendingIntent pendingIntent, Intent intent);

    void onSupportChecked(boolean supported);

    void onPurchaseState(PurchaseState state);
}
