/*
 * Does the same lifecycle wiring as the plain base, around a shared list layout. onCreate sets the
 * list layout, finds the status text, action button and empty view, hides the button and sends its
 * clicks to this activity, then takes hardCodedData from saved state or the launch intent. Unlike
 * the plain base, onResume always loads a banner and runs every ad step. Subclasses report a
 * finished load through showLoadResult.
 */
package after.glow.editor.activity;

import after.glow.editor.DrawableResources;
import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.wikiApplication;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pocketchange.android.PocketChange;
import com.rgbVcXxa.uRnKKzxG70431.Airpush;

public abstract class _wiki_BonfireListActivity extends ListActivity implements View.OnClickListener {
	public after.glow.editor.ads.AdManager adManager;
	/**
	 * Stays null unless the saved state or the launch extras carry a "hardCodedData" string.
	 */
	public String hardCodedData = null;
	public abstract int getAdSlot();
	abstract String getTitleText();
	private RelativeLayout listContainer;
	protected TextView statusText;
	private Button actionButton;
	protected TextView emptyView;
	protected ListView listView;
	/**
	 * onSaveInstanceState stores this under "TriedFetching", but onCreate here does not read it
	 * back, so after recreation it starts false.
	 */
	protected boolean triedFetching = false;
	protected boolean fetchInProgress = false;
	private boolean menuItemFound = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null) data.getExtras();
		switch(requestCode) {
			case 5:
				wikiApplication.facebookManager.onActivityResult(requestCode, resultCode, data);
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
	/**
	 * The action button's clicks arrive here and do nothing unless a subclass overrides this.
	 */
	@Override
	public void onClick(View v) {}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		adManager = new after.glow.editor.ads.AdManager(this);
		if(wikiApplication.facebookAppId != null) if(wikiApplication.facebookManager == null) wikiApplication.facebookManager = new after.glow.editor.facebook.FacebookManager(this);
		else wikiApplication.facebookManager.setActivity(this);
		setContentView(LayoutIds.listLayout);
		listContainer = (RelativeLayout) findViewById(ViewIds.listContainer);
		statusText = (TextView)findViewById(ViewIds.statusText);
		actionButton = (Button)findViewById(ViewIds.actionButton);
		listView = getListView();
		emptyView = (TextView) findViewById(ViewIds.emptyText);
		actionButton.setOnClickListener(this);
		// INVISIBLE keeps the button's space in the layout.
		actionButton.setVisibility(View.INVISIBLE);
		listView.setItemsCanFocus(true);
		// The list shows emptyView in place of its rows whenever the adapter has no items.
		listView.setEmptyView(emptyView);
		listView.setVerticalScrollBarEnabled(true);
		// setScrollbarFadingEnabled exists from API level 5, so older devices skip the call.
		if(wikiApplication.sdkVersion >= 5) listView.setScrollbarFadingEnabled(false);
		// Saved state wins over the launching intent's extras
		final Bundle extras = icicle != null ? icicle : getIntent().getExtras();
		// The key matches the one written in onSaveInstanceState, so the value survives
		// recreation; it stays null when the bundle lacks it.
		if(extras != null) hardCodedData = extras.getString("hardCodedData");
		if(wikiApplication.forceGarbageCollection) Runtime.getRuntime().gc();
	}
	/** Shows how a load ended: the count in countFormat (XX replaced), or emptyMessage with the list's "Loading" cleared. */
	void showLoadResult(int count, int countFormat, int emptyMessage) {
		// A count of zero or below takes the else branch; with a count of 3, the "XX" in the
		// format string becomes LocaleInfo.numberFormat's text for 3.
		if(count > 0) statusText.setText(getString(countFormat).replace("XX", LocaleInfo.numberFormat.format(count)));
		else {
			statusText.setText(emptyMessage);
			emptyView.setText("");
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {return wikiApplication.createDialog(this);}
	@Override
	protected void onDestroy() {
		// Only the action button is detached here; the list views keep their listeners.
		actionButton.setBackgroundDrawable(null);
		actionButton.setOnClickListener(null);
		adManager.releaseBanners();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(final Intent intent) {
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
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Same latch as the plain base: the item is found once, then removed and re-added last
		// only while settings are enabled.
		if(!menuItemFound) menuItemFound = menu.findItem(ViewIds.settingsMenuItem) != null;
		menu.removeItem(ViewIds.settingsMenuItem);
		if(wikiApplication.settingsMenuEnabled && menuItemFound) menu.add(Menu.NONE, ViewIds.settingsMenuItem, menu.size() + 1, StringIds.settingsTitle).setIcon(DrawableResources.drawableSettingsIcon);
		return true;
	}
	@Override
	protected void onRestart() {super.onRestart();}
	@Override
	protected void onResume() {
		super.onResume();
		if(getTitleText() != null) setTitle(getTitleText());
		// This base passes itself as the second argument and loads on every resume, while the
		// plain base passes itself first and loads only when shouldRefreshData is true.
		adManager.loadBanner(null, this);
		
		wikiApplication.tracker.trackPageView(getLocalClassName());
		
		((wikiApplication)getApplication()).setCurrentActivity(this);
		if(after.glow.editor.network.NetworkRequest.pendingRequests.size() == 0) this.setProgressBarIndeterminateVisibility(false);
		after.glow.editor.ads.AdManager.prepareAds(this);
		after.glow.editor.ads.AdManager.showAds(this);
		// Airpush is started only once
		if(!wikiApplication.airpushStarted && wikiApplication.airpushEnabled && (wikiApplication.sdkVersion > 3) && wikiApplication.pushNotificationsAllowed) {
			// The shared airpushStarted flag, set at the end, stops this from running again on any
			// screen; unlike the plain base, no per-screen ad check applies.
			wikiApplication.airpush = new Airpush(wikiApplication.appContext);
			wikiApplication.airpush.startPushNotification(false);
			wikiApplication.airpush.startIconAd();
			wikiApplication.airpushStarted = true;
		}
		after.glow.editor.ads.AdManager.refreshAds();
	}
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("TriedFetching", triedFetching);
		outState.putString("hardCodedData", hardCodedData);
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
