package after.glow.editor.activity;

import after.glow.editor.wikiApplication;

import android.widget.Toast;

import java.lang.ref.WeakReference;

final class LiveFeedRefreshTask implements Runnable
{
	final wiki_LiveFeed feed;
	WeakReference<wiki_LiveFeed> feedRef;
	
	public LiveFeedRefreshTask(final wiki_LiveFeed value, final wiki_LiveFeed feedRefArg) {
		this.feed = value;
		feedRef = new WeakReference<wiki_LiveFeed>(feedRefArg);
	}
	
	/**
	 * Runs every 500 ms. It moves pending feed items to the top of the list and redraws. It stops
	 * once the activity is collected or destroyed, or has no adapter.
	 */
	public final void run() {
		wiki_LiveFeed ourParentObject = feedRef.get();

		if( (ourParentObject == null) || 
			(ourParentObject.destroyed) || 
			(ourParentObject.adapter == null) ) {
			return;
		}
		
		// Increment the number of times the task has been fired. Note that operations take place
		// on this instance variable, not on the locally assigned one above.
		feed.tickCount++;
		
        if(wikiApplication.debugTimers)
        {
			Toast.makeText(ourParentObject, "EverySecondTask fired: " + (System.currentTimeMillis() / 1000) , Toast.LENGTH_SHORT).show();
		}

        boolean autoPlayed=false;
        if(	(ourParentObject.adapter.articles != null) && 
			(ourParentObject.adapter.articles.size() > 0) ) {
			if( (ourParentObject.listView.getFirstVisiblePosition() == 0) && 
				(ourParentObject.hasWindowFocus()) ) { 
				// Ready to put another article into view, but is it time?
				if((feed.tickCount % 3)==0)
				{
					// Takes the last pending item and inserts it at position 0.
					after.glow.editor.model.ListItem article = ourParentObject.adapter.articles.lastElement();
					ourParentObject.adapter.articles.remove(article);
					ourParentObject.adapter.items.add(0, article);
					ourParentObject.updateHeader();
					autoPlayed=true;
					// smoothScrollToPosition needs API level 8, so older devices skip the scroll.
					if(wikiApplication.sdkVersion>=8) {
						// Scroll the list back to the newly added item at the top.
						ourParentObject.listView.setSelection(1);
						ourParentObject.listView.smoothScrollToPosition(0);
					}
				}
			}
		}
		
		boolean redrawWhileScrolling = (System.currentTimeMillis() % 3)==0;
		// Redraws when idle, or on one millisecond count in three while scrolling. A tick that
		// inserted an item skips this redraw.
		if( (!ourParentObject.adapter.scrolling) ^
			(ourParentObject.adapter.scrolling && redrawWhileScrolling)) {
			if(ourParentObject.hasWindowFocus())
			{
				if(!autoPlayed) {
					ourParentObject.adapter.notifyDataSetChanged();
				}
			}
		}
		
		this.feed.refreshHandler.removeCallbacks(this);
		this.feed.refreshHandler.postDelayed(this, 500);
	}
}
