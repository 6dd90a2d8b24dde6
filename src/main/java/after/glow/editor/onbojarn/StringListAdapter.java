package after.glow.editor.onbojarn;

import after.glow.editor.LayoutIds;
import after.glow.editor.ViewIds;
import after.glow.editor.wikiApplication;
import after.glow.editor.util.DateUtils;

import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Adapter for plain string rows. Each row shows the string and, depending on buttonMode, an action
 * button.
 */
public final class StringListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	public int firstVisiblePosition;
	public int firstVisibleTop;

	public Vector<String> items = new Vector<String>();
	public boolean paused = false;
	public boolean scrolling = false;
	private WeakReference<ListActivity> activityRef;
	private LayoutInflater inflater;

	// all rows share one view type
	private static int itemViewType = 0;

	/**
	 * Creates an adapter for a list of strings.
	 * 
	 * @param activity the list activity that shows the rows
	 */
	public StringListAdapter(ListActivity activity) {
		super();

		this.activityRef = new WeakReference<ListActivity>(activity);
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
		// Out-of-range positions get -98. Otherwise the id comes from DateUtils.hashString of the
		// string.
		return (items == null || position >= items.size()) ? -98
				: DateUtils.hashString(items.get(position));
	}

	public final int getItemViewType(int position) {
		return itemViewType;
	}

	public final int getViewTypeCount() {
		return 1;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (items == null) {
			return convertView;
		}
		// Holder pattern allows us not to have to locate all the views needed, when the view has been done previously
		ActionRowHolder holder;
		// A recycled view is reused only if its tag is exactly an ActionRowHolder. Otherwise a new
		// row is inflated.
		if (convertView == null || !(convertView.getTag() != null)
				|| convertView.getTag().getClass() != ActionRowHolder.class) {
			convertView = inflater.inflate(LayoutIds.stringItem, null);

			// Creates a ViewHolder and store references to the views in the inflated layout
			holder = new ActionRowHolder();

			holder.titleView = (TextView) convertView
					.findViewById(ViewIds.title);
			holder.actionButton = (Button) convertView
					.findViewById(ViewIds.actionButton);

			// Binds the ViewHolder to an inflated view, so that we can store and reuse it later
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = ((ActionRowHolder) convertView.getTag());
		}
		if (this.items.size() > position) {
			String title = items.get(position);
			holder.titleView.setText(title);
			// The string is also stored as the tag of each view, where the text alone is not
			// enough to identify it.
			holder.titleView.setTag(title);
			// Above SDK version 3 the button stays and carries the string as its tag.
			if (wikiApplication.sdkVersion > 3) {
				holder.actionButton.setTag(title);
			} else {
				// Otherwise the button is removed from its parent, and a recycled row stays
				// without it. The text is made non-clickable and non-focusable so it does not take
				// the row's touches.
				ViewGroup buttonParent = (ViewGroup) holder.actionButton.getParent();
				if (buttonParent != null) {
					buttonParent.removeView(holder.actionButton);
				}
				holder.titleView.setClickable(false);
				holder.titleView.setFocusable(false);
			}
		}
		return convertView;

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
		// Here scrolling only toggles the flag and saves the position on idle. Nothing is
		// refetched.
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				scrolling = false;
				this.saveScrollState();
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

	public final void detach() {
		this.activityRef = null;
		this.inflater = null;
	}

	public final void attach(ListActivity activity) {
		this.activityRef = new WeakReference<ListActivity>(activity);
		this.inflater = LayoutInflater.from(activity);
	}
}
