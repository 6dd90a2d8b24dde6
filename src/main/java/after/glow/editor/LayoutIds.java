/*
 * Holds layout resource ids as int constants in two groups: literal values and aliases of
 * generated R.layout fields. The literal group keeps its values whatever R generates. Each alias
 * tracks the R.layout entry of its layout file and fails to compile if that layout is removed.
 */
package after.glow.editor;

public final class LayoutIds {
    /**
     * Literal constants are inlined into classes that read them, so changing one here needs those
     * callers recompiled too.
     */
    public static final int layout_7f030006 = 2130903046;
    public static final int layout_7f030017 = 2130903063;
    public static final int layout_7f030003 = 2130903043;
    public static final int layout_7f030011 = 2130903057;
    public static final int layout_7f03000c = 2130903052;
    public static final int layout_7f030004 = 2130903044;
    public static final int layout_7f030014 = 2130903060;
    public static final int layout_7f03000a = 2130903050;
    public static final int layout_7f030012 = 2130903058;
    public static final int layout_7f030007 = 2130903047;
    public static final int layout_7f030019 = 2130903065;
    public static final int layout_7f030009 = 2130903049;
    public static final int layout_7f03000b = 2130903051;
    public static final int layout_7f03000d = 2130903053;
    public static final int layout_7f030016 = 2130903062;
    public static final int layout_7f030000 = 2130903040;
    public static final int layout_7f030005 = 2130903045;
    public static final int layout_7f030015 = 2130903061;
    public static final int layout_7f030013 = 2130903059;
    public static final int layout_7f030008 = 2130903048;
    public static final int layout_7f03001a = 2130903066;
    /**
     * The aliases mix upper-case, camel-case and snake-case Java names; the case of a name has no
     * effect in the code.
     */
    public static final int ABOUT = R.layout.about;
    public static final int ARTICLE_BODY = R.layout.article_body;
    public static final int TABS = R.layout.tabs;
    public static final int articleListItem = R.layout.article_list_item;
    public static final int articleMiniItem = R.layout.article_mini_item;
    public static final int chat = R.layout.chat;
    public static final int chatPreferencesLayout = R.layout.chat_preferences;
    public static final int chat_msg_row = R.layout.chat_msg_row;
    public static final int imagesLayout = R.layout.images;
    public static final int profilePopupLayout = R.layout.profile_popup;
    public static final int stringItem = R.layout.string_item;
    public static final int videoListRow = R.layout.video_list_row;
    public static final int wd_list_item = R.layout.wd_list_item;
    public static final int wikiWarning = R.layout.wiki_warning;
    /**
     * Renaming one of these layout files changes its R.layout name, and the alias that refers to
     * it must be renamed along with it.
     */
    public static final int autocompleteItemLayout = R.layout.autocomplete_item;
    public static final int listLayout = R.layout.list;
    public static final int popupAlertLayout = R.layout.popup_alert;
    public static final int simpleTextEntryLayout = R.layout.simple_text_entry;
    public static final int mainMenuLayout = R.layout.main_menu;
}
