/*
 * Billing result codes, ordered so an integer code maps to a constant by its position.
 */
package after.glow.editor.billing;

public enum BillingResponse {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	public static BillingResponse fromValue(final int value) {
		final BillingResponse[] values = BillingResponse.values();
		// Codes outside the range fall back to RESULT_ERROR; for example 2 gives
		// RESULT_SERVICE_UNAVAILABLE, while 7 or -1 gives RESULT_ERROR.
		return value >= 0 && value < values.length ? values[value] : RESULT_ERROR;
	}
}
