/*
 * Drives the article WebView's load cycle and keeps the shared static state in wikiApplication up
 * to date. onPageStarted shows a loading state, hides the search button and sets the global query
 * from an "&ti=" URL parameter, or falls back to lastQuery. onPageFinished then reads the metadata
 * coded into the page title and updates the title text, history and tracking events. It also
 * leaves blocked articles and reports the load to the application. onReceivedError swaps in an
 * error page, and shouldOverrideUrlLoading keeps article URLs in the WebView and sends other links
 * to an external viewer.
 */
package after.glow.editor.activity;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ArticleBodyWebViewClient extends WebViewClient
{
	/**
	 * Both fields refer to an article screen, and the methods below use each of them.
	 */
	final wiki_ArticleBody articleBody;
	wiki_ArticleBody activity;
	public ArticleBodyWebViewClient (final wiki_ArticleBody value, final wiki_ArticleBody articleBody2)
	{
		this.articleBody = value;
		this.activity = articleBody2;
	}
	/**
	 * Runs when the WebView finishes a page. It decodes the coded title, checks that a global
	 * query exists, updates the title text and tracking, and handles blocked articles. Last it
	 * tells the application the article loaded and dispatches the queued events.
	 */
	public final void onPageFinished(final WebView view, final String url)
	{
		final String MIDP = "WikiWebViewClient";
	    String errorMessage;
		super.onPageFinished(view, url);
		
		activity.setProgressBarIndeterminateVisibility(false);

	    // Cleared first, so currentQuery stays empty unless the coded title supplies field 7.
	    articleBody.currentQuery="";
	   
		final String htmlTitle = view.getTitle();
		boolean gotCodedResults = false;
		boolean gotBlocked = false;
		if((htmlTitle != null) && (htmlTitle.contains("|||")))
		{
		    // The page title carries the coded results, separated by "|||".
			final String[] codedResults = htmlTitle.split("\\Q|||\\E");
			// Splitting on the literal "|||" must give at least eight fields. For example,
			// "Foo|||2|||false|||0|||0|||1|||0|||foo" gives eight: it sets mTitle to "Foo" and,
			// since field 5 is 1, marks the page blocked. With fewer fields nothing is read and
			// gotCodedResults stays false.
			if((codedResults != null) && (codedResults.length > 7)) {
				wikiApplication.mTitle = codedResults[0];
				wikiApplication.verifyLevel = Byte.parseByte( codedResults[1]);
				wikiApplication.isSearchResults = Boolean.parseBoolean(codedResults[2]);
				wikiApplication.namespace = Integer.parseInt(codedResults[3]);
				wikiApplication.namespaceNumber = Integer.parseInt(codedResults[4]);
				if(Integer.parseInt(codedResults[5])==1)
				{
					gotBlocked=true;
				}
				Integer.parseInt(codedResults[6]);
				articleBody.currentQuery = codedResults[7];
				gotCodedResults = true;
			}
			
		}

		String query = wikiApplication.getGlobalQuery();
		// With no global query the method stops here. This happens before pageLoading is cleared,
		// before the blocked check and onArticleLoaded, and before the tracker dispatch.
		if(query == null)
		{
			errorMessage = "WikiWebViewClient - onPageFinished - query was null. gotCodedResults=" + gotCodedResults + ". wikiApplication.mTitle="+wikiApplication.mTitle;
	   		Log.e("fanapp", errorMessage);
	   		Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();    
	   		wikiApplication.tracker.trackEvent(MIDP, MIDP + " - onPageFinished", "Query was null. wikiApplication.mTitle="+wikiApplication.mTitle, 0);
			return;
		}
		
        if(gotCodedResults) {
		    if(!wikiApplication.isSearchResults) {
				final String otherItems = wikiApplication.verifyLevel + " " + wikiApplication.isSearchResults + " " + wikiApplication.namespace + " " + wikiApplication.namespaceNumber;
				if(wikiApplication.debugToasts) Toast.makeText(activity, otherItems, Toast.LENGTH_SHORT).show();

		   		// A random-article request is replaced by the real title from field 0 with
		   		// underscores turned into spaces, e.g. "New_York" becomes "New York". That title
		   		// then goes to the title bar, the history and lastQuery.
		   		if((query == null) || (query.equals(activity.getString(StringIds.random_article))) ) {
			   		query = wikiApplication.mTitle.replace('_', ' ').trim();
			   		wikiApplication.query = query;
			   		
			   		// Put the correctly-cased title in the title bar
			   		if(!wikiApplication.titleBarHidden) activity.setTitle(wikiApplication.getGlobalQuery());
			   		
			   		// Save this query to the history.
			   		after.glow.editor.storage.History.markTitleViewed(wikiApplication.getGlobalQuery());
			   		wikiApplication.lastQuery = wikiApplication.getGlobalQuery();
		   		}
				// Make the search button previously hidden by onPageStarted appear again.
				if(activity.searchButton != null) {
					articleBody.searchButton.setVisibility(View.VISIBLE);
				} 
				activity.titleText.setText(StringIds.article_title);
				// query was already replaced above for random requests, so the "RANDOM" label
				// appears only if the real title equals the random-article string.
				wikiApplication.tracker.trackEvent(MIDP , MIDP + " - onPageFinished", (query.equals(activity.getString(StringIds.random_article)) ? "RANDOM" :  wikiApplication.mTitle), wikiApplication.namespace);
			} else {
				activity.titleText.setText(StringIds.search_results);
				wikiApplication.tracker.trackEvent(MIDP, MIDP + " - onPageFinished", "Search results", wikiApplication.namespace);
			}
		} else {
			// Without coded results the page counts as a failed load: its title and URL are sent
			// as events and the failure title is shown.
			Log.e("fanapp", "gotCodedResults was false for " + url);
			wikiApplication.tracker.trackEvent(MIDP, MIDP + " - onPageFinished", "No coding results", 0);
		    wikiApplication.tracker.trackEvent(MIDP, MIDP + " - onPageFinished - no coding results - htmlTitle", htmlTitle==null ? "null" : htmlTitle, 0);
			wikiApplication.tracker.trackEvent(MIDP, MIDP + " - onPageFinished - no coding results - url", url==null ? "null" : url, 0);
			activity.titleText.setText(StringIds.http_failure);
		}

		wikiApplication.pageLoading = false;
		// A blocked article is left by going back in the WebView history, or by finishing the
		// screen when there is nothing to go back to. The code after this block still runs.
		if(gotBlocked) {
			wikiApplication.tracker.trackEvent(MIDP, MIDP + " - onPageFinished - blocked for vulgarity", wikiApplication.mTitle, wikiApplication.namespace);
			Toast.makeText(activity, StringIds.blocked_article, Toast.LENGTH_LONG).show();
			if(view.canGoBack()) view.goBack();
			else activity.finish();
		}
		
		// The application hears about every load that got past the null-query check, blocked or
		// not.
		final wikiApplication application = (wikiApplication)articleBody.getApplication();
		application.onArticleLoaded(activity, gotBlocked);

		// Send the queued tracking events.
		wikiApplication.tracker.dispatch();
		return;
	}
	/**
	 * This function is called when the page begins loading.
	 */
	public final void onPageStarted(final WebView view, final String url, final Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		
		// The spinner is turned off again in onPageFinished, but the search button is shown again
		// there only for coded pages that are not search results.
		activity.setProgressBarIndeterminateVisibility(true);

		activity.titleText.setText(wikiApplication.appContext.getString(StringIds.loading) + "...");		
		if(activity.searchButton != null) articleBody.searchButton.setVisibility(View.INVISIBLE);
		
		boolean gotNewTitle=false;
		// Try and extract the title from the URL.
		Pattern titleFinder = Pattern.compile("\\&ti=(.+?)\\z");
		// The pattern takes everything after the first "&ti=" up to the end of the URL, and the
		// code then cuts that at the next '&'. For example, "...&ti=New%20York&x=1" gives
		// "New%20York", which decodes to "New York".
		String trimmedUrl = url.trim();
		Matcher titleMatcher = titleFinder.matcher(trimmedUrl);
		if( titleMatcher.find()) {
			gotNewTitle=true;
			String tempTitle = titleMatcher.group(1);
			int indexOfAmpersand = tempTitle.indexOf('&');
			
			if(indexOfAmpersand!=-1)  tempTitle = tempTitle.substring(0, indexOfAmpersand);
			
			// A decoding failure is ignored, leaving the title as it was cut from the URL.
			try{ tempTitle = URLDecoder.decode(tempTitle, "utf-8"); } catch (Exception err) { }
			
			// For language 10, do variant conversion on this title where the region needs it.
			if( (wikiApplication.languageId == 10) && ( after.glow.editor.format.LocaleInfo.isTraditionalChineseRegion())) {
				tempTitle = after.glow.editor.format.LocaleHelper.translate(tempTitle);
			}

			wikiApplication.setGlobalQuery(activity, tempTitle);
		}
		// Without a title in the URL, lastQuery is restored unless the current query is the
		// random-article string. That string is kept so onPageFinished can replace it with the
		// real title.
		if (!gotNewTitle) {
			// If there is still no valid query in the application, and the user actually
			// requested a non-RANDOM article, use the application's saved query as the
			// query for this page.
			if ( wikiApplication.getGlobalQuery()==null || 
					!wikiApplication.getGlobalQuery().equals(activity.getString(StringIds.random_article))) {
				wikiApplication.setGlobalQuery(activity, wikiApplication.lastQuery);
			}
		}
		
		// Clear the current history visit.
		articleBody.visitHistory.setCurrentVisit(activity, null);
	}

	/**
	 * Handle any error reported by the WebView by showing the failure title
	 * and loading the error page into the WebView.
	 */
	public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		
		// Only failingUrl is logged; the error page comes from a string resource and is loaded as
		// HTML.
		Log.e("fanapp", "onReceivedError() failingUrl=" + failingUrl);
		activity.titleText.setText(StringIds.http_failure);
		webview.loadData(activity.getString(StringIds.error_page),"text/html","UTF-8");
	}
	
	/**
	 * Determine if a URL is loaded in place, or an external link. External links
	 * are handled by taking the user to the browser.
	 */
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		final String MIDP="WikiWebViewClient";
	    // Returning true on every path stops the WebView from loading any URL on its own.
	    // "/w/index.php" URLs are dropped, article and text/html URLs are loaded here through
	    // loadUrl, and any other URL goes to an ACTION_VIEW intent.
	    if (url.contains("/w/index.php")) {
        } else if( (url.contains("Wikimobile_GetArticle")) || (url.contains("text/html")) ) {
        	// Article and text/html URLs are loaded in this WebView.
        	view.loadUrl(url);
        } else {
	        // Any Throwable from parsing or starting the intent, such as ActivityNotFoundException
	        // when no app handles the URL, is reported as a failed external link.
	        try
	        {
	            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            activity.startActivity(intent);
	            wikiApplication.tracker.trackEvent(MIDP, MIDP + " - External Link", url, 0);
	            Toast.makeText(activity, "Launching browser", Toast.LENGTH_SHORT).show();
        	} catch(Throwable err) {
        		wikiApplication.tracker.trackEvent(MIDP, MIDP + " - External Link Failed", url, 0);
        		Toast.makeText(activity, "Your device does not support "+url, Toast.LENGTH_LONG).show();
        	}
        }	
        return true;
	}
}
