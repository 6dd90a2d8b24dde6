/*
 * Holds animation resource ids: fadeIn as a fixed literal value, shake as an alias of
 * R.anim.shake.
 */
package after.glow.editor;

public final class AnimIds {
    public static final int fadeIn = 2130968577;
    public static final int shake = R.anim.shake;
}
