/*
 * Holds attribute id arrays as literal ints. Being final fixes only each array reference; the
 * elements stay writable, and any write is seen by every reader.
 */
package after.glow.editor;

public final class StyleableAttrs {
    public static final int[] attrs_0101014c = new int[] {
        16842828
    };
    public static final int[] attrs_7f010000 = new int[] {
        2130771968, 2130771969, 2130771970
    };
    public static final int[] attrs_01010194 = new int[] {
        16842900
    };
    public static final int[] attrs_7f010003 = new int[] {
        2130771971, 2130771972, 2130771973, 2130771974, 2130771975
    };
}
