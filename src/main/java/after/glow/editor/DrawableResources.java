/*
 * Holds drawable resource ids as static int fields for other classes to read, such as the two
 * activity bases, which take drawableSettingsIcon for their settings menu item. The static
 * initializer sets each field once, when the class first initializes. Fields named by a hex suffix
 * get literal values equal to 2130837504 plus that suffix, while the readable names copy their
 * values from the generated R.drawable. Because the fields are assigned in a static block rather
 * than where they are declared, they are not compile-time constants, so none of them can be a
 * switch case label.
 */
package after.glow.editor;

// Drawable resource ids
public final class DrawableResources {

	/**
	 * Each hex suffix is the field's value in hexadecimal, so drawable_7f020000 holds 2130837504
	 * and drawable_7f02003a holds 2130837504 + 58 = 2130837562; suffixes such as 0x03 and 0x05
	 * have no field.
	 */
	public final static int drawable_7f020000;
	public final static int drawable_7f020001;
	public final static int drawable_7f020002;
	public final static int drawable_7f020004;
	public final static int drawable_7f020006;
	public final static int drawable_7f02000d;
	public final static int drawable_7f02000e;
	public final static int drawable_7f02000f;
	public final static int drawable_7f020011;
	public final static int drawable_7f020012;
	public final static int drawable_7f020018;
	public final static int drawable_7f020019;
	public final static int drawable_7f02001a;
	public final static int drawable_7f02003a;
	public final static int drawable_7f02003b;
	public final static int drawable_7f02003c;
	public final static int drawable_7f02003d;
	public final static int drawable_7f02003e;
	public final static int drawable_7f02003f;
	/**
	 * This is the one named numbered entry, at suffix 0x40: 2130837504 + 64 = 2130837568. Both activity
	 * bases use it as the icon of the settings menu item.
	 */
	public final static int drawableSettingsIcon;
	public final static int drawable_7f02004a;
	public final static int drawable_7f02004b;
	public final static int drawable_7f02004c;
	public final static int drawable_7f02005f;
	public final static int drawable_7f02007a;
	public final static int drawable_7f02007b;
	public final static int drawable_7f02007d;
	public final static int drawable_7f02007e;
	public final static int drawable_7f02007f;
	public final static int drawable_7f020080;
	public final static int drawable_7f020081;
	public final static int drawable_7f020086;
	public final static int drawable_7f02008a;
	public final static int drawable_7f02008b;
	public final static int drawable_7f02008c;
	public final static int drawable_7f02008d;
	public final static int drawable_7f02008e;
	public final static int drawable_7f02008f;
	public final static int drawable_7f0200a4;
	public final static int drawable_7f0200a8;
	public final static int drawable_7f0200ac;
	public final static int drawable_7f0200ae;
	/**
	 * From here on the names are readable and their values come from R.drawable, so they follow
	 * whatever ids the resource build assigns rather than fixed numbers.
	 */
	public final static int notificationIcon;
	public final static int drawableFavorite;
	public final static int drawableTitleBar;
	public final static int drawableBackButton;
	public final static int drawableLogo;
	public final static int drawableMail;
	public final static int drawableLocked;
	public final static int drawablePlaceholder;
	public final static int imageFailed;
	public final static int imageLoading;
	public final static int noImage;
	public final static int drawableGlowBackground;
	public final static int drawableDownload;

	static {
		// Each literal must stay equal to its field's suffix read as hex, for example 0x7f0200ae =
		// 2130837678; changing a value without renaming its field breaks that match.
		drawable_7f020000 = 2130837504;
		drawable_7f020001 = 2130837505;
		drawable_7f020002 = 2130837506;
		drawable_7f020004 = 2130837508;
		drawable_7f020006 = 2130837510;
		drawable_7f02000d = 2130837517;
		drawable_7f02000e = 2130837518;
		drawable_7f02000f = 2130837519;
		drawable_7f020011 = 2130837521;
		drawable_7f020012 = 2130837522;
		drawable_7f020018 = 2130837528;
		drawable_7f020019 = 2130837529;
		drawable_7f02001a = 2130837530;
		drawable_7f02003a = 2130837562;
		drawable_7f02003b = 2130837563;
		drawable_7f02003c = 2130837564;
		drawable_7f02003d = 2130837565;
		drawable_7f02003e = 2130837566;
		drawable_7f02003f = 2130837567;
		drawableSettingsIcon = 2130837568;
		drawable_7f02004a = 2130837578;
		drawable_7f02004b = 2130837579;
		drawable_7f02004c = 2130837580;
		drawable_7f02005f = 2130837599;
		drawable_7f02007a = 2130837626;
		drawable_7f02007b = 2130837627;
		drawable_7f02007d = 2130837629;
		drawable_7f02007e = 2130837630;
		drawable_7f02007f = 2130837631;
		drawable_7f020080 = 2130837632;
		drawable_7f020081 = 2130837633;
		drawable_7f020086 = 2130837638;
		drawable_7f02008a = 2130837642;
		drawable_7f02008b = 2130837643;
		drawable_7f02008c = 2130837644;
		drawable_7f02008d = 2130837645;
		drawable_7f02008e = 2130837646;
		drawable_7f02008f = 2130837647;
		drawable_7f0200a4 = 2130837668;
		drawable_7f0200a8 = 2130837672;
		drawable_7f0200ac = 2130837676;
		drawable_7f0200ae = 2130837678;
		// Each name used here must exist in R.drawable, or the build fails.
		notificationIcon = R.drawable.notification_icon;
		drawableFavorite = R.drawable.favorite;
		drawableTitleBar = R.drawable.title_bar;
		drawableBackButton = R.drawable.back_button;
		drawableLogo = R.drawable.logo;
		drawableMail = R.drawable.mail;
		drawableLocked = R.drawable.locked;
		drawablePlaceholder = R.drawable.placeholder;
		imageFailed = R.drawable.image_failed;
		imageLoading = R.drawable.image_loading;
		noImage = R.drawable.no_image;
		drawableGlowBackground = R.drawable.glow_background;
		drawableDownload = R.drawable.download;
	}
}
