/*
 * Holds view ids as int constants: a block of literal values followed by aliases of generated R.id
 * fields. The literal names are not in sorted order, so search by name rather than by position.
 * Each alias resolves to whatever value the resource build assigns, so it follows the layouts even
 * when the numbering changes, while the literals stay fixed.
 */
package after.glow.editor;

public final class ViewIds {
    /**
     * Each literal is a compile-time constant, so classes that read it embed the number; editing a
     * value here has no effect on those callers until they are recompiled.
     */
    public static final int id_7f0c0064 = 2131492964;
    public static final int id_7f0c0061 = 2131492961;
    public static final int id_7f0c005c = 2131492956;
    public static final int id_7f0c0052 = 2131492946;
    public static final int id_7f0c0058 = 2131492952;
    public static final int id_7f0c0026 = 2131492902;
    public static final int id_7f0c0054 = 2131492948;
    public static final int id_7f0c0022 = 2131492898;
    public static final int id_7f0c0001 = 2131492865;
    public static final int id_7f0c0069 = 2131492969;
    public static final int id_7f0c002f = 2131492911;
    public static final int id_7f0c000d = 2131492877;
    public static final int id_7f0c0041 = 2131492929;
    public static final int id_7f0c0059 = 2131492953;
    public static final int id_7f0c000a = 2131492874;
    public static final int id_7f0c0029 = 2131492905;
    public static final int id_7f0c005b = 2131492955;
    public static final int id_7f0c006b = 2131492971;
    public static final int id_7f0c0053 = 2131492947;
    public static final int id_7f0c003f = 2131492927;
    public static final int id_7f0c002d = 2131492909;
    public static final int id_7f0c0032 = 2131492914;
    public static final int id_7f0c0065 = 2131492965;
    public static final int id_7f0c0040 = 2131492928;
    public static final int id_7f0c001f = 2131492895;
    public static final int id_7f0c0005 = 2131492869;
    public static final int id_7f0c0056 = 2131492950;
    public static final int id_7f0c0021 = 2131492897;
    public static final int id_7f0c002a = 2131492906;
    public static final int id_7f0c0066 = 2131492966;
    public static final int id_7f0c0010 = 2131492880;
    public static final int id_7f0c002e = 2131492910;
    public static final int id_7f0c005f = 2131492959;
    public static final int id_7f0c005e = 2131492958;
    /**
     * The literal names are all distinct, but nothing here checks that their values differ from
     * each other or from the R.id aliases below.
     */
    public static final int id_7f0c0013 = 2131492883;
    public static final int id_7f0c0015 = 2131492885;
    public static final int id_7f0c0007 = 2131492871;
    public static final int id_7f0c0014 = 2131492884;
    public static final int id_7f0c0043 = 2131492931;
    public static final int id_7f0c0034 = 2131492916;
    public static final int id_7f0c0028 = 2131492904;
    public static final int id_7f0c0044 = 2131492932;
    public static final int id_7f0c0033 = 2131492915;
    public static final int id_7f0c001c = 2131492892;
    public static final int id_7f0c0020 = 2131492896;
    public static final int id_7f0c0055 = 2131492949;
    public static final int id_7f0c006a = 2131492970;
    public static final int id_7f0c0063 = 2131492963;
    public static final int id_7f0c0062 = 2131492962;
    public static final int id_7f0c0000 = 2131492864;
    public static final int id_7f0c001b = 2131492891;
    public static final int id_7f0c003e = 2131492926;
    public static final int id_7f0c002c = 2131492908;
    public static final int id_7f0c0047 = 2131492935;
    public static final int id_7f0c0050 = 2131492944;
    public static final int id_7f0c0068 = 2131492968;
    public static final int id_7f0c0042 = 2131492930;
    public static final int id_7f0c0031 = 2131492913;
    public static final int id_7f0c0030 = 2131492912;
    public static final int id_7f0c0023 = 2131492899;
    public static final int id_7f0c0016 = 2131492886;
    public static final int id_7f0c006c = 2131492972;
    public static final int id_7f0c0006 = 2131492870;
    public static final int id_7f0c004f = 2131492943;
    public static final int id_7f0c0019 = 2131492889;
    public static final int id_7f0c001e = 2131492894;
    public static final int id_7f0c0067 = 2131492967;
    public static final int id_7f0c0057 = 2131492951;
    public static final int id_7f0c003b = 2131492923;
    public static final int id_7f0c0025 = 2131492901;
    public static final int id_7f0c0051 = 2131492945;
    public static final int id_7f0c003a = 2131492922;
    /**
     * Upper-case aliases start here; each is a plain copy of an R.id field, so the R class must
     * contain that id or this class does not compile.
     */
    public static final int ABOUT_TEXT = R.id.about_text;
    public static final int BACKGROUND_IMAGE = R.id.background_image;
    public static final int BADGE_IMAGE = R.id.badge_image;
    public static final int FOOTER_IMAGE = R.id.footer_image;
    public static final int FOOTNOTE_IMAGE = R.id.footnote_image;
    public static final int HEADER_IMAGE = R.id.header_image;
    public static final int SIDE_IMAGE = R.id.side_image;
    public static final int ROOT_LAYOUT = R.id.root_layout;
    public static final int SEARCH_BUTTON = R.id.search_button;
    public static final int TITLE_TEXT = R.id.title_text;
    public static final int WEB_VIEW = R.id.web_view;
    /**
     * From here down to the wiki_item entries, the aliases run in alphabetical order of their Java
     * names, mixing camel-case and snake-case; adding new ones in that order keeps them easy to
     * find.
     */
    public static final int actionButton = R.id.action_button;
    public static final int adContainer = R.id.ad_container;
    public static final int articleButton = R.id.article_button;
    public static final int articleDate = R.id.article_date;
    public static final int articleImage = R.id.article_image;
    public static final int articleRow = R.id.article_row;
    public static final int articleSubtitle = R.id.article_subtitle;
    public static final int articleTitle = R.id.article_title;
    public static final int cancelButton = R.id.cancel_button;
    public static final int captionText = R.id.caption_text;
    public static final int chatIcon = R.id.chat_icon;
    public static final int clearHistoryItem = R.id.clear_history_item;
    public static final int clearItem = R.id.clear_item;
    public static final int closeButton = R.id.close_button;
    public static final int detail = R.id.detail;
    public static final int downgradeMenuItem = R.id.downgrade_menu_item;
    public static final int emptyText = R.id.empty_text;
    public static final int entryField = R.id.entry_field;
    public static final int ignoreButton = R.id.ignore_button;
    public static final int imageView = R.id.image_view;
    public static final int limitLabel = R.id.limit_label;
    public static final int listContainer = R.id.list_container;
    public static final int menuPostcode = R.id.menu_postcode;
    public static final int menuPreferences = R.id.menu_preferences;
    public static final int menuRefresh = R.id.menu_refresh;
    public static final int messageInput = R.id.message_input;
    public static final int messageView = R.id.message_view;
    /**
     * The msg_ names copy their resource names exactly, so msg_title here is R.id.msg_title with
     * no conversion.
     */
    public static final int msg_detail = R.id.msg_detail;
    public static final int msg_icon = R.id.msg_icon;
    public static final int msg_subtitle = R.id.msg_subtitle;
    public static final int msg_title = R.id.msg_title;
    public static final int nameView = R.id.name_view;
    public static final int navigationBar = R.id.navigation_bar;
    public static final int okButton = R.id.ok_button;
    public static final int previewImage = R.id.preview_image;
    public static final int profileImage = R.id.profile_image;
    /**
     * The row entries convert snake-case resource names to camel-case, for example rowPlayCount
     * maps to R.id.row_play_count.
     */
    public static final int rowButton = R.id.row_button;
    public static final int rowContainer = R.id.row_container;
    public static final int rowDate = R.id.row_date;
    public static final int rowDuration = R.id.row_duration;
    public static final int rowImage = R.id.row_image;
    public static final int rowPlayCount = R.id.row_play_count;
    public static final int rowRating = R.id.row_rating;
    public static final int rowSubtitle = R.id.row_subtitle;
    public static final int rowTitle = R.id.row_title;
    public static final int saveButton = R.id.save_button;
    public static final int saveItem = R.id.save_item;
    public static final int sendButton = R.id.send_button;
    public static final int settingsMenuItem = R.id.settings_menu_item;
    public static final int statusLabel = R.id.status_label;
    public static final int statusText = R.id.status_text;
    public static final int subtitle = R.id.subtitle;
    public static final int thumbnailGallery = R.id.thumbnail_gallery;
    public static final int title = R.id.title;
    public static final int upgradeBanner = R.id.upgrade_banner;
    public static final int warningText = R.id.warning_text;
    /**
     * Snake-case Java names such as wiki_item_detail keep the resource name unchanged, while
     * camel-case ones convert it, as articleTitle does for article_title.
     */
    public static final int wiki_item_detail = R.id.wiki_item_detail;
    public static final int wiki_item_explanation = R.id.wiki_item_explanation;
    public static final int wiki_item_icon = R.id.wiki_item_icon;
    public static final int wiki_item_title = R.id.wiki_item_title;
    /**
     * The main entries are appended after the sorted run and are not sorted themselves; all seven
     * map to R.id names that begin with main_.
     */
    public static final int mainSearch = R.id.main_search;
    public static final int mainRandom = R.id.main_random;
    public static final int mainHistory = R.id.main_history;
    public static final int mainPopular = R.id.main_popular;
    public static final int mainLiveFeed = R.id.main_live_feed;
    public static final int mainNearMe = R.id.main_near_me;
    public static final int mainAbout = R.id.main_about;
}
