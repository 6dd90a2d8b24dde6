/*
 * Wires each screen to static state shared through wikiApplication. onCreate records the screen
 * size, builds this screen's AdManager and hands the Facebook manager to this activity, so it must
 * run before onResume or onDestroy use adManager. Each onResume sets the title, may load a banner,
 * logs a page view, registers this as the current activity and runs the ad steps. onStart and
 * onStop open and close an analytics session in pairs.
 */
package after.glow.editor.activity;

import after.glow.editor.DrawableResources;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.pocketchange.android.PocketChange;
import com.rgbVcXxa.uRnKKzxG70431.Airpush;

/**
 * Subclasses supply the ad slot, title and hooks. shouldShowAds gates every ad step in onResume,
 * while banner loading follows shouldRefreshData instead.
 */
public abstract class _wiki_BonfireActivity extends Activity {
	public after.glow.editor.ads.AdManager adManager;
	public abstract int getAdSlot();
	abstract String getScreenTitle();
	abstract View[] getViewsToRelease();
	abstract boolean shouldRefreshData();
	abstract boolean shouldShowAds();
	/**
	 * Latches true the first time the menu holds the settings item, because onPrepareOptionsMenu
	 * removes that item on every call and a later findItem could then miss it.
	 */
	private boolean menuItemFound = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = null;
		if(data != null) extras = data.getExtras();
		// Code 0 with RESULT_OK takes the "Entry" extra as the global query and calls onResume
		// directly so the screen picks it up; code 2 drops the cached data, reloads it and
		// restarts this activity; code 5 goes to the Facebook manager; any other code is ignored.
		switch(requestCode) {
			case 5:
				wikiApplication.facebookManager.onActivityResult(requestCode, resultCode, data);
				break;
			case 0:
				if(resultCode == Activity.RESULT_OK) {
					wikiApplication.setGlobalQuery(this, extras.getString("Entry"));
					onResume();
				}
				break;
			case 2:
				wikiApplication.cachedData = null;
				wikiApplication.reloadData(this, true);
				wikiApplication.restartActivity(this);
				break;
			default:
				break;
		}
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before a content view is set, so subclasses need to
		// call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		final Display screen = getWindowManager().getDefaultDisplay();
		wikiApplication.screenWidth = screen.getWidth();
		wikiApplication.screenHeight = screen.getHeight();
		adManager = new after.glow.editor.ads.AdManager(this);
		// The else binds to the inner if: with an app id, a missing manager is created and an
		// existing one is pointed at this activity; with no app id, neither happens.
		if(wikiApplication.facebookAppId != null) if(wikiApplication.facebookManager == null) wikiApplication.facebookManager = new after.glow.editor.facebook.FacebookManager(this);
		else wikiApplication.facebookManager.setActivity(this);
	}
	@Override
	protected Dialog onCreateDialog(int id) {return wikiApplication.createDialog(this);}
	@Override
	protected void onDestroy() {
		// Detach backgrounds and listeners so the views can be collected
		final View[] viewsToRelease = getViewsToRelease();
		if(viewsToRelease != null)
			for(View v : viewsToRelease) {
				if(v != null) {
					v.setBackgroundDrawable(null);
					v.setOnClickListener(null);
				}
			}
		adManager.releaseBanners();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	protected void onPause() {super.onPause();}
	@Override
	protected void onPostCreate(Bundle icicle) {
		super.onPostCreate(icicle);
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(!menuItemFound) menuItemFound = menu.findItem(ViewIds.settingsMenuItem) != null;
		menu.removeItem(ViewIds.settingsMenuItem);
		// The item is re-added last, at order menu.size() + 1, only while settings are enabled and
		// the latch is set, so enabling settings again restores an item removed earlier.
		if(wikiApplication.settingsMenuEnabled && menuItemFound) menu.add(Menu.NONE, ViewIds.settingsMenuItem, menu.size() + 1, StringIds.settingsTitle).setIcon(DrawableResources.drawableSettingsIcon);
		return true;
	}
	@Override
	protected void onRestart() {super.onRestart();}
	@Override
	protected void onResume() {
		super.onResume();
		if(getScreenTitle() != null) setTitle(getScreenTitle());
		if(shouldRefreshData()) adManager.loadBanner(this, null);
		wikiApplication.tracker.trackPageView(getLocalClassName());
		((wikiApplication)getApplication()).setCurrentActivity(this);
		// The spinner is hidden only when no network request is pending; otherwise it keeps its
		// current state.
		if(after.glow.editor.network.NetworkRequest.pendingRequests.size() == 0) this.setProgressBarIndeterminateVisibility(false);

		if(shouldShowAds()) after.glow.editor.ads.AdManager.prepareAds(this);

		if(shouldShowAds()) after.glow.editor.ads.AdManager.showAds(this);

		// Airpush is started only once
		if(shouldShowAds() && !wikiApplication.airpushStarted && wikiApplication.airpushEnabled && (wikiApplication.sdkVersion > 3) && wikiApplication.pushNotificationsAllowed) {
			// The shared airpushStarted flag, set at the end, stops this block from running again
			// on any screen.
			wikiApplication.airpush = new Airpush(wikiApplication.appContext);
			wikiApplication.airpush.startPushNotification(false);
			wikiApplication.airpush.startIconAd();
			wikiApplication.airpushStarted = true;
		}
		if(shouldShowAds()) after.glow.editor.ads.AdManager.refreshAds();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.enableAppCircle();
		FlurryAgent.onStartSession(this, wikiApplication.flurryApiKey);
		FlurryAgent.setUseHttps(true);

		if(wikiApplication.pocketChangeEnabled) PocketChange.initialize(this, "YOUR_POCKETCHANGE_APP_ID");
	}
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {super.onWindowFocusChanged(hasFocus);}
}
