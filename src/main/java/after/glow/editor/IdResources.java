package after.glow.editor;

/**
 * This follows the same scheme as the drawables: 0x7f0b0000 = 2131427328, rising by one per field
 * up to 2131427333. The readable menu ids take their value from R.
 */
public final class IdResources {
	public static final int id_7f0b0000;
	public static final int id_7f0b0001;
	public static final int id_7f0b0002;
	public static final int id_7f0b0003;
	public static final int id_7f0b0004;
	public static final int id_7f0b0005;
	public static final int ARTICLE_MENU;
	public static final int chatMenu;
	public static final int nearMeMenu;
	public static final int historyMenu;
	public static final int imagesMenu;
	public static final int liveFeed;
	public static final int mainMenu;

	static {
		id_7f0b0000 = 2131427328;
		id_7f0b0001 = 2131427329;
		id_7f0b0002 = 2131427330;
		id_7f0b0003 = 2131427331;
		id_7f0b0004 = 2131427332;
		id_7f0b0005 = 2131427333;
		ARTICLE_MENU = R.menu.article_menu;
		chatMenu = R.menu.chat_menu;
		nearMeMenu = R.menu.near_me_menu;
		historyMenu = R.menu.history_menu;
		imagesMenu = R.menu.images_menu;
		liveFeed = R.menu.live_feed_menu;
		mainMenu = R.menu.main_menu;
	}
}
