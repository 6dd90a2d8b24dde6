/*
 * Holds XML resource ids: two literal values and one alias of R.xml.chat_preferences.
 */
package after.glow.editor;

public final class XmlIds {
    public static final int xml_7f050001 = 2131034113;
    public static final int xml_7f050000 = 2131034112;
    public static final int chatPreferences = R.xml.chat_preferences;
}
