/*
 * Lists three purchase outcomes and maps a numeric index to one of them.
 */
package after.glow.editor.billing;

public enum PurchaseState
{
    PURCHASED, CANCELED, REFUNDED;
    
    /**
     * Example: fromIndex(0) gives PURCHASED, while fromIndex(3) or fromIndex(-1) gives CANCELED.
     */
    public static PurchaseState fromIndex(int ordinal)
    {
        PurchaseState result = PurchaseState.CANCELED;
        PurchaseState[] values = PurchaseState.values();
        if (ordinal >= 0 && ordinal < values.length)
        {
            result = values[ordinal];
        }
        return result;
    }
}
