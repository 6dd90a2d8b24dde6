/*
 * Shows the stored history titles in a list and reloads them from History.getAllHistory on every
 * onResume. Each reload also updates the count line and restores the adapter's saved scroll
 * offset. Tapping a row or a title view saves the scroll state, sets the global query and opens
 * wiki_ArticleTabs. The remove handler deletes one title and reruns onResume to rebuild the list.
 * The shared adapter is detached in onDestroy, attached again on the next resume, and paused while
 * the window lacks focus.
 */
package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.onbojarn.StringListAdapter;
import after.glow.editor.ads.AdManager;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.storage.History;
import after.glow.editor.wikiApplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

/**
 * Lists the titles stored by History. The adapter is kept in wikiApplication.historyAdapter,
 * so later instances reuse it along with its scroll position.
 */
public class wiki_History extends _wiki_BonfireListActivity {
	/**
	 * Same object as wikiApplication.historyAdapter after onResume; null before the first resume,
	 * hence the check in onDestroy.
	 */
	StringListAdapter historyAdapter;

	@Override
	public final int getAdSlot() {
		return AdManager.HISTORY;
	}
	@Override
	final String getTitleText()
	{
		return getString(StringIds.historyTitle);
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
	        intent.getExtras();
        }
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(IdResources.historyMenu, menu);
        return true;
    }
    
	@Override
	protected void onDestroy() {
		if (historyAdapter != null) {
			// Detached before super.onDestroy; a later onResume attaches it to the new instance.
			historyAdapter.detach();
		}
		super.onDestroy();
	}	

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
		
        // The adapter's item at a position is the title String, hence the cast.
        openArticle((String)historyAdapter.getItem(position));
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	if (item.getItemId() == ViewIds.clearHistoryItem)
    	{
    		// The dialog cannot be cancelled, so the user must choose; both listeners receive this
    		// activity.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(StringIds.clearHistoryMessage)
    			   .setCancelable(false)
    	           .setPositiveButton(StringIds.clearLabel, new HistoryClearListener(this))
    	           .setNegativeButton(StringIds.cancelLabel, new HistoryCancelListener(this));
    		    AlertDialog alert = builder.create();
    		    alert.show();
    	} else {
    		wikiApplication.handleMenuItem(this, item);
    	}
        
		// Both branches fall through to super's result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		historyAdapter = wikiApplication.historyAdapter;
		if (historyAdapter == null) {
			// first time we've been shown - create the shared adapter
			historyAdapter = new StringListAdapter(this);
			listView.setAdapter(historyAdapter);
			
			wikiApplication.historyAdapter = historyAdapter;
		} else {
			// already shown before, keep the previous scroll pos.
			listView.setAdapter(historyAdapter);
			historyAdapter.attach(this);
		}
		// The adapter receives scroll events; its firstVisiblePosition and firstVisibleTop are
		// used at the end of this method.
		listView.setOnScrollListener(historyAdapter);
		
		// Cleared before refilling so entries do not pile up across resumes; a null history leaves
		// the list empty.
		historyAdapter.items.clear();
		Vector<String> history = History.getAllHistory();
		if (history != null) {
			// populate back into the list adapter
			historyAdapter.items.addAll(history);
		}
    	// show the total number
    	String st = getString(StringIds.historyCountFormat);
    	// With 12 titles, "XX" becomes "12" in the localized format.
    	st = st.replace("XX", LocaleInfo.numberFormat.format(historyAdapter.items.size()));
    	statusText.setText(st);
		
		historyAdapter.notifyDataSetChanged();
		
		if (historyAdapter.items!=null && historyAdapter.items.size()>0) {
			// The offset is restored only when there are rows to scroll to.
			listView.setSelectionFromTop(historyAdapter.firstVisiblePosition, historyAdapter.firstVisibleTop);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (historyAdapter != null) {
			// The adapter stays paused while another window has focus.
			historyAdapter.paused = !hasFocus;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////// BUTTON HANDLERS //////////////////////////////////

	public void removeButtonClickHandler(final View v) 
	{
		// Each row's view carries its title as the tag.
		final String theRealTitle = (String)v.getTag();

		// remove the entry
		if (History.deleteHistoryItem(theRealTitle))
		{
    		wikiApplication.tracker.trackEvent("wiki_History", "wiki_History - Removed article", theRealTitle, 0);
    		wikiApplication.tracker.dispatch();
			// success
			onResume();
		} else {
			Toast toast = Toast.makeText(this, "Could not delete '" + theRealTitle + "' from history", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	private void openArticle(final String theRealTitle) {
		// Saved before leaving, so the next onResume returns to this position.
		historyAdapter.saveScrollState();

		if (theRealTitle != null)
		{
			// Other screens, such as wiki_GoogleImages, read this global query in onResume.
			wikiApplication.setGlobalQuery(this, theRealTitle);
	        Intent startArticleIntent = new Intent(this, wiki_ArticleTabs.class);
	        startActivity(startArticleIntent); 
		} else {
			Log.e("fanapp", "titleClickHandler(): am.mRealTitle = null");
		}
		// The event is recorded even when the title is null.
		wikiApplication.tracker.trackEvent("wiki_History", "wiki_History - Chose article", theRealTitle, 0);
		wikiApplication.tracker.dispatch();
	}
	
	public void titleClickHandler(final View v) 
	{
		final String theRealTitle = (String)v.getTag();
		
		openArticle(theRealTitle);
	}
}
