package after.glow.editor.activity;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class WebPageViewClient extends WebViewClient
{
	final wiki_WebPage page;
	wiki_WebPage activity;

	public WebPageViewClient(wiki_WebPage page, wiki_WebPage activity)
	{
		super();
		this.page = page;
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		
    activity.setProgressBarIndeterminateVisibility(false);
    activity.titleText.setText(wikiApplication.appContext.getString(StringIds.PAGE_READY_TEXT));
    this.page.reloadOnResume = false;
    wikiApplication.tracker.dispatch();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		
		activity.setProgressBarIndeterminateVisibility(true);
    activity.titleText.setText(wikiApplication.appContext.getString(StringIds.loading)
    		                  + "...");
    // Every page start also loads a banner into the page's ad slot, if it has none yet.
    this.page.adManager.loadBanner(this.activity, null);
	}

	@Override
	public final void onReceivedError(WebView view,
			                              int errorCode,
			                              String description,
			                              String failingUrl)
	{
    Log.e("fanapp", "onReceivedError() failingUrl=" + failingUrl);
    activity.titleText.setText(StringIds.LOAD_ERROR_TEXT);
    // The failed content is replaced with the bundled error page, shown as HTML in the same view.
    view.loadData(activity.getString(StringIds.ERROR_HTML),
                  "text/html", "UTF-8");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning true for every URL means the WebView never navigates by itself, so non-market
		// links must be loaded explicitly in the else branch.
		if (url.contains("market://") && !url.contains("text/html"))
		{
			// The flag is set before the launch is tried, so the page is marked for reload even
			// when no activity can handle the link.
			this.page.reloadOnResume = true;

      try
      {
      	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      	activity.startActivity(marketIntent);
      	wikiApplication.tracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link",
						                                   url, 0);
      }
      catch (Throwable throwable)
      {
      	wikiApplication.tracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link Failed",
                                           url, 0);
      	Toast.makeText(activity, "Your device does not support " + url,
            					   Toast.LENGTH_LONG).show();
      }
		}
		else
		{
			view.loadUrl(url);
		}
		
		return true;
	}
}
