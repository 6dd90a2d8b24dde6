/*
 * Tab container that fills a TabHost with one content activity per tab. Free builds always get the
 * same five tabs: article, images, videos, news and Twitter. Premium builds create their tabs from
 * wikiApplication.savedTabs, mapping each Option id to an activity and passing its subtitle as the
 * hardCodedData extra, which wiki_ArticleBody reads as its initial query. A premium build with no
 * saved tabs closes at once. Title changes in a child are copied onto this window's title.
 */
package after.glow.editor.activity;

import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.model.Option;
import after.glow.editor.util.DateUtils;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

public class wiki_ArticleTabs extends TabActivity
{
  TabHost tabHost;

  @Override
  protected void onChildTitleChanged(Activity childActivity, CharSequence title)
  {
    // The child's new title is mirrored onto the container window.
    super.onChildTitleChanged(childActivity, title);
    this.setTitle(title);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Android throws if window features are requested after setContentView, so these two calls
    // must stay before it.
    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    this.requestWindowFeature(Window.FEATURE_PROGRESS);

    if (savedInstanceState == null)
    {
      this.getIntent().getExtras();
    }

    this.setContentView(LayoutIds.TABS);
    tabHost = this.getTabHost();

    if (!wikiApplication.isPremium)
    {
      Intent tab0Intent = new Intent(this, wiki_ArticleBody.class);
      DateUtils.addTab(this, tabHost, "tab0", tab0Intent, getString(StringIds.TITLE_ARTICLE));

      Intent tab1Intent = new Intent(this, wiki_GoogleImages.class);
      DateUtils.addTab(this, tabHost, "tab1", tab1Intent, getString(StringIds.TITLE_IMAGES));

      Intent tab2Intent = new Intent(this, wiki_YouTubeVideos.class);
      DateUtils.addTab(this, tabHost, "tab2", tab2Intent, getString(StringIds.TITLE_VIDEOS));

      Intent tab3Intent = new Intent(this, wiki_News.class);
      DateUtils.addTab(this, tabHost, "tab3", tab3Intent, getString(StringIds.TITLE_NEWS));

      Intent tab4Intent = new Intent(this, wiki_TwitterTweets.class);
      DateUtils.addTab(this, tabHost, "tab4", tab4Intent, getString(StringIds.TITLE_TWITTER));
    }
    else
    {
      // Null savedTabs ends the activity before any tab is added, and before the page view is
      // tracked.
      if (wikiApplication.savedTabs == null)
      {
      	this.finish();
      	return;
      }

      // tabNum advances only when a tab is added, so the tags run tab0, tab1 and onward without
      // gaps even when ids are skipped.
      int tabNum = 0;
      String tabLabel = "";
      Intent tabIntent = null;
      for (Option tab : wikiApplication.savedTabs)
      {
        // Premium ids map as 0 article, 1 videos, 2 images, 3 news, 4 Twitter, 6 chat and 7 web
        // page. Any other id, 5 included, adds no tab. Ids 1 and 2 come in the reverse order of
        // the free tab list.
        switch(tab.id)
        {
          case(0):
            tabIntent = new Intent(this, wiki_ArticleBody.class);
            tabIntent.putExtra("hardCodedData", tab.subtitle);
            // A blank title falls back to the default label for the tab's type. The subtitle is
            // passed as the extra even when it is empty.
            tabLabel = (tab.title.length() > 0 ? tab.title : getString(StringIds.TITLE_ARTICLE));
            DateUtils.addTab(this, tabHost, "tab" + (tabNum++), tabIntent, tabLabel);
            break;
          case(1):
            tabIntent = new Intent(this, wiki_YouTubeVideos.class);
            tabIntent.putExtra("hardCodedData", tab.subtitle);
            tabLabel = (tab.title.length() > 0 ? tab.title : getString(StringIds.TITLE_VIDEOS));
            DateUtils.addTab(this, tabHost, "tab" + (tabNum++), tabIntent, tabLabel);
            break;
          case(2):
            tabIntent = new Intent(this, wiki_GoogleImages.class);
            tabIntent.putExtra("hardCodedData", tab.subtitle);
            tabLabel = (tab.title.length() > 0 ? tab.title : getString(StringIds.TITLE_IMAGES));
            DateUtils.addTab(this, tabHost, "tab" + (tabNum++), tabIntent, tabLabel);
            break;
          case(3):
            tabIntent = new Intent(this, wiki_News.class);
            tabIntent.putExtra("hardCodedData", tab.subtitle);
            tabLabel = (tab.title.length() > 0 ? tab.title : getString(StringIds.TITLE_NEWS));
            DateUtils.addTab(this, tabHost, "tab" + (tabNum++), tabIntent, tabLabel);
            break;
          case(4):
            tabIntent = new Intent(this, wiki_TwitterTweets.class);
            tabIntent.putExtra("hardCodedData", tab.subtitle);
            tabLabel = (tab.title.length() > 0 ? tab.title : getString(StringIds.TITLE_TWITTER));
            DateUtils.addTab(this, tabHost, "tab" + (tabNum++), tabIntent, tabLabel);
            break;
          case(6):
            tabIntent = new Intent(this, wiki_Chat.class);
            tabIntent.putExtra("hardCodedData", tab.subtitle);
            tabLabel = (tab.title.length() > 0 ? tab.title : getString(StringIds.TITLE_CHAT));
            DateUtils.addTab(this, tabHost, "tab" + (tabNum++), tabIntent, tabLabel);
            break;
          case(7):
            tabIntent = new Intent(this, wiki_WebPage.class);
            tabIntent.putExtra("hardCodedData", tab.subtitle);
            tabLabel = (tab.title.length() > 0 ? tab.title : getString(StringIds.TITLE_WEB_PAGE));
            DateUtils.addTab(this, tabHost, "tab" + (tabNum++), tabIntent, tabLabel);
            break;
            default:
              break;
        }
      }
    }

	  wikiApplication.tracker.trackPageView("/wiki_ArticleTabs");
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
  }
}
