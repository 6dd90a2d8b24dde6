/*
 * Shows a list of popular articles fetched from the server. A chosen article is opened by making
 * its name the global query and starting wiki_ArticleTabs. A single ArticleMiniListAdapter kept in
 * the application is reused across instances, so the items and scroll position survive leaving the
 * screen. onResume requests the list only when that adapter is empty; onComplete parses the reply
 * into ListItem entries and updateStatus refreshes the count text and the list.
 */
package after.glow.editor.activity;

import after.glow.editor.ViewIds;
import after.glow.editor.StringIds;
import after.glow.editor.IdResources;
import after.glow.editor.wikiApplication;
import after.glow.editor.ads.AdManager;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.model.ListItem;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.onbojarn.ArticleMiniListAdapter;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;

public class wiki_Popular extends _wiki_BonfireListActivity implements HttpRequestListener, View.OnClickListener
{
  /**
   * Also held in wikiApplication.popularAdapter. onDestroy clears this field, so onComplete drops
   * any later replies.
   */
  ArticleMiniListAdapter adapter;
  /**
   * onResume starts a new request unless this one exists with status 0.
   */
  NetworkRequest popularLoader;

  /**
   * Replaces XX in the format string with the locale-formatted count, so 50 items show as 50. With
   * no items it shows the empty message only after a parsed reply, and it blanks the empty view
   * when no requests are pending.
   */
  private void updateStatus()
  {
    if ((this.adapter != null) && (this.adapter.items.size() > 0))
    {
      String str = getString(StringIds.popularCountFormat).replace("XX", LocaleInfo.numberFormat.format(this.adapter.items.size()));
      this.statusText.setText(str);
      this.adapter.notifyDataSetChanged();
    }
    else
    {
      if (this.triedFetching)
        this.statusText.setText(StringIds.popularEmptyMessage);
      if (NetworkRequest.pendingRequests.size() == 0) {
		this.emptyView.setText("");
	}
    }
  }

  @Override
  final String getTitleText()
  {
    return getString(StringIds.popularTitle);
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
    if (this.adapter != null)
      this.adapter.detach();
    // With the field cleared, onComplete ignores any reply that arrives after destroy.
    this.adapter = null;
    super.onDestroy();
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id)
  {
    super.onListItemClick(list, view, position, id);
    ListItem item = (ListItem)this.adapter.getItem(position);
    // Saved before leaving, so onResume can restore firstVisiblePosition and firstVisibleTop.
    this.adapter.saveScrollState();
    // An item without a name is not opened, only logged. The event below is still tracked, with a
    // null label.
    if (item.name != null)
    {
      wikiApplication.setGlobalQuery(this, item.name);
      startActivity(new Intent(this, wiki_ArticleTabs.class));
    }
    else
    {
      Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
    }
    wikiApplication.tracker.trackEvent("wiki_Popular", "wiki_Popular - Chose article", item.name, 0);
    wikiApplication.tracker.dispatch();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == ViewIds.menuRefresh)
    {
      // Emptying the items makes the following onResume fetch again.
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
    ArticleMiniListAdapter localPopularListAdapter = wikiApplication.popularAdapter;
    if (localPopularListAdapter == null)
    {
      // Built once, with 0 as its second argument, and stored app-wide. Later resumes reuse it and
      // only attach.
      ArticleMiniListAdapter localPopularListAdapterAr = new ArticleMiniListAdapter(this, 0);
      this.adapter = localPopularListAdapterAr;
      this.listView.setAdapter(localPopularListAdapterAr);
      wikiApplication.popularAdapter = localPopularListAdapterAr;
    }
    else
    {
      this.adapter = localPopularListAdapter;
      this.listView.setAdapter(localPopularListAdapter);
      this.adapter.attach(this);
    }
    this.listView.setOnScrollListener(this.adapter);
    if (this.adapter.items.size() == 0)
    {
      this.emptyView.setVisibility(View.VISIBLE);
      // The request asks for 50 articles, and its type 1L matches the check in onProgress.
      if ((this.popularLoader == null) || (this.popularLoader.getStatus() != 0))
        this.popularLoader = NetworkRequest.execute(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetPopularArticleList&rt=1&rs=1&num=50", true, false, 45000, 1L);
      wikiApplication.tracker.dispatch();
    }
    else
    {
      updateStatus();
      // Restores the position that onListItemClick saved.
      this.listView.setSelectionFromTop(this.adapter.firstVisiblePosition, this.adapter.firstVisibleTop);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    super.onWindowFocusChanged(paramBoolean);
    if (this.adapter != null)
      this.adapter.paused = !paramBoolean;
  }

  @Override
  public final int getAdSlot()
  {
    return AdManager.POPULAR;
  }

  @Override
  public final void onComplete(NetworkRequest request)
  {
    this.emptyView.setVisibility(View.INVISIBLE);
    DataInputStream localDataInputStream = request.getStream();
    int i = request.getStatus();
    // A null stream maps to 2 and returns, so only status 4 with a stream reaches the parser.
    switch (localDataInputStream == null ? 2 : i)
    {
    default:
      return;
    case 4:
    }
    if (this.adapter == null)
      return;
    try
    {
      // A result code of 0 carries the list, 9 is handed to the application, and any other value
      // shows a toast.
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
        // If a read throws part way, the records already added stay in the list, which the catch
        // refreshes before showing a toast.
        this.adapter.items.clear();
        // Body layout is an int count, then that many records, each read by
        // ListItem.readFrom, then one trailing long. A count of 0 or less reads only the
        // trailing long.
        int j = localDataInputStream.readInt();
        for (int k = 0; ; k++)
        {
          if (k >= j)
          {
            // The trailing long goes to scrollTime, and lastUpdate records when the list was
            // filled.
            this.adapter.scrollTime = localDataInputStream.readLong();
            this.adapter.lastUpdate = System.currentTimeMillis();
            updateStatus();
            return;
          }
          ListItem localPopularArticle = new ListItem();
          localPopularArticle.readFrom(localDataInputStream);
          this.adapter.items.add(localPopularArticle);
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
    // Only type 1 requests move the bar. Progress times 100 fills the Activity's 0 to 10000 range,
    // so 50 gives 5000.
    if (request.getType() == 1L)
      setProgress(progress * 100);
  }

  @Override
  public final void onText(String text)
  {
    this.statusText.setText(text);
  }
}
