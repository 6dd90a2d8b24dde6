package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.ads.AdManager;
import after.glow.editor.billing.BillingManager;
import after.glow.editor.model.SearchRecord;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.onbojarn.TwitterListAdapter;
import after.glow.editor.wikiApplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Lists the tweets found for the current article. The list is redrawn every second so the
 * "posted ... ago" times stay current; the locked footer leads to the upgrade flow.
 */
public class wiki_TwitterTweets
	extends _wiki_BonfireListActivity
	implements HttpRequestListener, android.view.View.OnClickListener
{
	TwitterListAdapter adapter;
	NetworkRequest tweetsLoader;
	boolean destroyed = false;
	int tickCount = 0;
	public String searchQuery = null;

	@Override
	final String getTitleText()
	{
		if (wikiApplication.offlineMode) {
			return getString(StringIds.TITLE_TWITTER);
		}
		return wikiApplication.getGlobalQuery();
	}

	@Override
	public final int getAdSlot()
	{
		return AdManager.NEWS;
	}

	Handler refreshHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshHandler = new Handler();
		// The redraw task reposts itself every second.
		TweetsRefreshTask delayed;
		delayed = new TweetsRefreshTask(this, this);
		refreshHandler.removeCallbacks(delayed);
		refreshHandler.postDelayed(delayed, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(IdResources.mainMenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (adapter != null) {
			adapter.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		adapter.saveScrollPosition();
		// The locked footer carries this id instead of a tweet's.
		if (id == BillingManager.INVALID_REQUEST_ID) {
			wikiApplication.tracker.trackEvent("Billing", "Started upgrade flow in Twitter tab", wikiApplication.upgradeLabel, wikiApplication.eventValue);
			wikiApplication.billingManager.startPurchaseFlow(this);
			return;
		}
		SearchRecord tweet = (SearchRecord)adapter.getItem(position);
		// The note is the link inside the tweet's text, when it has one.
		if (tweet != null && tweet.note != null && tweet.note.contains("http://")) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tweet.note)));
				wikiApplication.tracker.trackEvent("wiki_TwitterTweets", "wiki_TwitterTweets - External Link", tweet.note, 0);
			}
			catch (Throwable t) {
				wikiApplication.tracker.trackEvent("wiki_TwitterTweets", "wiki_TwitterTweets - External Link Failed", tweet.note, 0);
				Toast.makeText(this, "Your device does not support " + tweet.note, Toast.LENGTH_LONG).show();
			}
			wikiApplication.tracker.dispatch();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menuRefresh) {
			// Emptying the tweets makes onResume start a new fetch.
			adapter.tweets.clear();
			onResume();
		}
		else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wikiApplication.getGlobalQuery() == null) {
			Log.e("fanapp", getLocalClassName() + ".onResume() - getGlobalQuery()==null so calling finish().");
			finish();
			return;
		}
		String newQuery = wikiApplication.offlineMode ? hardCodedData : wikiApplication.getGlobalQuery();
		// A new query gets a new list; the same query keeps its tweets and scroll position.
		if (adapter == null || !newQuery.equals(searchQuery)) {
			searchQuery = newQuery;
			adapter = new TwitterListAdapter(this);
			listView.setAdapter(adapter);
		}
		listView.setOnScrollListener(adapter);
		if (adapter.tweets.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			// A request still in flight (status 0) is not started again.
			if (tweetsLoader == null
				|| tweetsLoader.getStatus() != 0)
			{
				tweetsLoader = NetworkRequest.execute(this, this,
					wikiApplication.serverUrl,
					"Command=Wiki2_GetTwitterSearchResults&q=" + URLEncoder.encode(searchQuery)
					+ (wikiApplication.offlineMode ? "&usecache=1" : ""),
					true, false, 45000, 1L);
			}
		}
		else {
			adapter.notifyDataSetChanged();
			listView.setSelectionFromTop(adapter.firstVisibleIndex, adapter.listTop);
		}
	}

	@Override
	public final void onComplete(NetworkRequest r)
	{
		emptyView.setVisibility(View.INVISIBLE);
		DataInputStream input = r.getStream();
		// Only status 4 with a body is read; a missing body counts as a failure.
		if (input == null || r.getStatus() != 4 || adapter == null) {
			return;
		}
		try {
			byte result = input.readByte();
			// 0 is a tweet list, 9 a message for the application, anything else a failure.
			switch (result) {
				case 0: {
					triedFetching = true;
					adapter.tweets.clear();
					// An int count, then per tweet six UTF strings and two longs in this order,
					// then one trailing long.
					int n = input.readInt();
					for (int i = 0; i < n; ++i) {
						SearchRecord tweet = new SearchRecord();
						tweet.title = input.readUTF();
						tweet.searchText = input.readUTF();
						tweet.subject = input.readUTF();
						tweet.category = input.readUTF();
						tweet.keywords = input.readUTF();
						tweet.note = input.readUTF();
						tweet.serial = input.readLong();
						tweet.queuedAt = input.readLong();
						adapter.tweets.add(tweet);
					}
					adapter.savedItemId = input.readLong();
					adapter.savedTimestamp = System.currentTimeMillis();
					adapter.notifyDataSetChanged();
					showLoadResult(n, StringIds.tweetCountFormat, StringIds.tweetEmptyMessage);
					break;
				}
				case 9:
					((wikiApplication)getApplication()).handleServerMessage(input);
					break;
				default:
					Toast.makeText(this,
						"Failed with status=" + result,
						Toast.LENGTH_LONG).show();
			}
		} catch (IOException err) {
			Toast.makeText(this, err.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onProgress(NetworkRequest r, int progress) {
		if (r.getType() == 1L) {
			// Window progress runs from 0 to 10000.
			setProgress(progress * 100);
		}
	}

	@Override
	public final void onText(String text) {
		statusText.setText(text);
	}
}
