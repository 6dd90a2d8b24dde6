/*
 * Binds a Vector of Track records to list rows and downloads row images lazily over the network.
 * getView reuses or inflates a row with a holder, fills its texts from the track's fields, and
 * picks an image: the decoded cover, a fallback when the track is marked local, or a logo while it
 * starts a download keyed by addedAt. onComplete finds the track by that key, decodes the bytes
 * into cover or marks the track local on failure, then refreshes the list. Scroll state gates
 * fetching, and an idle scroll clears the local mark on visible tracks so their downloads are
 * retried.
 */
package after.glow.editor.onbojarn;

import after.glow.editor.LayoutIds;
import after.glow.editor.ViewIds;
import after.glow.editor.model.Track;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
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

/**
 * YouTube Video List Adapter
 *
 */
public final class YouTubeListAdapter extends BaseAdapter implements HttpRequestListener, AbsListView.OnScrollListener {
    /**
     * Read by getView, onScrollStateChanged and onComplete, which all look up tracks by index or
     * by addedAt.
     */
    public Vector<after.glow.editor.model.Track> items = new Vector<Track>();
    /**
     * Held weakly so the adapter does not keep the activity alive; getView and saveScrollPosition
     * return early once it is cleared or released.
     */
    private WeakReference<ListActivity> activityRef;
    private LayoutInflater inflater;
    /**
     * Returned by getItemViewType for every row, so it must stay below the count of 1 that
     * getViewTypeCount reports.
     */
    private static int viewType = 0;
    private static int otherViewType = 1;

    public boolean loading = false;

    public YouTubeListAdapter(ListActivity activity) {
        activityRef = new WeakReference<ListActivity>(activity);
        inflater = LayoutInflater.from(activity);
    }

    public long lastUpdateTime;
    public long lastRequestTime;

    /**
     * Set by saveScrollPosition: the adapter index of the top row and that row's pixel top, which
     * is 0 when the list has no children.
     */
    public int firstVisiblePosition;
    public int firstVisibleOffset;
    /**
     * True during a touch scroll or fling and false once idle; getView reads it to hold back image
     * downloads.
     */
    private boolean isScrolling = false;

    /**
     * Called on every idle scroll; leaves both fields unchanged when no activity is attached.
     */
    public final void saveScrollPosition() {
        if (activityRef != null) {
            ListActivity activity = activityRef.get();
            if (activity != null) {
                firstVisiblePosition = activity.getListView().getFirstVisiblePosition();
                View firstRow = activity.getListView().getChildAt(0);
                firstVisibleOffset = firstRow == null ? 0 : firstRow.getTop();
            }
        }
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Positions at or past the end give null rather than an exception.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    public final long getItemId(int position) {
        // The track's addedAt doubles as its row id and as the key for its image download; -98 is
        // returned when there is no list.
        return items == null ? -98 : items.get(position).addedAt;
    }

    @Override
    public final int getItemViewType(int position) {
        return viewType;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // With no list or no activity, the recycled view is handed back unchanged and no binding
        // is done.
        if (items == null || activityRef == null) return convertView;
        ListActivity activity = activityRef.get();
        if (activity == null) return convertView;
        long now = System.currentTimeMillis();
        ButtonRowViewHolder holder;
        // A view is reused only when its tag is exactly a ButtonRowViewHolder; any other tag gets
        // a fresh inflation.
        if (convertView == null ||
                convertView.getTag() == null ||
                convertView.getTag().getClass() != ButtonRowViewHolder.class) {
            // create a new view
            convertView = inflater.inflate(LayoutIds.videoListRow, null);
            // set up the ViewHolder
            holder = new ButtonRowViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ViewIds.rowImage);
            holder.actionButton = (Button) convertView.findViewById(ViewIds.rowButton);
            holder.container = (LinearLayout) convertView.findViewById(ViewIds.rowContainer);
            holder.count = (TextView) convertView.findViewById(ViewIds.rowTitle);
            holder.header = (TextView) convertView.findViewById(ViewIds.rowSubtitle);
            holder.date = (TextView) convertView.findViewById(ViewIds.rowDuration);
            holder.footer = (TextView) convertView.findViewById(ViewIds.rowPlayCount);
            holder.label = (TextView) convertView.findViewById(ViewIds.rowRating);
            holder.summary = (TextView) convertView.findViewById(ViewIds.rowDate);
            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ButtonRowViewHolder) convertView.getTag();
        }

        // get the model object
        if (items.size() <= position) return convertView;
        // The size check above covers rows requested after the list shrank; the view is then
        // returned with its old contents.
        Track playItem = items.get(position);
        // update the ViewHolder with data from the model
        if (after.glow.editor.wikiApplication.sdkVersion <= 3) {
            // On SDK 3 and below the action button is removed, and the other children are made
            // neither clickable nor focusable, so taps and focus go to the row itself.
            ViewGroup viewParent = (ViewGroup) holder.actionButton.getParent();
            if (viewParent != null) viewParent.removeView(holder.actionButton);
            holder.count.setClickable(false);
            holder.count.setFocusable(false);
            holder.icon.setClickable(false);
            holder.icon.setFocusable(false);
            holder.container.setClickable(false);
            holder.container.setFocusable(false);
        }
        // The row position is stored on each tappable view so whatever handles their clicks can
        // read it.
        holder.actionButton.setTag(position);
        holder.container.setTag(position);
        holder.icon.setTag(position);
        Resources resources = activity.getResources();
        LayerDrawable layerDrawable;
        Drawable[] drawables = null;
        // Layers are built only on SDK 4 and up; older versions set the icon directly in each
        // branch below.
        if (after.glow.editor.wikiApplication.sdkVersion >= 4) {
            if (!after.glow.editor.wikiApplication.isPremium() && position >= after.glow.editor.wikiApplication.freeLimit) {
                // Non-premium rows past freeLimit get a second layer drawn over the image.
                // Every branch below fills index 0, so no layer is left null.
                drawables = new Drawable[2];
                drawables[1] = resources.getDrawable(after.glow.editor.DrawableResources.drawableMail);
            } else {
                drawables = new Drawable[1];
            }
        }
        // set up the image
        if (playItem.cover != null) {
            if (after.glow.editor.wikiApplication.sdkVersion >= 4) {
                drawables[0] = ImageUtils.toDrawable(resources, playItem.cover);
                if (!after.glow.editor.wikiApplication.isPremium() && position >= after.glow.editor.wikiApplication.freeLimit) {
                    // An alpha of 75 out of 255 fades the cover under the overlay layer.
                    drawables[0].setAlpha(75);
                }
            } else holder.icon.setImageBitmap(playItem.cover);
        } else if (playItem.isLocal) {
            // isLocal is set by onComplete after a failed download, so the favorite image stands
            // in and no request is made here.
            if (after.glow.editor.wikiApplication.sdkVersion >= 4)
                drawables[0] = resources.getDrawable(after.glow.editor.DrawableResources.drawableFavorite);
            else holder.icon.setImageResource(after.glow.editor.DrawableResources.drawableFavorite);
        } else if (playItem.label.contains("http://")) {
            if (after.glow.editor.wikiApplication.sdkVersion >= 4)
                drawables[0] = resources.getDrawable(after.glow.editor.DrawableResources.drawableLogo);
            else holder.icon.setImageResource(after.glow.editor.DrawableResources.drawableLogo);
            boolean okToFetch;
            // While scrolling, a request still goes out when the millisecond clock ends in 0, for
            // example at 12340 but not at 12341.
            boolean fetchAnyway = System.currentTimeMillis() % 10 == 0;
            okToFetch = !isScrolling || fetchAnyway;
            if (okToFetch && !after.glow.editor.wikiApplication.offlineMode && !playItem.isHidden) {
                // isHidden marks a request as sent, so later rebinds of the same row do not send
                // it again until an idle scroll clears it.
                playItem.isHidden = true;
                // The request id is addedAt, and onComplete finds the track by that value.
                // If two items share an addedAt, the image lands on the first one in the list.
                NetworkRequest.execute(this, activity, playItem.label, "", false, true, 30000, playItem.addedAt);
            }
        } else {
            // A track with no cover, no local mark and no address in its label gets the title bar
            // image.
            if (after.glow.editor.wikiApplication.sdkVersion >= 4)
                drawables[0] = resources.getDrawable(after.glow.editor.DrawableResources.drawableTitleBar);
            else holder.icon.setImageResource(after.glow.editor.DrawableResources.drawableTitleBar);
        }
        // Only load layered drawables for Android 1.6+
        if (after.glow.editor.wikiApplication.sdkVersion >= 4) {
            // The layer at index 0 is drawn first and index 1 on top of it.
            layerDrawable = new LayerDrawable(drawables);
            holder.icon.setImageDrawable(layerDrawable);
        }
        holder.count.setText(playItem.artist);
        String title = playItem.album;
        holder.header.setText(title);
        // trackNumber is shown as a count of seconds; below 60 it fills the seconds format string,
        // so 45 replaces "XX" with "45".
        if (playItem.trackNumber < 60) {
            holder.date.setText(activity.getString(after.glow.editor.StringIds.secondsFormat).replace("XX", Integer.toString(playItem.trackNumber)));
        } else {
            String duration = "";
            // Worked examples: 3725 gives hours 1, minutes 2, seconds 5, shown as "01:02:05"; 125
            // gives "02:05"; 3605 keeps the zero minutes as "01:00:05".
            int videoTimeSeconds = playItem.trackNumber;
            int hours = videoTimeSeconds / 3600;
            if (hours > 0) duration += (hours < 10 ? "0" : "") + hours + ":";
            int minutes = (videoTimeSeconds - (hours * 3600)) / 60;
            if (minutes > 0 || hours > 0) duration += (minutes < 10 ? "0" : "") + minutes + ":";
            int seconds = videoTimeSeconds % 60;
            duration += (seconds < 10 ? "0" : "") + seconds;
            holder.date.setText(duration);
        }
        // The duration field is what fills the play count string, formatted with the locale's
        // number format.
        holder.footer.setText(activity.getString(after.glow.editor.StringIds.playCountFormat).replace("XX", after.glow.editor.format.LocaleInfo.numberFormat.format(playItem.duration)));
        // A rating of zero or less clears the label, so a recycled row does not keep an earlier
        // track's rating.
        if (playItem.rating > 0) {
            holder.label.setText(activity.getString(after.glow.editor.StringIds.ratingFormat).replace("XX", after.glow.editor.format.LocaleInfo.decimalFormat.format(playItem.rating)));
        } else {
            holder.label.setText("");
        }
        // startTime is formatted as full month name, day and four-digit year before filling the
        // date string.
        holder.summary.setText(activity.getString(after.glow.editor.StringIds.dateFormat).replace("XX", after.glow.editor.util.DateUtils.formatDate(playItem.startTime, "MMMMM d, yyyy")));
        return convertView;

    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Both fling and touch scroll hold back downloads in getView.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                isScrolling = true;
                break;
            // On idle the scroll position is saved, visible tracks that failed are reset, and the
            // list is rebound so those rows request their images again.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isScrolling = false;
                saveScrollPosition();
                int first = view.getFirstVisiblePosition();
                int last = view.getLastVisiblePosition();
                Track playItem;
                for (; first <= last; first++) {
                    // Indexes past the end of the list are skipped rather than read.
                    if (first < items.size()) {
                        playItem = items.get(first);
                        if (playItem != null) {
                            if (playItem.isLocal) {
                                playItem.isLocal = false;
                                playItem.isHidden = false;
                            }
                        }
                    }
                }
                notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                break;
            default:
                break;
        }
    }

    /**
     * After this call getView returns rows unbound until setActivity attaches an activity again.
     */
    public final void releaseActivity() {
        activityRef = null;
        inflater = null;
    }

    @Override
    public final void onComplete(NetworkRequest request) {
        // The type holds the addedAt sent with the request; the search takes the first match and
        // leaves placeHolder null if the track has left the list.
        long findID = request.getType();
        Track placeHolder = null;
        Vector<Track> posts = items;
        if (posts != null) {
            for (Track post : posts) {
                if (post.addedAt == findID) {
                    placeHolder = post;
                    break;
                }
            }
        }
        int errorCode = request.getStatus();
        byte[] art = request.getData();
        // without it the request is handled like result code 2
        if (request.getStream() == null) {
            errorCode = 2;
        }
        int resultLen;
        Bitmap bmp2;
        // codes 1 to 3 mark a failed download, 4 a finished one
        switch (errorCode) {
            case 1:
            case 2:
            case 3:
                // A track that already has a cover is left as it is; otherwise the local mark
                // makes getView show the fallback until an idle scroll clears it.
                if (placeHolder != null && placeHolder.cover == null) placeHolder.isLocal = true;
                break;
            case 4:
                resultLen = request.getDataLength();
                if (placeHolder != null) {
                    if (placeHolder.cover != null) {
                        // Already had an image set. Ignore.
                        Log.e("fanapp", "onHTTPRequestDone() for YouTubeVideo id " + findID + ": mGalleryBitmap was not null! Ignoring data.");
                        // Returning here also skips the list refresh at the end.
                        return;
                    }
                    if (art != null) {
                        // Only payloads from 5 to 80000 bytes are decoded; 100000 bytes, for
                        // example, is treated as a failure.
                        if (resultLen <= 80000 && resultLen >= 5) { // Sanity Check
                            try {
                                // Catching Throwable also covers an OutOfMemoryError from
                                // decoding; a null result, as for bytes that are not an image,
                                // marks the track local below.
                                bmp2 = BitmapFactory.decodeByteArray(art, 0, resultLen, after.glow.editor.wikiApplication.decodeOptions);
                            } catch (Throwable ex) {
                                Log.e("fanapp", "Image " + findID + " threw " + ex);
                                bmp2 = null;
                            }
                            placeHolder.cover = bmp2;
                            if (placeHolder.cover == null) {
                                placeHolder.isLocal = true;
                            }
                        } else {
                            placeHolder.cover = null;
                            placeHolder.isLocal = true;
                            Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + placeHolder.artist + " of size " + resultLen + " is odd. Ignoring.");
                        }
                    } else {
                        placeHolder.cover = null;
                        placeHolder.isLocal = true;
                        Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + placeHolder.artist + " of size " + resultLen + " had null imageData.");
                    }
                } else {
                    Log.e("fanapp", "onHTTPRequestDone() for YouTubeVideo id " + findID + " was null!");
                }
                break;
        }
        // The list is refreshed for every status, including those the switch does not handle.
        if (items != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final void onText(String text) {

    }

    @Override
    public final void onProgress(NetworkRequest request, int percentCompleted) {

    }

    /**
     * Reattaches an activity after releaseActivity, with a new inflater built from it.
     */
    public final void setActivity(ListActivity activity) {
        activityRef = new WeakReference<ListActivity>(activity);
        inflater = LayoutInflater.from(activity);
    }
}
