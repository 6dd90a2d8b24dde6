package after.glow.editor.activity;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebPageChromeClient extends WebChromeClient
{
	final wiki_WebPage page;
	wiki_WebPage activity;
	public WebPageChromeClient (final wiki_WebPage value, final wiki_WebPage webPage)
	{
		this.page = value;
		this.activity = webPage;
	}
	public final void onProgressChanged(final WebView view, final int progress) {
		view.getUrl();
		
		// Update the progress meter to let the user know something is happening.
		// Between 33% and 67% the downloading label is shown.
		if (progress>33 && progress<67) activity.titleText.setText(wikiApplication.appContext.getString(StringIds.downloading) + "...");
		
		// setProgress takes 0 to 10000, so the WebView's 0 to 100 percent is scaled by 100. For
		// example, 45 becomes 4500.
		activity.setProgress(progress * 100);
	}
}
