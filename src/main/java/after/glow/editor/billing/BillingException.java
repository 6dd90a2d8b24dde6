/*
 * Checked exception for billing failures, created with or without a message.
 */
package after.glow.editor.billing;

public final class BillingException extends Exception {
	public BillingException() {
		super();
	}

	public BillingException(final String message) {
		super(message);
	}
}
