/*
 * Self-rescheduling timer task that redraws the tweets list every 1000 ms while its screen is
 * alive. The screen is held weakly, so the chain stops once the screen is collected, destroyed or
 * has no adapter. Removing callbacks before postDelayed keeps only one copy pending.
 */
package after.glow.editor.activity;

import after.glow.editor.wikiApplication;

import android.widget.Toast;

import java.lang.ref.WeakReference;

final class TweetsRefreshTask implements Runnable
{
	final wiki_TwitterTweets tweets;
	WeakReference<wiki_TwitterTweets> tweetsRef;
	
	public TweetsRefreshTask(final wiki_TwitterTweets value, final wiki_TwitterTweets tweetsRefArg) {
		this.tweets = value;
		tweetsRef = new WeakReference<wiki_TwitterTweets>(tweetsRefArg);
	}
	
	public final void run() {
		wiki_TwitterTweets ourParentObject = tweetsRef.get();

		if( (ourParentObject == null) || 
			(ourParentObject.destroyed) || 
			(ourParentObject.adapter == null) ) {
			return;
		}
		
		// Increment the number of times the task has been fired. Note that operations take place
		// on this instance variable, not on the locally assigned one above.
		tweets.tickCount++;
		
        if(wikiApplication.debugTimers)
        {
			Toast.makeText(ourParentObject, "EverySecondTask fired: " + (System.currentTimeMillis() / 1000) , Toast.LENGTH_SHORT).show();
		}

		// When not scrolling the list always redraws. While scrolling it redraws only when the
		// current millisecond count is divisible by 3, e.g. 1002 ms yes, 1003 ms no.
		boolean redrawWhileScrolling = (System.currentTimeMillis() % 3)==0;
		if( (!ourParentObject.adapter.isScrolling) ^
			(ourParentObject.adapter.isScrolling && redrawWhileScrolling)) {
			if(ourParentObject.hasWindowFocus())
			{
				ourParentObject.adapter.notifyDataSetChanged();
			}
		}
		
		this.tweets.refreshHandler.removeCallbacks(this);
		this.tweets.refreshHandler.postDelayed(this, 1000);
	}
}
