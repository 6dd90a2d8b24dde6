// Stand-in for the phone store's in-app billing service (after.glow.editor.billing.BillingService):
// billing is unsupported here, so nothing is purchased and nothing is restored. It never reports a
// purchase.
package after.glow.editor.billing;

import android.app.Activity;

public class BillingService {
	private Activity activity;

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public boolean checkBillingSupported() {
		BillingDispatcher.notifySupported(false);
		return false;
	}

	public boolean requestPurchase(String productId) {
		BillingDispatcher.notifyPurchaseResult(BillingResponse.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	public boolean restoreTransactions() {
		BillingDispatcher.notifyBillingResponse(BillingResponse.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	public boolean requestInitialRestore() {
		return restoreTransactions();
	}
}
