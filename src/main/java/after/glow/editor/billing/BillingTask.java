/*
 * Runnable that hands one stored purchase state to its listener when run.
 */
package after.glow.editor.billing;

final class BillingTask implements Runnable {
	final BillingListener listener;
	private final int count;
	private final long delay;
	private final String payload;
	private final PurchaseState state;
	private final String productId;

	BillingTask(final BillingListener listener, final PurchaseState state,
	            final String productId, final long delay, final String payload) {
		this.listener = listener;
		this.state = state;
		this.productId = productId;
		this.count = 1;
		this.delay = delay;
		this.payload = payload;
	}

	@Override
	public final void run() {
		// The callback happens on whichever thread executes this task.
		listener.onPurchaseState(state);
	}
}
