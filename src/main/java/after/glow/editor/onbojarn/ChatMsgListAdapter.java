/*
 * Fills a ListActivity's rows from a vector of SavedRecord entries and fetches each row's
 * thumbnail over HTTP on demand. getView binds the path, an elapsed-time label and either the
 * genre or an ignored marker, then picks an image: the stored thumbnail, a failure image, a
 * loading image that may start a download, or a placeholder. Two record flags hold the download
 * state that getView, onComplete and onScrollStateChanged share: favorite means a request was
 * started and selected means the image failed. onComplete stores the decoded bitmap or sets
 * selected, and when scrolling stops the failed visible rows are cleared for another try; both end
 * in notifyDataSetChanged so rows are bound again.
 */
package after.glow.editor.onbojarn;

import after.glow.editor.DrawableResources;
import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.model.SavedRecord;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.storage.IgnoreItem;
import after.glow.editor.util.DateUtils;
import after.glow.editor.wikiApplication;

import android.app.ListActivity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * The scrolling field changes only in onScrollStateChanged, so unless this adapter is also the
 * list's scroll listener, getView never throttles downloads.
 */
public final class ChatMsgListAdapter extends BaseAdapter implements HttpRequestListener, View.OnClickListener, OnScrollListener {
   private LayoutInflater inflater;
   /**
    * Always 0, and getViewTypeCount reports 1, so every row shares one recycled layout.
    */
   private static int itemViewType = 0;
   /**
    * Held weakly so the adapter does not keep the activity alive; get() may then return null,
    * which the idle scroll branch checks.
    */
   private WeakReference<ListActivity> activityRef;
   public boolean dirty = false;
   public int position = 0;
   public boolean loading = false;
   /**
    * Set only when scrolling goes idle: the top row's adapter position and its pixel offset, with
    * the offset 0 if the list has no children.
    */
   public int firstVisiblePosition;
   public int firstVisibleTop;
   /**
    * True during a fling or touch scroll, when getView starts a download only on a fetchAnyway
    * tick.
    */
   private boolean scrolling = false;
   public boolean enabled = false;
   public Vector<SavedRecord> messages = new Vector<SavedRecord>();

   public ChatMsgListAdapter(ListActivity activity) {
      this.activityRef = new WeakReference<ListActivity>(activity);
      inflater = LayoutInflater.from(activity);
   }

   @Override
   public final int getCount() {return messages == null ? 0 : messages.size();}
   @Override
   public final Object getItem(int position) {return (messages != null && position < messages.size()) ? messages.get(position) : null;}
   @Override
   public final long getItemId(int position) {return (messages != null && position < messages.size()) ? messages.get(position).id : -98;}
   @Override
   public final int getViewTypeCount() {return 1;}
   @Override
   public final int getItemViewType(int position) {return itemViewType;}

   @Override
   public final View getView(final int position, View convertView, ViewGroup parent) {
      ArticleMiniViewHolder holder = null;
      View row = convertView;
      ListActivity activity = this.activityRef.get();
      
      if (messages != null ) {
         // Reuse the holder of a recycled row, otherwise inflate a new row
         Object tag = convertView == null ? null : convertView.getTag();
         // Only a tag whose class is exactly ArticleMiniViewHolder is reused; any other tag, or
         // none, makes a fresh row and holder.
         if (tag != null && tag.getClass() == ArticleMiniViewHolder.class) {
            holder = (ArticleMiniViewHolder) convertView.getTag();
         } else {
           row = inflater.inflate(LayoutIds.chat_msg_row, null);
           holder = new ArticleMiniViewHolder();
           holder.imageView = (ImageView) row.findViewById(ViewIds.msg_icon);
           holder.title = (TextView) row.findViewById(ViewIds.msg_title);
           holder.subtitle = (TextView) row.findViewById(ViewIds.msg_subtitle);
           holder.detail = (TextView) row.findViewById(ViewIds.msg_detail);
           row.setTag(holder);
        }

        // For a position past the end the row comes back unbound, so a recycled row keeps its old
        // text and image.
        if (messages.size() > position) {
            final SavedRecord eachMsg = messages.get(position); 
            final Resources res = activity.getResources();
            final String subtitleFormat = activity.getString(StringIds.msg_time_format);
            
            // The text is set as spannable so the cast on the next line works, and the black span
            // covers the whole path.
            holder.title.setText(eachMsg.path, BufferType.SPANNABLE);
            ((Spannable) holder.title.getText()).setSpan(new ForegroundColorSpan(Color.BLACK), 0, eachMsg.path.length(), 0);
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            holder.position = position;

            // The record's expiry time and the application's time offset are subtracted from now,
            // plus one second, e.g. now 10000, expiresAt 4000, offset 0 gives 7000 ms for
            // formatElapsed.
            long createdTimeExpired = System.currentTimeMillis() - eachMsg.expiresAt - wikiApplication.timeOffset + 1000;
            String timestamp = DateUtils.formatElapsed(createdTimeExpired, 0);
            // Set the label text
            String replaceText = subtitleFormat.replace("XX", timestamp);
            // Only the subtitle is null-checked; the layout must supply the title, detail and icon
            // views.
            if (holder.subtitle != null) {
               
               holder.subtitle.setText(replaceText, BufferType.SPANNABLE);
               holder.subtitle.setTypeface(Typeface.DEFAULT_BOLD);
               
               Spannable s = (Spannable) holder.subtitle.getText();
               
               s.setSpan(new ForegroundColorSpan(Color.RED), 0, replaceText.length(), 0);
            }
            
            // When IgnoreItem has an entry for the path, the fixed text replaces the genre.
            if (IgnoreItem.getIgnoreItem(eachMsg.path) != null)
                holder.detail.setText("<ignored>");
            else
               holder.detail.setText(eachMsg.genre); 
             
            Bitmap bmImg = null;
            // A stored thumbnail wins; otherwise the failure flag, then a usable URL, then the
            // placeholder decide the image.
            if (eachMsg.thumbnail != null)
               bmImg = eachMsg.thumbnail;
            else {
              if (eachMsg.selected) {
                 bmImg = BitmapFactory.decodeResource(res, DrawableResources.imageFailed);
              } else if (eachMsg.url != null && eachMsg.url.length() > 0 && eachMsg.url.contains("http://")) {
                 bmImg = BitmapFactory.decodeResource(res, DrawableResources.imageLoading); 
                 // While scrolling, only start a download now and then
                 boolean fetchAnyway = (System.currentTimeMillis() % 10 == 0);
                 if ((!scrolling || fetchAnyway) && !wikiApplication.offlineMode) { 
                    // favorite stays set while the request runs, so binding the row again does not
                    // issue a duplicate request.
                    if (!eachMsg.favorite) {
                       eachMsg.favorite = true;
                       // The record id travels with the request so onComplete can find the
                       // record again with findById.
                       NetworkRequest.execute(this, activity, eachMsg.url, "", false, true, 30000, eachMsg.id);   
                    }
                 }
              }
              else 
                 bmImg = BitmapFactory.decodeResource(res, DrawableResources.drawablePlaceholder);
            }
            holder.imageView.setImageBitmap(bmImg);
            
            // Both views carry the row position as an Integer tag.
            holder.title.setTag(new Integer(position));
            holder.imageView.setTag(new Integer(position));
        }
      }
      return row;
   }  

   @Override
   public final void onClick(View v) {}

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      switch(scrollState) {
         case OnScrollListener.SCROLL_STATE_FLING:
            scrolling = true;
            break;
         case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            scrolling = true;
            break;

         case OnScrollListener.SCROLL_STATE_IDLE:
            scrolling = false;

            // The scroll offset is saved before the flags are reset and the rows are bound again.
            if (activityRef != null) {
               ListActivity activity = activityRef.get();
               if (activity != null) {
                  firstVisiblePosition = activity.getListView().getFirstVisiblePosition();
                  View firstChild = activity.getListView().getChildAt(0);
                  firstVisibleTop = (firstChild == null) ? 0 : firstChild.getTop();
               }
            }
            int visiblePosition = view.getFirstVisiblePosition();
            int lastVisiblePosition = view.getLastVisiblePosition();

            // Allow failed images of the visible rows to be downloaded again
            while (visiblePosition <= lastVisiblePosition) {
              if (visiblePosition < messages.size()) {
                 SavedRecord backItem = messages.get(visiblePosition);
                 if (backItem != null && backItem.selected) {
                   backItem.selected = false;
                   backItem.favorite = false;
                 }
              }
              visiblePosition++;
            }
            // Rebinds the rows so the retries and the idle state take effect at once.
            notifyDataSetChanged();
            break;
      }
   }

   @Override
   public final void onProgress(NetworkRequest t, int progress) {}

   @Override
   public final void onText(String error) {}

   @Override
   public final void onComplete(NetworkRequest request) {
      // The record id passed to NetworkRequest.execute comes back through getType.
      long msgId = request.getType();
      SavedRecord entry = SavedRecord.findById(messages, msgId);

      int status = request.getStatus();
      byte[] data = request.getData();
      int length = 0;
      
      // When getStream() is null the switch takes case 2. Only case 4 reads the data, and cases 1
      // to 3 mark the record failed. Any other value leaves favorite set and selected clear, so
      // getView starts no new fetch for that record.
      int errorType = request.getStream() == null ? 2 : status;
      switch (errorType) {
         case 1:
         case 2:
         case 3:
            // A record that already has a thumbnail keeps it and is not marked failed.
            if (entry != null && entry.thumbnail == null)
               entry.selected = true;
            break;
         case 4:
            length = request.getDataLength();
            if (entry != null) {
               // A thumbnail that arrived earlier is kept and the new bytes are dropped.
               if (entry.thumbnail != null) {
                  Log.e("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: for Chat Msg id " + msgId + ": mProfilePicBitmap was not null! Ignoring data.");
               } else if (data == null) {
                  entry.thumbnail = null;
                  entry.selected = true;
                  Log.w("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: msg id " + entry.id + " of size " + length + " had null imageData.");
               } else if (length > 80000 || length < 5) {
                  entry.thumbnail = null;
                  entry.selected = true;
                  Log.w("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: msg id " + entry.id + " of size " + length + " is odd. Ignoring.");
               } else {
                  // Catching Throwable also covers an OutOfMemoryError during decoding, which then
                  // marks the record failed.
                  try {
                     entry.thumbnail = BitmapFactory.decodeByteArray(data, 0, length, wikiApplication.decodeOptions);
                  } catch (Throwable t) {
                     entry.thumbnail = null;
                     entry.selected = true;
                     Log.e("fanapp", "Image " + msgId + " threw " + t);
                  }
                  // decodeByteArray returns null for data it cannot decode, which is treated like
                  // any other failure.
                  if (entry.thumbnail == null)
                     entry.selected = true;
               }
            } else {
               Log.e("fanapp", "onHTTPRequestDone() for msg  was null!");
            }

            break;
         default:
            break;
      }

      // Runs for every status, including ones the switch ignores, so rows always show the latest
      // flags.
      if (messages != null) {
         notifyDataSetChanged();
      }
   }
}
