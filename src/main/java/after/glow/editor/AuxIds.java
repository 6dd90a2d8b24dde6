/*
 * Holds two id constants as fixed literal int values, not tied to R.
 */
package after.glow.editor;

public final class AuxIds {
    public static final int id_7f09000e = 2131296270;
    public static final int id_7f090004 = 2131296260;
}
