/*
 * Holds one shared, mutable static request identifier that starts at -1.
 */
package after.glow.editor.billing;

public final class BillingConstants {

	public static long requestId = -1L;
}
