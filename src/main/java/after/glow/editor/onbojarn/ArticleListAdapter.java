/*
 * Shows BlankRecord rows with a thumbnail, title, subtitle and date, and fetches each thumbnail
 * from the server with itself as the request listener. getView picks the thumbnail from the
 * record's flags: image holds a decoded bitmap, checked marks a failed fetch, and locked marks a
 * request already sent. onComplete matches the reply to a record by sortKey, decodes it and
 * redraws the list. The scroll listener holds back most requests while the list moves; once it
 * stops, it clears the failure flags of visible rows so they are fetched again. The activity is
 * held weakly and can be dropped and rebound through detach and attach.
 */
package after.glow.editor.onbojarn;

import after.glow.editor.DrawableResources;
import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.wikiApplication;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.model.BlankRecord;
import after.glow.editor.util.DateUtils;
import after.glow.editor.util.ImageUtils;

import android.app.ListActivity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Vector;

public final class ArticleListAdapter extends BaseAdapter implements HttpRequestListener, AbsListView.OnScrollListener
{
    /**
     * Always 0, matching the single type from getViewTypeCount, so any recycled row view can serve
     * any position.
     */
    private static int viewType = 0;

    /**
     * Weak, so the adapter does not keep the activity from being collected; null after detach.
     */
    private WeakReference<ListActivity> activityRef;
    private LayoutInflater inflater;
	public Vector<BlankRecord> items = new Vector<BlankRecord>();
    /**
     * Written by saveScrollPosition: the index of the first visible row and the pixel top of its
     * view.
     */
    public int savedFirstPosition;
    public int savedTopOffset;
    public long savedTopItemId;
    public long anchorItemId;
    public boolean loaded = false;
    /**
     * True from a touch-scroll or fling until the next idle state; getView holds back most image
     * requests while it is set.
     */
    private boolean scrolling = false;

    /**
     * Takes the inflater from the same activity; attach repeats this after detach.
     */
    public ArticleListAdapter(ListActivity activity)
    {
        this.activityRef = new WeakReference<ListActivity>(activity);
        this.inflater = LayoutInflater.from(activity);
    }
    
    /**
     * Does nothing when detached or when the activity has been collected. The top offset is 0 when
     * the list has no children and negative when the first row is partly scrolled off.
     */
    public void saveScrollPosition()
    {
        if (this.activityRef == null)
        	return;

        ListActivity activity = this.activityRef.get();
        if (activity == null)
            return;

        this.savedFirstPosition = activity.getListView().getFirstVisiblePosition();

        View firstVisibleItem = activity.getListView().getChildAt(0);
        this.savedTopOffset = firstVisibleItem == null ? 0 : firstVisibleItem.getTop();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return (this.items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return (this.items == null) || (position >= this.items.size()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns -98 when there is no list; otherwise the id is the record's sortKey, and an
        // out-of-range position throws from Vector.get.
        if (this.items == null)
        	return -98;
        
        return items.get(position).sortKey;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// Without a list or a live activity, the recycled view, which may be null, is returned
    	// unfilled.
    	if (this.items == null || this.activityRef == null)
    		return convertView;

        ListActivity activity = this.activityRef.get();
        if (activity == null)
            return convertView;

        ArticleRowHolder holder = null;
        Object tag = (convertView == null) ? null : convertView.getTag();
        // A recycled view is reused only when its tag is exactly an ArticleRowHolder; anything
        // else gets a freshly inflated row and holder.
        if ((tag == null) || (tag.getClass() != ArticleRowHolder.class))
        {
            convertView = this.inflater.inflate(LayoutIds.articleListItem, null);

            holder = new ArticleRowHolder();
            holder.imageView = (ImageView) convertView.findViewById(ViewIds.articleImage);
            holder.actionButton = (Button) convertView.findViewById(ViewIds.articleButton);
            holder.rowLayout = (LinearLayout) convertView.findViewById(ViewIds.articleRow);
            holder.titleView = (TextView) convertView.findViewById(ViewIds.articleTitle);
            holder.subtitleView = (TextView) convertView.findViewById(ViewIds.articleSubtitle);
            holder.dateView = (TextView) convertView.findViewById(ViewIds.articleDate);
            convertView.setTag(holder);
        }
        else
            holder = (ArticleRowHolder) convertView.getTag();

        // A position past the end leaves the row unfilled, with whatever content it held before.
        if (this.items.size() > position)
        {
        	BlankRecord item = this.items.get(position);
        	
        	if (wikiApplication.sdkVersion <= 3)
        	{
        		// Older platforms: drop the action button and let the row itself take the clicks.
        		ViewGroup mightBeGroup = (ViewGroup) holder.actionButton.getParent();
        		 if (mightBeGroup != null)
                     mightBeGroup.removeView(holder.actionButton);
                
        		 holder.titleView.setClickable(false);
        		 holder.titleView.setFocusable(false);
        		 holder.imageView.setClickable(false);
        		 holder.imageView.setFocusable(false);
        		 holder.rowLayout.setClickable(false);
        		 holder.rowLayout.setFocusable(false);
        	}
        	
            // The image, button and layout views each store the row position as their tag, so it
            // can be read back from the view.
            holder.imageView.setTag(Integer.valueOf(position));
            Resources r = activity.getResources();
            // Stays null below SDK 4, where the image view is set directly rather than through a
            // LayerDrawable.
            Drawable layers[] = null;

            // Do layered drawables using raw Drawables, only if we can.
            if (wikiApplication.sdkVersion >= 4)
            {            	
            	// Rows at or past freeLimit are locked for non-premium users. With freeLimit 5,
            	// position 4 gets one layer and position 5 gets two, with the locked drawable
            	// above the thumbnail because later LayerDrawable layers draw on top.
            	boolean paid = wikiApplication.isPremium() || position < wikiApplication.freeLimit;
            	layers = paid ? new Drawable[1] : new Drawable[2];
            	if (!paid)
                layers[1] = r.getDrawable(DrawableResources.drawableLocked);
            }

            if (item.image != null)
            {
                if (wikiApplication.sdkVersion >= 4)
                {
                	Bitmap b = item.image;
                    layers[0] = ImageUtils.toDrawable(r, b);
                    
                    boolean paid = wikiApplication.isPremium() || position < wikiApplication.freeLimit;
                    if (!paid)
                    layers[0].setAlpha(75);
                }
                else
                {
                    holder.imageView.setImageBitmap(item.image);
                }
            }
            else
	        if (item.checked == true)
	        {
	            // A failed fetch shows the failure image, and no request is sent until the flag is
	            // cleared when scrolling stops.
	            if (wikiApplication.sdkVersion >= 4)
	                layers[0] = r.getDrawable(DrawableResources.imageFailed);
	            else
	                holder.imageView.setImageResource(DrawableResources.imageFailed);
	        }
            else
            if (item.tag.contains("http://"))
            {
                if (wikiApplication.sdkVersion >= 4)
                    layers[0] = r.getDrawable(DrawableResources.imageLoading);
                else
                    holder.imageView.setImageResource(DrawableResources.imageLoading);
                
                // Now and then an image is requested even while scrolling.
                boolean doItNowDammit = (System.currentTimeMillis() % 10) == 0;

                // Only if we're not scrolling should we download an image.
                if ((this.scrolling == false || doItNowDammit) && !wikiApplication.offlineMode && !item.locked)
                {
                	// Set before the request goes out, so redraws while it is pending send no
                	// second one. While scrolling, a current time in milliseconds ending in 0 lets
                	// about one call in ten through.
                	item.locked = true;
                    // Builds the ScaleImage request with maxw 150, maxh 100 and the record's tag,
                    // URL-encoded with DateUtils.urlEncode, as imgurl.
                    String params = "Command=ScaleImage&usecache=1&maxw=150&maxh=100&if=jpg&imgurl=" + DateUtils.urlEncode(item.tag);
                    // sortKey is the request id. onComplete hands the result to the first
                    // record with that key.
                    NetworkRequest.execute(this, activity, wikiApplication.serverUrl, params, false, false, 30000, item.sortKey);
                }
            }
            else
            {
                // A record with no image, no failure and no http link shows the no-image drawable.
                if (wikiApplication.sdkVersion >= 4)
                    layers[0] = r.getDrawable(DrawableResources.noImage);
	            else
	                holder.imageView.setImageResource(DrawableResources.noImage);
            }

            // On SDK 4 and later, every branch above has filled layers[0], so the stack is
            // complete here.
            if (wikiApplication.sdkVersion >= 4)
            {
            	LayerDrawable layerDrawable = new LayerDrawable(layers);
                holder.imageView.setImageDrawable(layerDrawable);        		
            }
            
            holder.actionButton.setTag(Integer.valueOf(position));
			holder.rowLayout.setTag(Integer.valueOf(position));

            holder.titleView.setText(item.artist);

            String albumName = item.album;
            holder.subtitleView.setText(albumName);

            // The publishedOn string carries an XX placeholder, which is replaced with the
            // record's id formatted as a date.
            holder.dateView.setText(activity.getString(StringIds.publishedOn).replace("XX", DateUtils.formatDate(item.id, "MMMMM d, yyyy")));
        }

        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Nothing needed.
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Every state change sets the scrolling flag; only the idle state also saves the position
        // and retries failed images.
        switch (scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	this.scrolling = false;
                saveScrollPosition();

            	// Scrolling stopped: clear the failure flags of the visible items
                // so that their images are requested again.

            	for (int i = view.getFirstVisiblePosition(), n = view.getLastVisiblePosition(); i <= n; i++)
                {
        	     	// Indices at or past the list size are skipped: with visible positions 3 to 9
        	     	// and 8 records, only 3 to 7 are examined.
        	     	if (i >= this.items.size())
        	     		continue;
                	
                	BlankRecord item = this.items.get(i);
                	
                	// Only failed records are reset; clearing locked lets getView send a new
                	// request, while records with a pending request stay locked.
                	if (item != null && item.checked == true)
                	{
                		item.checked = false;
                        item.locked = false;
                	}
                }            	

                // Redraws the rows, which sends the retried requests now that scrolling is false.
                notifyDataSetChanged();
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            	this.scrolling = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	this.scrolling = true;
                break;
        }
    }

    /**
     * After detach, getView and saveScrollPosition return early until attach supplies a new
     * activity.
     */
    public void detach() 
    {
        this.activityRef = null;
        this.inflater = null;
    }

    public void attach(ListActivity activity) 
    {
        this.activityRef = new WeakReference<ListActivity>(activity);
        this.inflater = LayoutInflater.from(activity);
    }

	@Override
	public void onComplete(NetworkRequest request) 
	{
		// The request type carries the sortKey passed to execute in getView, so it identifies the
		// record.
		long id = request.getType();
		
		// Find the record whose id matches the id of this request.
		BlankRecord item = null;
		// Takes the first record with that sortKey; if several share it, only the first receives
		// the result.
		if (this.items == null)
			;
		else
        for (BlankRecord tt : this.items) 
        {
        	if (tt.sortKey != id) 
       			continue;

        	item = tt;
       		break;
        }

        int status = request.getStatus();
        byte[] imageData = request.getData();
        // A reply without a stream is handled as status 2 and takes the failure path.
        if (request.getStream() == null)
        	status = 2;
        
        switch (status)
        {
            // Failure codes mark the record failed only if it has no image yet. locked stays set,
            // so no retry happens until scrolling next stops.
            case 1:
            case 2:
            case 3:
            {
            	// The request failed: show the failure image for now.
            	if (item != null)
                {
        			if (item.image == null)
                	    item.checked = true;
        		}
            	break;
            }

            // Status 4 carries image data; any unlisted status changes nothing but still redraws.
            case 4:
            {
				int size = request.getDataLength();
        		if (item != null)
				{
        			// An existing image is kept, and the method returns without redrawing.
        			if (item.image != null)
        			{
        				Log.e("fanapp", "onHTTPRequestDone() for NewsArticleLink id " + id + ": mGalleryBitmap was not null! Ignoring data.");
        				return;
        			}
        			
        			if (imageData == null)
        			{
        				item.image = null;
	            		item.checked = true;
	            		Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + item.artist + " of size " + size + " had null imageData.");
	            		break;
        			}

				    // Only replies of 5 to 80000 bytes are decoded; a 90000-byte reply is dropped
				    // and marked failed.
				    if (size > 80000 || size < 5)
				    {
            			item.image = null;
	            		item.checked = true;
	            		Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + item.artist + " of size " + size + " is odd. Ignoring.");
	            		break;
				    }
				
        			// Throwable is caught, so an OutOfMemoryError from a large decode also ends as
        			// a failed record.
        			try
        			{
      				  	item.image = BitmapFactory.decodeByteArray(imageData, 0, size, wikiApplication.decodeOptions);
            		}
        			catch (Throwable e)
        			{
        				item.image = null;
        				item.checked = true;
        				Log.e("fanapp", "Image " + id + " threw " + e);
        			}
        			
        			// decodeByteArray returns null for data it cannot decode, and that case is
        			// marked failed here as well.
        			if (item.image == null)
        				// A failed decode shows the failure image instead.
        				item.checked = true;
        		}
	            else
				{
        	        Log.e("fanapp", "onHTTPRequestDone() for NewsArticleLink id " + id + " was null!");
				}
            }
        }

		// Redraws so the new image or failure drawable appears.
		if (this.items != null)
			notifyDataSetChanged();
	}

	@Override
	public void onProgress(NetworkRequest request, int offset) 
	{
		// Do nothing by default.
	}

	@Override
	public void onText(String url) {
	}
}
