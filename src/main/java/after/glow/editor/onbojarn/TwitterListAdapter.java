/*
 * Lists SearchRecord rows with icon, title, category and posting time in a ListActivity, plus a
 * warning footer that takes the place of rows past freeLimit for non-premium users. Icons are
 * fetched with NetworkRequest keyed by the record's queuedAt. onComplete finds the record by that
 * id and either stores a decoded preview or sets matched to mark failure, then redraws. Scroll
 * state gates fetching: while scrolling, a request starts only when the clock's milliseconds end
 * in 0. When scrolling stops, the position is saved and visible failures are cleared so they
 * retry. release drops the activity and inflater, and setActivity restores both.
 */
package after.glow.editor.onbojarn;

import after.glow.editor.activity.wiki_TwitterTweets;
import after.glow.editor.billing.BillingManager;
import after.glow.editor.model.SearchRecord;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.wikiApplication;

import android.app.ListActivity;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Vector;

public final class TwitterListAdapter extends BaseAdapter
	implements HttpRequestListener, AbsListView.OnScrollListener
{
	public Vector<SearchRecord> tweets;
	public boolean hasPendingLoad;
	private WeakReference<ListActivity> activityRef;
	private LayoutInflater inflater;
	private static int VIEW_TYPE_ITEM = 0;
	private static int VIEW_TYPE_FOOTER = 1;
	public boolean isScrolling = false;
	public int firstVisibleIndex;
	public int listTop;
	public long savedItemId;
	public long savedTimestamp;
	
	public TwitterListAdapter(ListActivity activity)
	{
		tweets = new Vector<SearchRecord>();
		hasPendingLoad = false;
		activityRef = new WeakReference<ListActivity>(activity);
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public final int getCount()
	{
		// With freeLimit 20, 35 tweets and no premium, the count is 21: twenty tweet rows and the
		// footer at position 20; premium shows all 35.
		return tweets == null ? 0 :
				!shouldShowFooter() ? tweets.size() :
					wikiApplication.freeLimit + 1;
	}
	
	private boolean shouldShowFooter()
	{
		return !wikiApplication.isPremium() &&
				tweets != null && tweets.size() > wikiApplication.freeLimit; 
	}
	
	@Override
	public final Object getItem(int index)
	{
		return tweets != null && index < tweets.size() ? tweets.get(index) : null;
	}
	
	@Override
	public final long getItemId(int index)
	{
		// The footer row gets BillingManager.INVALID_REQUEST_ID; tweet rows use queuedAt, the same
		// value that keys their image requests.
		return tweets == null ? -98 : !shouldShowFooter() ? tweets.get(index).queuedAt :
					index >= wikiApplication.freeLimit ? BillingManager.INVALID_REQUEST_ID :
					tweets.get(index).queuedAt;
	}
	
	@Override
	public final int getItemViewType(int position)
	{
		return tweets == null ? VIEW_TYPE_ITEM :
			   !shouldShowFooter() ? VIEW_TYPE_ITEM :
			   position >= wikiApplication.freeLimit ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
	}
	
	@Override
	public final View getView(int index, View convertView, ViewGroup parent)
	{
		// Without data or an activity, the recycled view (possibly null) is handed back unchanged.
		if (tweets == null || activityRef == null)
			return convertView;
		
		ListActivity activity = activityRef.get();
		if (activity == null)
			return convertView;
		
		long now = System.currentTimeMillis();
		View result = convertView;
		String text = null;

		Object tag = result==null ? null : result.getTag();
		if (getItemViewType(index) == VIEW_TYPE_FOOTER)
		{
			// "XX" in the warning is replaced by the total number of tweets, not by the number
			// hidden.
			text = activity.getString(
					after.glow.editor.StringIds.lockedTweetsWarning).replace("XX",
					Integer.toString(tweets.size()));
			TitleViewHolder holder;
			// The holder's class tells footer views from tweet rows, so a recycled view of the
			// other type is replaced by a freshly inflated one.
			if (tag == null || tag.getClass() != TitleViewHolder.class)
			{
				holder = new TitleViewHolder();
				result = inflater.inflate(after.glow.editor.LayoutIds.wikiWarning, null);
				holder.title = (TextView) result.findViewById(after.glow.editor.ViewIds.warningText);
				holder.title.setText(text);
				result.setTag(holder);
			} else
				holder = (TitleViewHolder) tag;
			holder.title.setText(text);
			
		} else	// VIEW_TYPE_ITEM
		{
			ImageRowHolder rowHolder;
			
			if (tag != null && tag.getClass() == ImageRowHolder.class)
				rowHolder = (ImageRowHolder) result.getTag();
			else
			{
				result = inflater.inflate(after.glow.editor.LayoutIds.wd_list_item, null);
				rowHolder = new ImageRowHolder();
				rowHolder.imageView = (ImageView) result.findViewById(after.glow.editor.ViewIds.wiki_item_icon);
				rowHolder.titleView = (TextView) result.findViewById(after.glow.editor.ViewIds.wiki_item_title);
				rowHolder.subtitleView = (TextView) result.findViewById(after.glow.editor.ViewIds.wiki_item_detail);
				rowHolder.summaryView = (TextView) result.findViewById(after.glow.editor.ViewIds.wiki_item_explanation);
				result.setTag(rowHolder);
			}

			if (tweets.size() > index)
			{	
				SearchRecord srec = tweets.get(index);
				
				if (srec.preview != null)
				{
					rowHolder.imageView.setImageBitmap(srec.preview);
				} else if (srec.matched)
				{
					rowHolder.imageView.setImageResource(after.glow.editor.DrawableResources.drawableFavorite);
				} else if (srec.keywords.contains("http://"))
				{
					rowHolder.imageView.setImageBitmap(null);
					// starred marks a request as started, so the same record is not requested
					// again until onScrollStateChanged clears it. Offline mode blocks every fetch.
					boolean coin = System.currentTimeMillis() % 10 == 0;
					if ((!isScrolling || coin) && !wikiApplication.offlineMode &&
							!srec.starred)
					{
						srec.starred = true;
						NetworkRequest.execute(this, activity, srec.keywords, "",false,
								 true, 30000, srec.queuedAt);
					}
				}
				else
				{
					rowHolder.imageView.setImageResource(after.glow.editor.DrawableResources.drawableTitleBar);
				}
				if (wikiApplication.logLevel <= Log.DEBUG)
					rowHolder.titleView.setText(srec.searchText);
				else
				{	
					rowHolder.titleView.setText(srec.searchText, TextView.BufferType.SPANNABLE);
					Spannable spannable = (Spannable) rowHolder.titleView.getText();
					if (srec.note != null && srec.note.contains("http://"))
					{
						int ix2 = srec.searchText.indexOf(srec.note);
						if (ix2 != -1)
						{
							spannable.setSpan(new ForegroundColorSpan(0xff0084b4),
								ix2, ix2 + srec.note.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					SearchRecord.highlightWords(spannable, srec,
							((wiki_TwitterTweets)activity).searchQuery);
				}
				
				rowHolder.subtitleView.setText(srec.category);

				// Ages are measured after subtracting timeOffset. Below 30 days (30 × 86,400,000
				// ms), a relative time is shown; a record from two hours ago passes 7,200,000 ms
				// to formatElapsed, and the result replaces "XX" in postedAgo.
				if (now - wikiApplication.timeOffset - srec.serial < 86400000L * 30)
				{
					String relTime;
					relTime = after.glow.editor.util.DateUtils.formatElapsed (now - wikiApplication.timeOffset -
							srec.serial, wikiApplication.languageId);
					rowHolder.summaryView.setText(activity.getString(
							after.glow.editor.StringIds.postedAgo).
							replace("XX", relTime));
				} else
				{
					String dateText = after.glow.editor.util.DateUtils.formatDate(srec.serial, "MMMMM d, yyyy");
					rowHolder.summaryView.setText(
							activity.getString(after.glow.editor.StringIds.postedOn).replace("XX",dateText));
				}
			}
		}
		return result;
	}

	@Override
	public final void onText(String requestURI)
	{}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch(scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isScrolling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScrolling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isScrolling = false;
				
				saveScrollPosition();

				int firstItem = view.getFirstVisiblePosition();
				int lastItem = view.getLastVisiblePosition();
				SearchRecord srec;
				// The i < tweets.size() bound skips the footer position if visible. Clearing
				// matched and starred lets failed icons be requested again when getView runs after
				// notifyDataSetChanged.
				for(int i = firstItem; i <= lastItem && i < tweets.size(); i ++)
				{
					if ((srec = tweets.get(i)) != null)
					{
						if (srec.matched)
						{
							srec.matched = false;
							srec.starred = false;
						}
					}
				}
				
				notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	public final void saveScrollPosition()
	{
		if (activityRef == null)
			return;
		ListActivity activity = activityRef.get();
		if (activity == null)
			return;
		// Stores the first visible position and the pixel top of the first child, or 0 when the
		// list has no children.
		firstVisibleIndex = activity.getListView().getFirstVisiblePosition();
		View itemView = activity.getListView().getChildAt(0);
		listTop = (itemView == null) ? 0 : itemView.getTop();
	}
	
	/**
	 * After this, getView returns convertView and saveScrollPosition does nothing until
	 * setActivity is called.
	 */
	public final void release()
	{
		activityRef = null;
		inflater = null;
	}

	@Override
	public final void onComplete(
			after.glow.editor.network.NetworkRequest request)
	{
		// The request type is the queuedAt given in getView; the first record with that id is
		// used, and rec stays null if none matches.
		long requestId = request.getType();
		SearchRecord rec = null;
		Vector<SearchRecord> records = tweets;
		if (records != null)
		{
			for(SearchRecord test : records)
			{
				if (test.queuedAt == requestId)
				{
					rec = test;
					break;
				}
			}
		}
		
		int status = request.getStatus();
		byte imageData[] = request.getData();
		switch(request.getStream() == null ? 2 : status)
		{
			case 1:
			case 2:
			case 3:
			{
				// A failure sets matched but leaves starred set, so no new request starts until
				// scrolling stops over the row.
				if (rec != null && rec.preview == null)
				{
					rec.matched = true;
					
				}
				break;
			} case 4:
			{
				int nreturned = request.getDataLength();
				if (rec != null)
				{
					// A record that already has a preview keeps it, and this return skips the
					// redraw.
					if (rec.preview != null)
					{
						Log.e("fanapp","onHTTPRequestDone() for WikiTweet id " + requestId + ": mGalleryBitmap was not null! Ignoring data.");
						return;
					}
					if (imageData == null)
					{
						rec.preview = null;
						rec.matched = true;
						Log.e("fanapp","TwitterListAdapter.onHTTPRequestDone: Tweet " + rec.searchText + " of size " + nreturned + " had null imageData.");
						break;
					} else if (nreturned > 120000 || nreturned < 5)
					{
						Log.e("fanapp","TwitterListAdapter.onHTTPRequestDone: Tweet " + rec.searchText + " of size " + nreturned + " is odd. Ignoring.");
						rec.preview = null;
						rec.matched = true;
						break;
					}
					
					try
					{
						rec.preview =
							BitmapFactory.decodeByteArray(imageData, 0,
								nreturned, wikiApplication.decodeOptions);
					}catch(Throwable t)
					{
						rec.preview = null;
						rec.matched = true;
						Log.e("fanapp","Image " + requestId + " threw " + t);
					}
					// decodeByteArray returns null for data it cannot decode without throwing, so
					// this catches that case too.
					if (rec.preview == null)
						rec.matched = true;
				} else
					Log.e("fanapp","onHTTPRequestDone() for WikiTweet id " + requestId + " was null!");
				break;
			}
		}
		// Every path that reaches here redraws, including statuses that match no case.
		if (tweets != null)
			notifyDataSetChanged();
	}

	@Override
	public final void onProgress(
			after.glow.editor.network.NetworkRequest request, int percentDone)
	{
	}
	
	public final void setActivity(ListActivity activity)
	{
		activityRef = new WeakReference<ListActivity>(activity);
		inflater = LayoutInflater.from(activity);
	}
}
