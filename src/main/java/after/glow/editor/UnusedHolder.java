/*
 * Declares a final class with no fields, constructors or methods.
 */
package after.glow.editor;

public final class UnusedHolder {
}
