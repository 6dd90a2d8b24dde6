package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.ads.AdManager;
import after.glow.editor.model.Track;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.onbojarn.YouTubeListAdapter;
import after.glow.editor.wikiApplication;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Lists the videos found for the current article. Rows past the free limit lead to the upgrade
 * flow; the row's share button posts the video to Facebook.
 */
public class wiki_YouTubeVideos
	extends _wiki_BonfireListActivity
	implements HttpRequestListener, android.view.View.OnClickListener
{
	YouTubeListAdapter adapter;
	NetworkRequest videoLoader;
	String query = null;

	@Override
	final String getTitleText()
	{
		if (wikiApplication.offlineMode) {
			return getString(StringIds.TITLE_VIDEOS);
		}
		return wikiApplication.getGlobalQuery();
	}

	@Override
	public final int getAdSlot()
	{
		return AdManager.NEWS;
	}

	/**
	 * Called through android:onClick of a row's image and container, whose tag is the position.
	 */
	public void videoClickHandler(View v)
	{
		int position = ((Integer)v.getTag()).intValue();
		adapter.saveScrollPosition();
		// Free users past the limit are sent to the upgrade flow instead.
		if (!wikiApplication.isPremium() && position >= wikiApplication.freeLimit) {
			wikiApplication.tracker.trackEvent("Billing", "Started upgrade flow in Videos tab", wikiApplication.upgradeLabel, wikiApplication.eventValue);
			wikiApplication.billingManager.startPurchaseFlow(this);
			return;
		}
		Track track = (Track)adapter.getItem(position);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(track.sourceUrl)));
			wikiApplication.tracker.trackEvent("wiki_YouTubeVideos", "wiki_YouTubeVideos - Play video", track.sourceUrl, 0);
		}
		catch (Throwable t) {
			wikiApplication.tracker.trackEvent("wiki_YouTubeVideos", "wiki_YouTubeVideos - Play video failed", track.sourceUrl, 0);
			Toast.makeText(this, "Your device does not support " + track.sourceUrl, Toast.LENGTH_LONG).show();
		}
		wikiApplication.tracker.dispatch();
	}

	/**
	 * Called through android:onClick of a row's share button, whose tag is the position.
	 */
	public void shareButtonClickHandler(View v)
	{
		int position = ((Integer)v.getTag()).intValue();
		Track track = (Track)adapter.getItem(position);
		wikiApplication.facebookManager.shareVideoInstantly(this, track.artist, track.label, track.sourceUrl);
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
		if (adapter != null) {
			adapter.releaseActivity();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menuRefresh) {
			// Emptying the items makes onResume start a new fetch.
			adapter.items.clear();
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
		// A new query gets a new list; the same query keeps its items and scroll position.
		if (adapter == null || !newQuery.equals(query)) {
			query = newQuery;
			adapter = new YouTubeListAdapter(this);
			listView.setAdapter(adapter);
		}
		listView.setOnScrollListener(adapter);
		if (adapter.items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			// A request still in flight (status 0) is not started again.
			if (videoLoader == null
				|| videoLoader.getStatus() != 0)
			{
				videoLoader = NetworkRequest.execute(this, this,
					wikiApplication.serverUrl,
					"Command=Wiki2_GetYouTubeSearchResults&q=" + URLEncoder.encode(query)
					+ (wikiApplication.offlineMode ? "&usecache=1" : ""),
					true, false, 45000, 1L);
			}
		}
		else {
			adapter.notifyDataSetChanged();
			listView.setSelectionFromTop(adapter.firstVisiblePosition, adapter.firstVisibleOffset);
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
			// 0 is a video list, 9 a message for the application, anything else a failure.
			switch (result) {
				case 0: {
					triedFetching = true;
					adapter.items.clear();
					// An int count, then per video seven UTF strings, two ints, a double and three
					// longs in this order, then one trailing long.
					int n = input.readInt();
					for (int i = 0; i < n; ++i) {
						Track track = new Track();
						track.title = input.readUTF();
						track.artist = input.readUTF();
						track.album = input.readUTF();
						track.genre = input.readUTF();
						track.composer = input.readUTF();
						track.label = input.readUTF();
						track.sourceUrl = input.readUTF();
						track.trackNumber = input.readInt();
						// The play count goes to duration, which the row shows as the view count;
						// the length the row shows is trackNumber, so the long after the rating
						// is skipped.
						track.duration = input.readInt();
						track.rating = input.readDouble();
						input.readLong();
						track.addedAt = input.readLong();
						track.startTime = input.readLong();
						adapter.items.add(track);
					}
					adapter.lastUpdateTime = input.readLong();
					adapter.lastRequestTime = System.currentTimeMillis();
					adapter.notifyDataSetChanged();
					showLoadResult(n, StringIds.videoCountFormat, StringIds.videoEmptyMessage);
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
