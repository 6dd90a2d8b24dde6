/*
 * Feeds a Gallery with 120 by 100 ImageViews for a list of ArticleImage items, downloading each
 * picture through NetworkRequest and tracking its progress in the item's status field. getView
 * picks a placeholder or the loaded thumbnail from that status. For status 0 it requests the full
 * link, and for status 3 it requests thumbUrl, passing the item index as the request id.
 * onComplete decodes the bytes, scales a thumbnail, advances the status and calls
 * notifyDataSetChanged so getView runs again. In layered mode, built drawables are cached in
 * layers, which setItems allocates.
 */
package after.glow.editor.onbojarn;

import after.glow.editor.activity.wiki_GoogleImages;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.util.ImageUtils;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Vector;

public final class GalleryAdapter extends BaseAdapter
	implements HttpRequestListener
{
	public Vector<ArticleImage> items;
	/**
	 * Turned off in getView once logging is at DEBUG or more verbose, and nothing shown turns it
	 * back on; plain images then replace the layered drawables and the lock overlay.
	 */
	boolean useLayers = true;

	final int thumbWidth = 120;
	final int thumbHeight = 100;
	/**
	 * One cached LayerDrawable per item index, built the first time a loaded item is shown in
	 * layered mode; it stays null until setItems allocates it.
	 */
	public LayerDrawable layers[] = null;

	private WeakReference<Activity> activityRef;
	private int backgroundResId;
	
	public GalleryAdapter(Activity activity)
	{
		items = new Vector<ArticleImage>();
		activityRef = new WeakReference<Activity>(activity);
		TypedArray attr = activity.obtainStyledAttributes (
				after.glow.editor.StyleableAttrs.attrs_0101014c);
		backgroundResId = attr.getResourceId(0, 0);
		attr.recycle();
	}

	@Override
	public final int getCount()
	{
		return items == null ? 0 : items.size();
	}
	
	@Override
	public final Object getItem(int index)
	{
		return items == null ? null : items.get(index);
	}
	
	@Override
	public final long getItemId(int index)
	{
		return items == null ? -98 : index; 
	}
	
	@Override
	public final View getView(int index, View convertView, ViewGroup parent)
	{
		if (items == null)
			return null;
		
		Activity activity = activityRef.get();
		if (activity == null)
			return null;
		
		ArticleImage image = items.get(index);
		ImageView result = new ImageView(activity);
		Gallery.LayoutParams params =
			new Gallery.LayoutParams(thumbWidth, thumbHeight);
		result.setLayoutParams(params);
		result.setBackgroundResource(backgroundResId);
		
		Resources res = activity.getResources();
		Drawable layer[] = null;
		if (wikiApplication.logLevel <= Log.DEBUG)
			useLayers = false;
		if (useLayers)
		{
			// Premium users and positions below freeLimit get one layer; others get a second layer
			// with the lock drawable drawn above the image. With freeLimit 5 and no premium, index
			// 7 gets two layers.
			if (wikiApplication.isPremium() || index < wikiApplication.freeLimit)
				layer = new Drawable[1];
			else
			{
				layer = new Drawable[2];
				layer[1] = res.getDrawable(after.glow.editor.DrawableResources.drawableLocked);
			}
		}
		
		// status: 0 new, 1 loading, 2 loaded, 3 failed, 4 loading fallback, 5 fallback loaded, 6 fallback failed
		switch(image.status)
		{
			case 0:
				if (image.link.contains("http://"))
				{
					if (useLayers)
					{
						layer[0] = 
							res.getDrawable(after.glow.editor.DrawableResources.drawableBackButton);
					} else
						result.setImageResource(after.glow.editor.DrawableResources.drawableBackButton);
					// Status moves to 1 before the request, so later getView calls fall into the
					// default branch and do not start a second download.
					image.status = 1;
					// The request id is the item index; onComplete maps it back with
					// items.get(index). Timeout is 5000.
					NetworkRequest.execute(this, activity,image.link, "", false,
							true, 5000, index);
				} else // no image URL for this entry
				{
					if (useLayers)
					{
						layer[0] = 
								res.getDrawable(after.glow.editor.DrawableResources.drawableTitleBar);
					} else
						result.setImageResource(after.glow.editor.DrawableResources.drawableTitleBar);
				}
				break;
			case 2:
			case 5:
			{
				if (image.smallImage != null)
				{
					if (useLayers) 
					{
						// The layer array is wrapped only once; later calls reuse the cached
						// drawable, so the fading below is applied a single time per item.
						if (layers[index] == null)
						{
							layer[0] = ImageUtils.toDrawable(res, image.smallImage);
							if (!wikiApplication.isPremium() &&
									index >= wikiApplication.freeLimit)
							{
								layer[0].setAlpha(75);
							}
							layers[index] =
									new LayerDrawable(layer);
						} 
					}
					else
						result.setImageBitmap(image.smallImage);
				} else	
				{	
					if (useLayers) 
						layer[0] = 
							res.getDrawable(after.glow.editor.DrawableResources.drawableTitleBar);
					else
						result.setImageResource(after.glow.editor.DrawableResources.drawableTitleBar);
					Log.e("fanapp","GalleryAdapter.getView(): image.mThumbBitmap was null!");
				}
				break;
			} case 3:
			{
				// Status 4 marks this thumbUrl request as the fallback, so onComplete maps a later
				// failure to 6 rather than 3; this request waits up to 30000 instead of 5000.
				Log.w("fanapp","GalleryAdapter.getView(): full image failed, trying thumb. " + index);
				if (useLayers)
				{
					layer[0] = 
						res.getDrawable(after.glow.editor.DrawableResources.drawableBackButton);
				} else
					result.setImageResource(after.glow.editor.DrawableResources.drawableBackButton);
				image.status = 4;
				NetworkRequest.execute(this, activity, image.thumbUrl,
						"", false, true, 30000, index);
				break;
			} case 6:
			{
				if (useLayers)
					layer[0] = 
						res.getDrawable(after.glow.editor.DrawableResources.drawableFavorite);
				else
					result.setImageResource(after.glow.editor.DrawableResources.drawableFavorite);
				break;
			}
			// Statuses 1 and 4 reach here while a download is pending and get the placeholder
			// without a new request.
			default:
			{
				if (useLayers) 
					layer[0] = 
						res.getDrawable(after.glow.editor.DrawableResources.drawableBackButton);
				else 
					result.setImageResource(after.glow.editor.DrawableResources.drawableBackButton);
			}
		}
		if (useLayers)
		{
			if (!wikiApplication.isPremium() &&
					index >= wikiApplication.freeLimit)
			{
				result.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			result.setImageDrawable(layers[index] == null ?
					new LayerDrawable(layer) : layers[index]);
		}
		
		return result;
	}
	
	@Override
	public final void onText(String requestURI) {}
	
	public final void setActivity(Activity activity)
	{
		activityRef = new WeakReference<Activity>(activity);
	}

	// HTTPRequest has finished (or failed)
	@Override
	public final void onComplete(NetworkRequest request)
	{
		Activity activity = activityRef.get();
		if (activity == null)
			return;
		
		int index = (int) request.getType();

		if (index >= items.size())
		{
			Log.e("fanapp","GalleryAdapter.onHTTPRequestDone() index out of range - " + index + ". ignoring image data");
			return;
		}
		ArticleImage Image = items.get(index);
		int status = request.getStatus();
		byte imageData[] = request.getData();
		// A response without a stream takes the failure path as status 2. Statuses 1 to 3 are
		// failures and 4 carries data, while any other value leaves the item untouched.
		switch(request.getStream() == null ? 2 : status)
		{
			case 1:
			case 2:
			case 3:
			{
				if (Image != null && Image.largeImage == null)
				{
					// A failed fallback (status 4) ends at 6; a failed full download goes to 3, so
					// the next getView requests thumbUrl.
					Image.status = Image.status == 4 ? 6 : 3;
				}
				break;
			} case 4:
			{
				int nreturned = request.getDataLength();
				if (Image != null)
				{
					if (Image.largeImage != null)
					{
						Log.w("fanapp","onHTTPRequestDone() for image " + index + ": mBitmap was not null! Ignoring data.");
					}
					else
					{
						// Catching Throwable also covers a null result from decodeByteArray, which
						// fails at getHeight, and running out of memory.
						try{
							Image.largeImage =
								BitmapFactory.decodeByteArray(imageData, 0,
									nreturned, wikiApplication.decodeOptions);
							// Keeps the aspect ratio at width 120: an 800 by 600 image gives 600 *
							// 120 / 800 = 90, so the thumbnail is 120 by 90; integer division
							// truncates.
							int scaledHeight =  Image.largeImage.getHeight() * thumbWidth / Image.largeImage.getWidth();
							Image.smallImage = Bitmap.createScaledBitmap(Image.largeImage, thumbWidth, scaledHeight, true);
						}catch(Throwable t)
						{
							Image.largeImage = null;
							Image.status = Image.status == 4 ? 6 : 3;
							Log.e("fanapp","Image " + index + " threw " + t);
						}
						// Success moves 4 to 5 and anything else to 2, then redraws; the cast
						// requires the activity to be a wiki_GoogleImages.
						if (Image.largeImage != null)
						{
							if (Image.status == 4)
								Image.status = 5;
							else
								Image.status = 2;
							notifyDataSetChanged();
							((wiki_GoogleImages) activity).refreshView();
						} else
							Image.status = Image.status != 6 ? 3 : 6;
					}
				} else
					Log.e("fanapp","onHTTPRequestDone() for image " + index + " was null!");
				break;
			}
		}
	}

	@Override
	public final void onProgress(NetworkRequest request, int byteOffset)
	{
	}
	
	/**
	 * Items are added only when the list is empty, so a second call keeps the old items. The layer
	 * cache is always reallocated. thumbUrls and captions need at least as many entries as imageUrls.
	 */
	public final void setItems(Vector<String> imageUrls, Vector<String> thumbUrls,
			Vector<String> captions)
	{
		if (items.size() == 0 && imageUrls != null)
		{
			int nItems = imageUrls.size();
			for(int i = 0; i < nItems; i ++)
			{
				ArticleImage item = new ArticleImage(this, imageUrls.get(i),
						thumbUrls.get(i), captions.get(i));
				items.add(item);
			}
		}
		// Sized from this call's imageUrls and emptied of cached drawables, so each loaded item
		// rebuilds its layers on the next getView.
		layers = new LayerDrawable[imageUrls.size()];
		notifyDataSetChanged();
	}
}
