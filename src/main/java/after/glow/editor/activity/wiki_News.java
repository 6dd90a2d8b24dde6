/*
 * Shows a list of news items for the current global query, fetching them from the server when the
 * cached list is empty, and opens a tapped item's link in an external viewer. onResume picks or
 * creates an ArticleListAdapter cached per query in the application. When that adapter is empty,
 * onResume starts a NetworkRequest. The reply arrives in onComplete, which parses the binary body
 * into BlankRecord entries and calls updateStatus to refresh the count text and the list. Leaving
 * for a link sets fetchInProgress, so the next regained window focus may show an interstitial ad.
 */
package after.glow.editor.activity;

import after.glow.editor.ViewIds;
import after.glow.editor.StringIds;
import after.glow.editor.IdResources;
import after.glow.editor.wikiApplication;
import after.glow.editor.ads.AdManager;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.model.BlankRecord;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.onbojarn.ArticleListAdapter;
import after.glow.editor.util.DateUtils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class wiki_News extends _wiki_BonfireListActivity implements HttpRequestListener, View.OnClickListener
{
  /**
   * The request that fetches the news list, kept so onResume can skip starting another while this
   * one has status 0.
   */
  NetworkRequest newsLoader;
  /**
   * The adapter for the current query, also held in the application's per-query cache, so its
   * items and saved scroll position outlive this activity.
   */
  ArticleListAdapter adapter;
  /**
   * Serves as both the cache key and the search term, and is reset on each onResume.
   */
  public String query = null;

  /**
   * Rebuilds the status line from the item count by replacing XX in the format string with the
   * locale-formatted size, so 1234 items show as 1,234 under a locale that groups thousands. With
   * no items it shows the empty message only after a reply has been parsed, and it blanks the
   * empty view once no requests are pending.
   */
  private void updateStatus()
  {
    if (this.adapter != null && this.adapter.items.size() > 0)
    {
      String str = getString(StringIds.newsCountFormat).replace("XX", LocaleInfo.numberFormat.format(this.adapter.items.size()));
      this.statusText.setText(str);
      this.adapter.notifyDataSetChanged();
    }
    else
    {
      if (this.triedFetching)
        this.statusText.setText(StringIds.newsEmptyMessage);
      if (NetworkRequest.pendingRequests.size() == 0) {
		this.emptyView.setText("");
	}
    }
  }

  private void openItem(int paramInt)
  {
    // Saved before either branch, so returning from the browser or from the purchase flow can
    // restore the list position in onResume.
    this.adapter.saveScrollPosition();
    // Free users past the limit are sent to the upgrade flow instead.
    if ((!wikiApplication.isPremium()) && (paramInt >= wikiApplication.freeLimit))
    {
      // With a freeLimit of 10, positions 0 to 9 open normally and position 10 onward reach this
      // branch.
      wikiApplication.tracker.trackEvent("Billing", "Started upgrade flow in News tab", wikiApplication.upgradeLabel, wikiApplication.eventValue);
      wikiApplication.billingManager.startPurchaseFlow(this);
      return;
    }
    BlankRecord localBlankRecord = (BlankRecord)this.adapter.getItem(paramInt);
    try
    {
      // The record's label is parsed as the link URI. Any throw from here on, including no
      // activity to handle the VIEW intent, falls to the catch.
      Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(localBlankRecord.label));
      startActivityForResult(localIntent, 6);
      wikiApplication.tracker.trackEvent("wiki_News", "wiki_News - External Link", localBlankRecord.label, 0);
      Toast.makeText(this, "Launching browser", 0).show();
      // Records that the user left for a link, so onWindowFocusChanged can consider an
      // interstitial on return.
      this.fetchInProgress = true;
    }
    catch (Throwable localThrowable)
    {
      wikiApplication.tracker.trackEvent("wiki_News", "wiki_News - External Link Failed", localBlankRecord.label, 0);
      Toast.makeText(this, "Your device does not support " + localBlankRecord.label, 1).show();
    }
    // Sends the queued tracker events on both the success path and the failure path.
    wikiApplication.tracker.dispatch();
  }

  @Override
  final String getTitleText()
  {
    // In offline mode the title is a fixed string rather than the query.
    if (wikiApplication.offlineMode)
        return getString(StringIds.fixedTitle);
    return wikiApplication.getGlobalQuery();
  }

  public void newsClickHandler(View paramView)
  {
    // The clicked view's tag must hold the row position as an Integer. A missing tag throws.
    openItem(((Integer)paramView.getTag()).intValue());
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    if (paramIntent != null)
    {
      paramIntent.getExtras();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    super.onCreateOptionsMenu(paramMenu);
    getMenuInflater().inflate(IdResources.mainMenu, paramMenu);
    return true;
  }

  @Override
  protected void onDestroy()
  {
    // The adapter stays in the application's cache, so it is detached rather than discarded.
    // onResume attaches a cached adapter again.
    if (this.adapter != null)
      this.adapter.detach();
    super.onDestroy();
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id)
  {
    super.onListItemClick(list, view, position, id);
    openItem(position);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == ViewIds.menuRefresh)
    {
      // Emptying the items makes the onResume call below take the fetch path.
      this.adapter.items.clear();
      onResume();
    }
    else
    {
      wikiApplication.handleMenuItem(this, paramMenuItem);
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Without a global query there is nothing to search, so the activity closes.
    if (wikiApplication.getGlobalQuery() == null)
    {
      Log.e("fanapp", getLocalClassName() + ".onResume() - getGlobalQuery()==null so calling finish().");
      finish();
      return;
    }
    // In offline mode hardCodedData is used as both the cache key and the search term.
    this.query = wikiApplication.offlineMode ? hardCodedData : wikiApplication.getGlobalQuery();
    ArticleListAdapter localArticleListAdapter = wikiApplication.newsAdapterCache.get(query);
    // A new adapter is built with this activity and cached under the query. A cached adapter is
    // only attached, so it keeps its items.
    if (localArticleListAdapter == null)
    {
        ArticleListAdapter localArticleListAdapterAr = new ArticleListAdapter(this);
        this.adapter = localArticleListAdapterAr;
        this.listView.setAdapter(localArticleListAdapterAr);
        wikiApplication.newsAdapterCache.put(query, localArticleListAdapterAr);
    }
    else
    {
      this.adapter = localArticleListAdapter;
      this.listView.setAdapter(localArticleListAdapter);
      this.adapter.attach(this);
    }
    this.listView.setOnScrollListener(this.adapter);
    if (this.adapter.items.size() == 0)
    {
      this.emptyView.setVisibility(View.VISIBLE);
      // A new request is started unless one exists whose status is 0.
      if ((this.newsLoader == null) || (this.newsLoader.getStatus() != 0))
      {
        // The query is URL-encoded, so "red car" becomes red+car in the request body.
        StringBuilder localStringBuilder = new StringBuilder("Command=Wiki2_GetNewsSearchResults&q=").append(URLEncoder.encode(this.query));
        String str;
        // In offline mode the request also carries usecache=1.
        if (wikiApplication.offlineMode)
            str = "&usecache=1";
        else 
            str = "";
        localStringBuilder.append(str);
        // The final argument, 1L, is the request type that onProgress checks.
        this.newsLoader = NetworkRequest.execute(this, this, wikiApplication.serverUrl, localStringBuilder.toString(), true, false, 45000, 1L);
      }
    }
    else
    {
      updateStatus();
      // Restores the scroll position that openItem saved.
      this.listView.setSelectionFromTop(this.adapter.savedFirstPosition, this.adapter.savedTopOffset);
    }
    // This runs on every resume that meets the condition, not only the first.
    if ((wikiApplication.launchCount == 0) && (wikiApplication.ratingEnabled))
      wikiApplication.billingManager.promptRating(this);
  }

  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    super.onWindowFocusChanged(paramBoolean);
    if (this.adapter != null)
      this.adapter.loaded = paramBoolean;
    if ((paramBoolean) && (this.fetchInProgress))
    {
      this.fetchInProgress = false;
      // About focusAdChance percent of regained focuses show an ad. The millisecond clock mod 100
      // gives 0 to 99, so with a chance of 20 only remainders 0 to 19 qualify.
      if (System.currentTimeMillis() % 100L < AdManager.focusAdChance)
        this.adManager.showInterstitial(false);
    }
  }

  @Override
  public final int getAdSlot()
  {
    return AdManager.NEWS;
  }

  @Override
  public final void onComplete(NetworkRequest request)
  {
    this.emptyView.setVisibility(View.INVISIBLE);
    DataInputStream localDataInputStream = request.getStream();
    int i = request.getStatus();
    // A null stream is mapped to 2, which falls to default and returns. Parsing therefore runs
    // only for status 4 with a stream present.
    switch (localDataInputStream == null ? 2 : i)
    {
    default:
      return;
    case 4:
    }
    // A reply that arrives with no adapter is dropped.
    if (this.adapter == null)
      return;
    try
    {
      // The first byte is a result code: 0 carries the list, 9 is handed on, and any other value
      // shows a failure toast.
      byte b = localDataInputStream.readByte();
      switch (b)
      {
      default:
        Toast.makeText(this, "Failed with status=" + b, 1).show();
        return;
      case 9:
        // Status 9 carries a message for the application itself.
        ((wikiApplication)getApplication()).handleServerMessage(localDataInputStream);
        return;
      case 0:
        this.triedFetching = true;
        // Items are cleared before reading. If a read throws part way, the records already added
        // stay in the list, which the catch refreshes before showing a toast.
        this.adapter.items.clear();
        // Each record is seven UTF strings followed by a long id. A count of 0 or less reads only
        // the trailing long.
        int j = localDataInputStream.readInt();
        for (int k = 0; ; k++)
        {
          if (k >= j)
          {
            // The trailing long after the records goes to savedTopItemId, and anchorItemId takes
            // the current time.
            this.adapter.savedTopItemId = localDataInputStream.readLong();
            this.adapter.anchorItemId = System.currentTimeMillis();
            updateStatus();
            return;
          }
          BlankRecord localBlankRecord = new BlankRecord();
          localBlankRecord.title = localDataInputStream.readUTF();
          localBlankRecord.artist = localDataInputStream.readUTF();
          localBlankRecord.album = localDataInputStream.readUTF();
          localBlankRecord.genre = localDataInputStream.readUTF();
          localBlankRecord.composer = localDataInputStream.readUTF();
          localBlankRecord.label = localDataInputStream.readUTF();
          localBlankRecord.tag = localDataInputStream.readUTF();
          localBlankRecord.id = localDataInputStream.readLong();
          // sortKey is not read from the stream. It is derived from the title by
          // DateUtils.hashString.
          localBlankRecord.sortKey = DateUtils.hashString(localBlankRecord.title);
          this.adapter.items.add(localBlankRecord);
        }
      }
    }
    catch (IOException localIOException)
    {
      this.adapter.notifyDataSetChanged();
      Toast.makeText(this, localIOException.toString(), 1).show();
    }
  }

  @Override
  public final void onProgress(NetworkRequest request, int progress)
  {
    // Only type 1 requests move the bar. Multiplying by 100 maps 0 to 100 onto the Activity's 0 to
    // 10000 range, so a progress of 50 gives 5000.
    if (request.getType() == 1L)
      setProgress(progress * 100);
  }

  @Override
  public final void onText(String text)
  {
    // Text from the request replaces the status line until updateStatus overwrites it.
    this.statusText.setText(text);
  }

  public void shareButtonClickHandler(View paramView)
  {
    // As in newsClickHandler, the tag must hold the row position as an Integer.
    int i = ((Integer)paramView.getTag()).intValue();
    BlankRecord localBlankRecord = (BlankRecord)this.adapter.getItem(i);
    wikiApplication.facebookManager.shareNewsInstantly(this, localBlankRecord.artist, localBlankRecord.tag, localBlankRecord.label);
  }
}
