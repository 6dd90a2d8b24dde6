package after.glow.editor.activity;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ArticleBodyChromeClient extends WebChromeClient
{
	final wiki_ArticleBody articleBody;
	wiki_ArticleBody activity;
	public ArticleBodyChromeClient (final wiki_ArticleBody value, final wiki_ArticleBody articleBody2)
	{
		this.articleBody = value;
		this.activity = articleBody2;
	}
	public final void onProgressChanged(final WebView view, final int progress) {
		view.getUrl();
		
		// Update the progress meter to let the user know something is happening.
		// Between 33% and 67% the downloading label is shown.
		if (progress>33 && progress<67) activity.titleText.setText(wikiApplication.appContext.getString(StringIds.downloading) + "...");
		
		// setProgress takes 0 to 10000, so the 0 to 100 percent is scaled by 100. For example, 50
		// becomes 5000.
		activity.setProgress(progress * 100);
	}
}
