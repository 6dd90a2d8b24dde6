/*
 * Shows a web page in a WebView inside the article layout. On a fresh start onCreate takes the URL
 * from the launching intent; after recreation, the saved bundle restores both the WebView history
 * and the URL. Back steps through the page history before leaving the screen, and onDestroy
 * detaches both clients before destroying the view.
 */
package after.glow.editor.activity;

import after.glow.editor.LayoutIds;
import after.glow.editor.ViewIds;
import after.glow.editor.ads.AdManager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the web page of a saved tab, whose URL comes as "hardCodedData". The page is loaded on
 * resume while reloadOnResume is set.
 */
public class wiki_WebPage extends _wiki_BonfireActivity
{
  Button searchButton = null;
  WebView webView = null;
  // The status line; the clients set its text.
  TextView titleText = null;
  /**
   * Starts true, so the first resume loads the page; while it stays true, every resume loads the
   * url again, replacing any page the user moved to.
   */
  boolean reloadOnResume = true;
  String url = null;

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
    // The tab label stands.
    return null;
	}

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
  	super.onCreate(savedInstanceState);

    this.setContentView(LayoutIds.ARTICLE_BODY);

    this.titleText = (TextView)this.findViewById(ViewIds.TITLE_TEXT);
    this.searchButton = (Button)this.findViewById(ViewIds.SEARCH_BUTTON);
    this.webView = (WebView)this.findViewById(ViewIds.WEB_VIEW);

    // The layout is the article's; this screen has no search.
    this.searchButton.setVisibility(View.INVISIBLE);

    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setWebViewClient(new WebPageViewClient(this, this));
    this.webView.setWebChromeClient(new WebPageChromeClient(this, this));

    if (savedInstanceState == null)
    {
    	Bundle extras = this.getIntent().getExtras();
	    // With no extras the url stays null, and onResume then loads nothing.
	    if (extras != null)
	    {
	    	this.url = extras.getString("hardCodedData");
	    }
    }
    else
    {
    	this.webView.restoreState(savedInstanceState);
      this.url = savedInstanceState.getString("hardCodedData");
    }
  }

  @Override
  protected void onDestroy()
  {
  	this.webView.setWebViewClient(null);
  	this.webView.setWebChromeClient(null);
  	this.webView.destroy();
  	this.webView = null;
  	super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean returnVal = true;
    // With history, back goes one page back and the key counts as handled; otherwise the default
    // handling applies, which for back leaves the screen.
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
  protected void onResume()
  {
    super.onResume();
    if (this.reloadOnResume && this.url != null)
    {
      this.webView.loadUrl(this.url);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
  	super.onSaveInstanceState(savedInstanceState);
  	this.webView.saveState(savedInstanceState);
  	// Same key onCreate reads when restoring.
  	savedInstanceState.putString("hardCodedData", this.url);
  }

	@Override
	final View[] getViewsToRelease()
	{
    // Only the search button goes to the base for release; onDestroy tears down the web view.
    View[] views = {
        this.searchButton
    };
    return views;
	}
}
