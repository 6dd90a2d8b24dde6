package after.glow.editor.ads;

import after.glow.editor.ViewIds;
import after.glow.editor.wikiApplication;
import after.glow.editor.activity._wiki_BonfireActivity;
import after.glow.editor.activity._wiki_BonfireListActivity;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Places the banner of each screen's ad slot and shows interstitials. The slot constants are the
 * values the screens return from getAdSlot; 0 means the screen has no banner.
 */
public final class AdManager {
	public static final int ABOUT = 1;
	public static final int ARTICLE = 2;
	public static final int IMAGES = 3;
	public static final int HISTORY = 4;
	public static final int NEAR_ME = 5;
	public static final int CHAT = 6;
	public static final int LIVE_FEED = 7;
	public static final int NEWS = 8;
	public static final int POPULAR = 9;

	/**
	 * Percentage (0-99) of qualifying focus gains that show an interstitial.
	 */
	public static int focusAdChance = 25;

	private final WeakReference<Activity> activityRef;
	private final Vector<AdWhirlLayout> banners = new Vector<AdWhirlLayout>();

	public AdManager(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * The screen is whichever argument is non-null. A banner is added to its ad container only
	 * when the screen has a slot, the user is not premium, and the container holds no banner yet.
	 */
	public final void loadBanner(Activity activity, ListActivity listActivity) {
		Activity screen = (activity != null) ? activity : listActivity;
		int slot = 0;
		if (activity instanceof _wiki_BonfireActivity) {
			slot = ((_wiki_BonfireActivity) activity).getAdSlot();
		} else if (listActivity instanceof _wiki_BonfireListActivity) {
			slot = ((_wiki_BonfireListActivity) listActivity).getAdSlot();
		}
		if (slot == 0 || wikiApplication.isPremium()) {
			return;
		}

		View view = screen.findViewById(ViewIds.adContainer);
		if (!(view instanceof ViewGroup)) {
			return;
		}
		ViewGroup container = (ViewGroup) view;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof AdWhirlLayout) {
				return;
			}
		}

		AdWhirlLayout layout = new AdWhirlLayout(screen, "YOUR_ADWHIRL_KEY");
		layout.setAdWhirlInterface(new AdWhirlCallback(layout, screen, wikiApplication.appContext));
		int minHeight = (int) (50 * screen.getResources().getDisplayMetrics().density);
		container.setOnHierarchyChangeListener(new ImageScaleListener(this, minHeight, wikiApplication.screenWidth));
		container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		banners.add(layout);
	}

	public final void releaseBanners() {
		for (AdWhirlLayout layout : banners) {
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null) {
				parent.setOnHierarchyChangeListener(null);
				parent.removeView(layout);
			}
		}
		banners.clear();
	}

	/**
	 * Full-screen ad, shown through ChartBoost once it has been set up.
	 */
	public final void showInterstitial(boolean immediate) {
		if (wikiApplication.chartBoost != null) {
			wikiApplication.chartBoost.showInterstitial("Default");
		}
	}

	public static void prepareAds(Activity activity) {
	}

	public static void showAds(Activity activity) {
	}

	public static void refreshAds() {
	}
}
