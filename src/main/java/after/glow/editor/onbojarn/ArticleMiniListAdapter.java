package after.glow.editor.onbojarn;

import after.glow.editor.DrawableResources;
import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.wikiApplication;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.model.ListItem;
import after.glow.editor.util.DateUtils;

import android.app.ListActivity;
import android.graphics.BitmapFactory;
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

/**
 * Adapter for article rows. It fetches http thumbnails on demand and tracks scroll state, so it
 * can hold back fetches while the list moves.
 */
public final class ArticleMiniListAdapter extends BaseAdapter implements
        HttpRequestListener, AbsListView.OnScrollListener {

	public long lastUpdate;
	public int firstVisiblePosition;
	public int firstVisibleTop;
	public long scrollTime;

	public Vector<ListItem> items = new Vector<ListItem>();
	public Vector<ListItem> articles;
	public boolean paused = false;
	public boolean scrolling = false;

	private int displayMode;
	private WeakReference<ListActivity> activityRef;
	private LayoutInflater inflater;

	// all rows share one view type
	private static int itemViewType = 0;

	/**
	 * Creates an adapter for the given display mode.
	 * 
	 * @param activity the list activity that shows the rows
	 * @param displayMode selects the detail line shown for each row
	 */
	public ArticleMiniListAdapter(ListActivity activity, int displayMode) {
		super();
		this.activityRef = new WeakReference<ListActivity>(activity);
		this.displayMode = displayMode;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Remembers the first visible position and its top offset.
	 */
	public final void saveScrollState() {
		if (activityRef != null) {
			ListActivity activity = activityRef.get();
			if (activity != null) {
				firstVisiblePosition = activity.getListView()
						.getFirstVisiblePosition();
				View view = activity.getListView().getChildAt(0);
				firstVisibleTop = (view == null) ? 0 : view.getTop();
			}
		}
	}

	public final int getCount() {
		return (items == null) ? 0 : items.size();
	}

	public final Object getItem(int position) {
		return (items == null || position >= items.size()) ? null : items
				.get(position);
	}

	public final long getItemId(int position) {
		// Out-of-range positions get -98. Otherwise the id is nameHash, the same value passed as
		// the request id, which onComplete uses to find the item again.
		return (items == null || position >= items.size()) ? -98
				: items.get(position).nameHash;
	}

	public final int getItemViewType(int position) {
		return itemViewType;
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (items == null || activityRef == null) {
			return convertView;
		}
		ListActivity activity = activityRef.get();
		if (activity == null) {
			return convertView;
		}// check if things have been garbage-collected

		long timeStart = System.currentTimeMillis();

		// Holder pattern allows us not to have to locate all the views needed, when the view has been done previously
		ArticleMiniViewHolder holder;
		// A recycled view is reused only if its tag is exactly an ArticleMiniViewHolder. Any other tag,
		// subclasses included, means a fresh row is inflated.
		if (convertView == null || !(convertView.getTag() != null)
				|| convertView.getTag().getClass() != ArticleMiniViewHolder.class) {
			convertView = inflater.inflate(LayoutIds.articleMiniItem, null);

			// Creates a ViewHolder and store references to the views in the inflated layout
			holder = new ArticleMiniViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(ViewIds.imageView);
			holder.title = (TextView) convertView.findViewById(ViewIds.title);
			holder.subtitle = (TextView) convertView
					.findViewById(ViewIds.subtitle);
			holder.detail = (TextView) convertView.findViewById(ViewIds.detail);

			// Binds the ViewHolder to an inflated view, so that we can store and reuse it later
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = ((ArticleMiniViewHolder) convertView.getTag());
		}

		// If items has shrunk since the list asked, the row is returned with its previous
		// contents.
		if (items.size() > position) {
			ListItem item = items.get(position);
			// Image priority: a decoded icon, then the favorite drawable for items marked visible,
			// then a fetch for http keys, then the placeholder.
			if (item.icon != null) {
				holder.imageView.setImageBitmap(item.icon);
			} else if (item.visible) {
				holder.imageView.setImageResource(DrawableResources.drawableFavorite);
			} else if (item.key.contains("http://")) {
				holder.imageView.setImageBitmap(null);
				// Only call images over http
				long current = System.currentTimeMillis();
				// True for about one call in ten, going by the millisecond clock, so some fetches
				// still start during a scroll or fling.
				boolean someTime = ((current % 10L) == 0L);

				// Call image if we're not scrolling, or if the modulo of the time is zero
				if (!scrolling || someTime) {
					if (!wikiApplication.offlineMode) {
						// enabled marks a request already issued, so rebinding the row does not
						// fetch twice. It is cleared again only when scrolling goes idle.
						if (!item.enabled) {
							item.enabled = true;

							// Use ScaleImage viewer if not offline
							String serviceUrl = wikiApplication.serverUrl;

							String url = "Command=ScaleImage" + "&usecache="
									+ ((this.displayMode == 0 || this.displayMode == 3) ? 1
											: 0);

							// With a scale of 0, 1.5 is used, so maxh is 150 / 1.5 = 100. A scale
							// of 2.0 gives 75, and the int cast truncates.
							url += "&maxw="
									+ 150
									+ "&maxh="
									+ (int) (150.0 / ((item.scale == 0.0f) ? 1.5
											: item.scale));

							url += "&if=jpg" + "&imgurl="
									+ DateUtils.urlEncode(item.key);

							NetworkRequest.execute(this, activity, serviceUrl, url,
									false, false, 30000, item.nameHash);
						}
					}
				}
			} else {
				holder.imageView.setImageResource(DrawableResources.drawablePlaceholder);
			}

			holder.title.setText(item.name);
			String summary = item.summary;
			// A summary holding the literal text "null" shows as empty. A null summary would throw
			// here.
			if (summary.equals("null")) {
				summary = "";
			}
			holder.subtitle.setText(summary);

			switch (displayMode) {
				case 0: { // count
					String summary2 = activity.getString(StringIds.countFormat);
					String format = LocaleInfo.numberFormat
							.format(item.priority);
					// The format strings carry "XX" where the value goes.
					summary2 = summary2.replace("XX", format);
					holder.detail.setText(summary2);
				}
					break;
				case 1: { // time since the last update
					// The server time offset is subtracted from the local clock before lastUpdate,
					// so the age is measured on the server's clock.
					long elapsed = timeStart - wikiApplication.timeOffset
							- item.timestamp;
					String summary2 = activity.getString(StringIds.timeAgoFormat);
					String format = DateUtils.formatElapsed(elapsed,
							wikiApplication.timeUnit);
					summary2 = summary2.replace("XX", format);
					holder.detail.setText(summary2);
				}
					break;
				case 2: { // distance
					if (LocaleInfo.isUnitedStates()) {
						// convert to miles
						String format = LocaleInfo.decimalFormat
								.format(item.weight * 0.621371192);
						String summary2 = activity
								.getString(StringIds.milesFormat);
						summary2 = summary2.replace("XX", format);
						holder.detail.setText(summary2);
					} else {
						String format = LocaleInfo.decimalFormat
								.format(item.weight);
						String summary2 = activity
								.getString(StringIds.kilometersFormat);
						summary2 = summary2.replace("XX", format);
						holder.detail.setText(summary2);
					}
				}
					break;
				// The detail view is removed from its parent, and a recycled row stays without it.
				// The subtitle may then use up to three lines.
				case 3: { // no detail line
					holder.subtitle.setMaxLines(3);
					ViewGroup detailParent = (ViewGroup) holder.detail.getParent();
					if (detailParent != null) {
						detailParent.removeView(holder.detail);
					}
				}
					return convertView;
			}
		}
		return convertView;

	}

	public final void onComplete(NetworkRequest hr) {
		long id = hr.getType();
		// Look the item up in both collections
		ListItem item = ListItem.findByNameHash(this.items, id);
		if (item == null) {
			item = ListItem.findByNameHash(this.articles, id);
		}

		// default to error, if no response body
		int resultCode = hr.getStatus();
		byte[] data = hr.getData();
		if (hr.getStream() == null) {
			resultCode = 2;
		}

		switch (resultCode) {
			case 1:
			case 2:
			// Any failure with no icon yet marks the item visible, so the favorite drawable shows
			// instead of another fetch.
			case 3: // Failed request: show the fallback image
				if (item != null) {
					if (item.icon == null) {
						item.visible = true;
					}
				}
				break;

			case 4: { // Image data received

				int length = hr.getDataLength();

				if (item != null) {
					// An icon that is already set wins. Returning here also skips
					// notifyDataSetChanged.
					if (item.icon != null) {
						Log.w("fanapp", "onHTTPRequestDone() for "
								+ "ArticleMini" + " id " + id
								+ ": mGalleryBitmap was not null! "
								+ "Ignoring data.");
						return;
					}
					if (data == null) {
						item.icon = null;
						item.visible = true;
						Log.e("fanapp", "ArticleMiniListAdapter.onHTTPRequestDone: am "
								+ item.name + " of size " + length
								+ " had null imageData.");
					} else {
						// Files larger than 40k, smaller than 5 bytes are odd. Don't show them.
						if (length > 40000
								|| length < 5) {
							item.icon = null;
							item.visible = true;
							Log.e("fanapp", "ArticleMiniListAdapter.onHTTPRequestDone: am "
									+ item.name + " of size " + length
									+ " is odd. Ignoring.");
						} else {
							// Try to decode the bytes
							try {
								// Throwable is caught so that errors such as running out of memory
								// during decoding also end in the fallback image.
								item.icon = BitmapFactory.decodeByteArray(data,
										0, length, wikiApplication.decodeOptions);
							} catch (Throwable e) {
								item.icon = null;
								item.visible = true;
								Log.e("fanapp", "Image " + id + " threw " + e);
							}
							// Decoding failed: show the fallback image
							if (item.icon == null) {
								item.visible = true;
							}
						}
					}
					
				} else {
					Log.e("fanapp", "onHTTPRequestDone() for ArticleMini id " + id
							+ " was null!");
				}
				break;
			}
		}
		// Redraw so the new icon or the fallback appears.
		if (items != null) {
			notifyDataSetChanged();
		}
	}

	public final void onProgress(NetworkRequest hr,
			int progressComplete) {
		// Do nothing

	}

	public final void onText(String message) {
		// Do nothing

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int,int)
	 */
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			// Failed rows in the visible range get both flags cleared, so the next getView
			// requests their image again.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				scrolling = false;
				this.saveScrollState();

				int min = view.getFirstVisiblePosition();
				int max = view.getLastVisiblePosition();

				// Let failed images in view be requested again
				int i = min;
				while (i <= max) {
					// Guards visible positions that lie past the end of items.
					if (i < this.items.size()) {
						ListItem item = this.items.get(i);
						if (item != null && item.visible) {
							item.visible = false;
							item.enabled = false;
						}
					}
					i++;
				}
				notifyDataSetChanged();
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				scrolling = true;
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
				scrolling = true;
				break;
			}
		}
	}

	/**
	 * After detach, getView returns convertView untouched until attach supplies a new activity.
	 */
	public final void detach() {
		this.activityRef = null;
		this.inflater = null;
	}

	public final void attach(ListActivity activity) {
		this.activityRef = new WeakReference<ListActivity>(activity);
		this.inflater = LayoutInflater.from(activity);
	}

}
