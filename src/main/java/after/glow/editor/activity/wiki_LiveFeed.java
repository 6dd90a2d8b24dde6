/*
 * Shows a list of recently viewed articles fetched from the server. onCreate posts a delayed
 * LiveFeedRefreshTask built from this activity. onResume reuses an adapter kept in
 * wikiApplication.liveFeedAdapter, so the list and its scroll position outlive the activity, and
 * it sends a request when that adapter is empty. The request reports back through onProgress,
 * onText and onComplete, and onComplete parses the binary reply into the adapter. The refresh menu
 * item clears the items and reruns onResume.
 */
package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.onbojarn.ArticleMiniListAdapter;
import after.glow.editor.ads.AdManager;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.model.ListItem;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.wikiApplication;

import android.content.Intent;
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
import java.util.Vector;

/**
 * Loads a list of recently viewed articles. The user can tap an item
 * to view an article.
 * The activity provides an option to refresh its list.
 */
public class wiki_LiveFeed
	extends _wiki_BonfireListActivity
	implements HttpRequestListener, android.view.View.OnClickListener
{
	ArticleMiniListAdapter adapter;
	NetworkRequest feedRequest;
	boolean destroyed = false;
	int tickCount = 0;

	/**
	 * With no items, shows the no-articles text only once a list reply has arrived, and blanks the
	 * empty view when no requests are pending. Otherwise it puts the localized count in place of
	 * XX in the format string, so 42 items puts 42 there.
	 */
	final void updateHeader()
	{
		String str;
		if (adapter == null || adapter.items.size() == 0) {
			if (triedFetching) {
				statusText.setText(StringIds.noArticles);
			}
			if (NetworkRequest.pendingRequests.size() == 0) {
				emptyView.setText("");
			}
		}
		else {
			str = getString(StringIds.itemCountFormat).replace(
				"XX", LocaleInfo.numberFormat.format(adapter.items.size()));
			statusText.setText(str);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	final String getTitleText()
	{
		return getString(StringIds.title);
	}

	@Override
	protected void onActivityResult(
		int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras;
		if (data == null) {
			return;
		}
		extras = data.getExtras();
		if (extras == null) {
			return;
		}
	}

	Handler refreshHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshHandler = new Handler();
		// Start the request after a short delay.
		LiveFeedRefreshTask delayed;
		delayed = new LiveFeedRefreshTask(this, this);
		refreshHandler.removeCallbacks(delayed);
		// The task runs 500 ms after creation.
		refreshHandler.postDelayed(delayed, 500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(IdResources.liveFeed, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The adapter is shared through wikiApplication and outlives this activity, so it is
		// detached here and attached to the next instance in onResume.
		if (adapter != null) {
			adapter.detach();
		}
		adapter = null;
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ListItem item = (ListItem)adapter.getItem(position);
		// onResume later restores the list from adapter.firstVisiblePosition and firstVisibleTop.
		adapter.saveScrollState();
		if (item.name != null) {
			// The article reaches wiki_ArticleTabs through the global query, not through intent
			// extras.
			wikiApplication.setGlobalQuery(
				this, item.name);
			Intent i;
			i = new Intent(this,
				wiki_ArticleTabs.class);
			startActivity(i);
		}
		else {
			Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
		}
		// The event is tracked even when item.name is null.
		wikiApplication.tracker
			.trackEvent("wiki_LiveFeed", "wiki_LiveFeed - Chose article",
				item.name, 0);
		wikiApplication.tracker.dispatch();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menuRefresh) {
			// With the items empty, the onResume call below sends a new request unless the current
			// one reports status 0.
			adapter.items.clear();
			// Reload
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
		// The first instance creates and stores the shared adapter, and later instances reuse it.
		if (wikiApplication.liveFeedAdapter == null)
		{
			adapter = new ArticleMiniListAdapter(this, 1);
			listView.setAdapter(adapter);
			wikiApplication.liveFeedAdapter = adapter;
		}
		else {
			adapter = wikiApplication.liveFeedAdapter;
			listView.setAdapter(adapter);
			adapter.attach(this);
		}
		listView.setOnScrollListener(adapter);
		if (adapter.items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			// A request whose status is 0 is kept and no new one is sent.
			if (feedRequest == null
				|| feedRequest.getStatus() != 0)
			{
				// The server is asked for up to 100 articles with a 45000 ms timeout. The request
				// type 1L is the one onProgress checks.
				feedRequest = NetworkRequest.execute(this, this,
					wikiApplication.serverUrl,
					"Command=Wiki2_GetRecentlyViewedArticleList&"
					+ "rt=0&rs=0&num=100",
					true, false, 45000, 1L);
			}
			wikiApplication.tracker.dispatch();
		}
		else {
			updateHeader();
			listView.setSelectionFromTop(adapter.firstVisiblePosition, adapter.firstVisibleTop);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (adapter != null) {
			// Sets the adapter's paused flag while the window lacks focus.
			adapter.paused = !hasFocus;
		}
	}

	@Override
	public final int getAdSlot()
	{
		return AdManager.LIVE_FEED;
	}

	@Override
	public final void onComplete(NetworkRequest r)
	{
		int status;
		// The empty view is hidden whatever the status.
		emptyView.setVisibility(View.INVISIBLE);
		DataInputStream input = r.getStream();
		status = r.getStatus();
		// A missing stream is treated as a failed request.
		if (input == null) {
			status = 2;
		}
		// Only status 4 is parsed. Any other status, including 2 for a missing stream, is ignored.
		switch (status) {
			case 4: if (adapter != null) { try {
				// The first byte selects the reply: 0 for a list, 9 for a server message, anything
				// else shows a toast.
				byte result = input.readByte();
				switch (result) {
					case 0: {
						triedFetching = true;
						adapter.articles = new Vector<ListItem>();
						adapter.items.clear();
						int i, n;
						n = input.readInt();
						for (i = 0; i < n; ++i) {
							ListItem am;
							am = new ListItem();
							am.readFrom(input);
							// The first n-1 records go to articles and the last one goes to items.
							// With n = 3, the first two records go to articles, whose size is 0
							// and then 1. The third sees size 2, which is not below 2, so it goes
							// to items. With n = 0 both stay empty.
							if (adapter.articles.size() < n - 1) {
								adapter.articles.add(am);
							}
							else {
								adapter.items.add(am);
							}
						}
						// A long scroll time follows the records. lastUpdate uses the local clock.
						adapter
							.scrollTime = input.readLong();
						adapter
							.lastUpdate
							= System.currentTimeMillis();
						updateHeader();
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
				// Records read before the failure stay in the adapter.
				adapter.notifyDataSetChanged();
				Toast.makeText(this, err.toString(), Toast.LENGTH_LONG).show();
			} } break;

			default:
				break;
		}
	}

	@Override
	public final void onProgress(NetworkRequest r, int progress) {
		// Notify the user that downloading is in progress.
		if (r.getType() == 1L) {
			// The kind 1L matches the one passed to NetworkRequest.execute. Window progress runs from
			// 0 to 10000, so a progress of 50 becomes 5000.
			setProgress(progress * 100);
		}
	}

	@Override
	public final void onText(String message) {
		// Text reported by a request replaces the status line.
		statusText.setText(message);
	}
}
