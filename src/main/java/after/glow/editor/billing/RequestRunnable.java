/*
 * Stores the request id in BillingConstants, then, if the dispatcher's listener is a
 * PurchaseObserver, posts a BillingTask with the state, product id and signature to that
 * observer's handler. With any other listener, only the id is stored.
 */
package after.glow.editor.billing;

/**
 * Records the request id and hands the purchase state to the observer's handler.
 */
final class RequestRunnable implements Runnable {
    private final PurchaseState state;
    private final String productId;
    private final long requestId;
    private final String signature;

    RequestRunnable(PurchaseState state, String productId, long requestId, String signature) {
        this.state = state;
        this.productId = productId;
        this.requestId = requestId;
        this.signature = signature;
    }

    @Override
    public final void run() {
        BillingConstants.requestId = requestId;
        BillingListener listener = BillingDispatcher.listener;
        if (listener instanceof PurchaseObserver) {
            ((PurchaseObserver) listener).handler.post(new BillingTask(listener, state, productId, 0L, signature));
        }
    }
}
