package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.ads.AdEntry;
import after.glow.editor.ads.AdManager;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The launcher. At start it asks the server for the account state and the unlock offers. Each
 * button opens one screen; a notification's "RealTitle" extra opens that article once.
 */
public class wiki_MainMenu extends _wiki_BonfireActivity implements View.OnClickListener, HttpRequestListener
{
	Button searchButton;
	Button randomButton;
	Button historyButton;
	Button popularButton;
	Button liveFeedButton;
	Button nearMeButton;
	Button aboutButton;
	boolean realTitleHandled = false;

	@Override
	public final int getAdSlot()
	{
		return AdManager.ABOUT;
	}

	@Override
	final String getScreenTitle()
	{
		return getString(StringIds.app_name);
	}

	@Override
	final View[] getViewsToRelease()
	{
		View[] views = {
			searchButton,
			randomButton,
			historyButton,
			popularButton,
			liveFeedButton,
			nearMeButton,
			aboutButton
		};
		return views;
	}

	@Override
	final boolean shouldRefreshData()
	{
		return true;
	}

	@Override
	final boolean shouldShowAds()
	{
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The base has already made the entered text the global query; the article tabs show it.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			startActivity(new Intent(this, wiki_ArticleTabs.class));
		}
	}

	public void onClick(View v)
	{
		if (v == searchButton) {
			wikiApplication.startSearch(this, wikiApplication.searchType, null);
		}
		else if (v == randomButton) {
			// The random label is the query that makes the article tab ask for a random page.
			wikiApplication.setGlobalQuery(this, getString(StringIds.random_article));
			startActivity(new Intent(this, wiki_ArticleTabs.class));
		}
		else if (v == historyButton) {
			startActivity(new Intent(this, wiki_History.class));
		}
		else if (v == popularButton) {
			startActivity(new Intent(this, wiki_Popular.class));
		}
		else if (v == liveFeedButton) {
			startActivity(new Intent(this, wiki_LiveFeed.class));
		}
		else if (v == nearMeButton) {
			startActivity(new Intent(this, wiki_NearMe.class));
		}
		else if (v == aboutButton) {
			startActivity(new Intent(this, wiki_About.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.mainMenuLayout);
		searchButton = (Button)findViewById(ViewIds.mainSearch);
		randomButton = (Button)findViewById(ViewIds.mainRandom);
		historyButton = (Button)findViewById(ViewIds.mainHistory);
		popularButton = (Button)findViewById(ViewIds.mainPopular);
		liveFeedButton = (Button)findViewById(ViewIds.mainLiveFeed);
		nearMeButton = (Button)findViewById(ViewIds.mainNearMe);
		aboutButton = (Button)findViewById(ViewIds.mainAbout);
		for (View v : getViewsToRelease()) {
			v.setOnClickListener(this);
		}
		C2DMessaging.register(this, "sender@push.example");
		NetworkRequest.execute(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetAppState", true, false, 20000, 0L);
	}

	/**
	 * Reply layout: byte 9, the server message as wikiApplication.handleServerMessage reads it
	 * (the account state; an empty message shows nothing), then an int count and that many
	 * offers, each: int id, int type (6: unlock offer), UTF label, message, positive label and
	 * negative label. Any other reply leaves the state and the offers as they are.
	 */
	public void onComplete(NetworkRequest request)
	{
		DataInputStream input = request.getStream();
		try {
			if (request.getStatus() != 4 || input == null || input.readByte() != 9) {
				return;
			}
			((wikiApplication)getApplication()).handleServerMessage(input);
			wikiApplication.adEntries.clear();
			for (int count = input.readInt(); count > 0; count--) {
				AdEntry offer = new AdEntry();
				offer.id = input.readInt();
				offer.type = input.readInt();
				offer.label = input.readUTF();
				offer.message = input.readUTF();
				offer.positiveLabel = input.readUTF();
				offer.negativeLabel = input.readUTF();
				wikiApplication.adEntries.add(offer);
			}
		}
		catch (IOException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	public void onProgress(NetworkRequest request, int percent)
	{
	}

	public void onText(String text)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(IdResources.mainMenu, menu);
		// Refresh is for the list screens; the launcher has nothing to refresh.
		menu.removeItem(ViewIds.menuRefresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		wikiApplication.handleMenuItem(this, item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Bundle extras = getIntent().getExtras();
		// The extras come from a notification the user opened. They are handled once, so coming
		// back to the menu neither tracks nor opens the article again.
		if (realTitleHandled || extras == null) {
			return;
		}
		realTitleHandled = true;
		String label = extras.getString("GA_event_label");
		if (label != null) {
			wikiApplication.tracker.trackEvent("C2DMReceiver", "Notification opened", label, wikiApplication.eventValue);
		}
		String realTitle = extras.getString("RealTitle");
		if (realTitle != null) {
			wikiApplication.setGlobalQuery(this, realTitle);
			startActivity(new Intent(this, wiki_ArticleTabs.class));
		}
	}
}
