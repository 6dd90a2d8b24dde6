/*
 * Shows one article in a WebView, loaded from a signed server query built from the application's
 * global query. onCreate sets up the views, JavaScript, zoom and initial scale. It takes
 * initialQuery from the launch extras, or from saved state under the hardCodedData key that
 * onSaveInstanceState writes. onResume loads only while wikiApplication.queryChanged is set, first
 * copying initialQuery into the global query. The refresh menu item sets that flag and calls
 * onResume directly, and Back steps through the WebView's history before leaving the screen.
 */
package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.ads.AdManager;
import after.glow.editor.util.DateUtils;
import after.glow.editor.wikiApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

public class wiki_ArticleBody extends _wiki_BonfireActivity
                            	implements View.OnClickListener, View.OnKeyListener
{
  Button searchButton = null;
  WebView webView = null;
  TextView titleText = null;
  RelativeLayout rootLayout = null;
  public String initialQuery = null;
  String currentQuery = "";
  final VisitHistory visitHistory = new VisitHistory();

	@Override
	final boolean shouldShowAds()
	{
		return true;
	}

	@Override
	public final int getAdSlot()
	{
		return AdManager.ARTICLE;
	}

	@Override
	final boolean shouldRefreshData()
	{
		return false;
	}
	
	@Override
	final String getScreenTitle()
	{
    return (wikiApplication.isPremium
        ? this.getString(StringIds.PRO_APP_NAME)
        : wikiApplication.getGlobalQuery());
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null)
    {
    	data.getExtras();
    }
  }

  public void onClick(View v)
  {
  	if (v == searchButton)
  	{
      // Queries shorter than six characters, including the empty starting value, are passed as
      // null rather than as text.
      wikiApplication.startSearch(this,
          													wikiApplication.searchType,
          													(this.currentQuery.length() < 6
          															? null : this.currentQuery));
  	}
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
  	super.onCreate(savedInstanceState);

    this.setContentView(LayoutIds.ARTICLE_BODY);

    this.rootLayout = (RelativeLayout)this.findViewById(ViewIds.ROOT_LAYOUT);
    this.titleText = (TextView)this.findViewById(ViewIds.TITLE_TEXT);
    this.searchButton = (Button)this.findViewById(ViewIds.SEARCH_BUTTON);
    this.webView = (WebView)this.findViewById(ViewIds.WEB_VIEW);

    this.searchButton.setOnClickListener(this);
    this.searchButton.setVisibility(View.INVISIBLE);

    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

    // Built-in zoom controls are turned on only for API level 10 and below, and onDestroy turns
    // them off again under the same test.
    if (wikiApplication.sdkVersion <= 10)
    {
  	  this.webView.getSettings().setBuiltInZoomControls(true);
    }
    this.webView.setWebViewClient(new ArticleBodyWebViewClient(this, this));
    this.webView.setWebChromeClient(new ArticleBodyChromeClient(this, this));

    // Initial scale depends on screen size: both sides at most 480 gives 100, both at least 720
    // gives 180, and any other size, such as 480 by 800, gives 150.
    if (wikiApplication.screenWidth <= 480 && wikiApplication.screenHeight <= 480)
    {
    	this.webView.setInitialScale(100);
    }
    else if (wikiApplication.screenWidth >= 720 && wikiApplication.screenHeight >= 720)
    {
      webView.setInitialScale(180);
    }
    else
    {
      webView.setInitialScale(150);
    }

    // A fresh start sets queryChanged so that onResume loads the article. A restored instance
    // reloads the saved WebView state and does not set the flag here.
    if (savedInstanceState == null)
    {
    	Bundle extras = this.getIntent().getExtras();
      wikiApplication.queryChanged = true;
	    if (extras != null)
	    {
	    	this.initialQuery = extras.getString("hardCodedData");
	    }
    }
    else
    {
    	this.webView.restoreState(savedInstanceState);
      this.initialQuery = savedInstanceState.getString("hardCodedData");
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);

    MenuInflater inflater = this.getMenuInflater();

    inflater.inflate(IdResources.ARTICLE_MENU, menu);

    return true;
  }

  @Override
  protected void onDestroy()
  {
  	// The clients are detached before the view is destroyed, and webView is cleared afterwards, so
  	// nothing may use webView once this method has run.
  	this.webView.setWebViewClient(null);
  	this.webView.setWebChromeClient(null);
    if (wikiApplication.sdkVersion <= 10)
    {
  	  this.webView.getSettings().setBuiltInZoomControls(false);
    }
  	this.webView.destroy();
  	this.webView = null;
  	super.onDestroy();
  }

  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean returnVal = true;
    // Back moves one page back in the WebView when it has history and reports the key as handled.
    // Other keys, and Back with no history, go to the base activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack())
    {
      this.webView.goBack();
    }
    else
    {
      returnVal = super.onKeyDown(keyCode, event);
    }
    return returnVal;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == ViewIds.menuRefresh)
    {
      wikiApplication.queryChanged = true;
      // Because queryChanged is set first, this direct onResume call reloads the current query.
      this.onResume();
    }
    else
    {
      wikiApplication.handleMenuItem(this, item);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Nothing is loaded unless queryChanged is set.
    if (wikiApplication.queryChanged)
    {
    	if (this.initialQuery != null)
    	{
    		wikiApplication.setGlobalQuery(this, this.initialQuery);
    	}

      if (wikiApplication.getGlobalQuery() != null)
      {
  	    String query = "Command=Wikimobile_GetArticle&ot=1&q=1";

  	    // The localized random_article title asks for a random article instead of a title lookup.
  	    // The cachebuster, for example 4567 from 1234567 ms, varies the random request URL between
  	    // loads.
  	    if (!wikiApplication.getGlobalQuery().equals(this.getString(StringIds.random_article)))
  	    {
    	    query += "&ti=" + URLEncoder.encode(wikiApplication.getGlobalQuery());
  	    }
  	    else
  	    {
    	    query += "&random=1";
    	    query += "&cachebuster=" + System.currentTimeMillis() % 10000;
  	    }

    	  // The query is signed before being appended to serverUrl.
    	  String signedQuery = DateUtils.signQuery(query);

	      this.webView.loadUrl(wikiApplication.serverUrl + signedQuery);
      }
      else
      {
   		  // With no global query there is nothing to show, so the error is tracked with the SDK
   		  // level and the screen closes.
   		  wikiApplication.tracker.trackEvent("Error", "wiki_ArticleBody.onResume - null wikiApplication.getGlobalQuery",
   				                                   Integer.toString(wikiApplication.sdkVersion), 0);
      	this.finish();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
  	super.onSaveInstanceState(savedInstanceState);
  	this.webView.saveState(savedInstanceState);
  	// Stored under the same key that onCreate reads, so a recreated screen keeps its starting
  	// query.
  	savedInstanceState.putString("hardCodedData", this.initialQuery);
  }

	@Override
	final View[] getViewsToRelease()
	{
    View[] views = {
        this.searchButton
    };
    return views;
	}
}
