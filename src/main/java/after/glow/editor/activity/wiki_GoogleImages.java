/*
 * Shows image search results for the current query as a thumbnail gallery, with a large preview, a
 * caption and save or share actions. onResume looks up a GalleryAdapter for the query in
 * wikiApplication.imageCache, creating and caching an empty one if none exists. While that adapter
 * holds no items, onResume starts a NetworkRequest, and onComplete parses the binary reply into
 * the adapter and calls refreshView. Selection events and refreshView both go through showImage,
 * which updates the static currentIndex and enforces the free-user limit by hiding the navigation
 * bar. The hidden bar lets the upgrade banner start a purchase, and the save menu item writes the
 * current image to MediaStore for premium users.
 */
package after.glow.editor.activity;

import after.glow.editor.LayoutIds;
import after.glow.editor.IdResources;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.onbojarn.ArticleImage;
import after.glow.editor.onbojarn.GalleryAdapter;
import after.glow.editor.ads.AdManager;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.wikiApplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

public class wiki_GoogleImages extends _wiki_BonfireActivity implements HttpRequestListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Key into imageCache and the q parameter of the request; every onResume sets it from the
	 * global query, or from savedData in offline mode.
	 */
	public String query = null;
	/**
	 * Read from the "hardCodedData" extra in onCreate and written back in onSaveInstanceState, so
	 * it survives recreation; in offline mode it serves as the query.
	 */
	public String savedData = null;
	Button saveButton;
	Gallery thumbnailGallery;
	/**
	 * The request for the adapter now shown; onResume nulls it when the adapter changes, and
	 * onComplete reads a reply only if it comes from this task.
	 */
	NetworkRequest loadTask;
	/**
	 * Its visibility doubles as state: showImage hides it past the free limit, and onClick starts
	 * a purchase from the banner only while it is hidden.
	 */
	LinearLayout navigationBar;
	ImageView previewImage;
	TextView captionText;
	TextView statusText;
	RelativeLayout adContainer;
	GalleryAdapter imageAdapter;
	LinearLayout upgradeBanner;
	TextView limitLabel;
	
	/**
	 * Static, so every instance shares it. It is reset to 0 whenever the screen takes another
	 * adapter than the one it shows: a new one, or the cached one of another query.
	 */
	static int currentIndex = 0;
	// number of image URLs requested from the server
	static int requestedCount = 100;
	
	@Override
	final View[] getViewsToRelease() {
		return new View[] { saveButton };			
	}
	@Override
	final boolean shouldShowAds() {
		return true;
	}
	@Override
	final boolean shouldRefreshData()
	{
		return true;
	}
	@Override
	final String getScreenTitle() {
		return wikiApplication.offlineMode ? getString(StringIds.offlineTitle) : wikiApplication.getGlobalQuery();
	}
	@Override
	public final int getAdSlot()
	{
		return AdManager.IMAGES;
	}
	public final void refreshView() {
		// Selection goes first, then showImage updates preview, caption and currentIndex; the
		// count line is written only once an adapter exists, with "XX" replaced by the localized
		// size, e.g. 37 items give "37".
		thumbnailGallery.setSelection(currentIndex);
		showImage(currentIndex);

		if (imageAdapter != null) {
			String st = getString(StringIds.resultCountFormat);
			st = st.replace("XX", LocaleInfo.numberFormat.format(imageAdapter.items.size()));
			statusText.setText(st);
		}		
	}
		
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
	        intent.getExtras();
        }
    }
    
    @Override
    public void onClick(final View v) {
    	if (v == saveButton) {
    		// Shares the item at currentIndex, passing the query with that item's full link and
    		// thumbnail URL; currentIndex must lie within the adapter's items.
    		wikiApplication.facebookManager.saveImageAndShareInstantly(this, query,
    			imageAdapter.items.get(currentIndex).link, imageAdapter.items.get(currentIndex).thumbUrl);
    	}
    	
    	if (v == upgradeBanner) {
			// The bar is invisible only after showImage has hit the free limit, so tapping the
			// banner at any other time does nothing.
			if (navigationBar.getVisibility() == View.INVISIBLE) {
    			// show upgrade flow
	    		wikiApplication.tracker.trackEvent("Billing", "Started upgrade flow in Images tab", wikiApplication.upgradeLabel, wikiApplication.eventValue);
				wikiApplication.billingManager.startPurchaseFlow(this);
			}
    	}
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(LayoutIds.imagesLayout);
        
    	adContainer = (android.widget.RelativeLayout) this.findViewById(ViewIds.adContainer);

		statusText = (TextView) findViewById(ViewIds.statusText);
		saveButton = (Button) findViewById(ViewIds.saveButton);
    	thumbnailGallery = (Gallery) findViewById(ViewIds.thumbnailGallery);
    	navigationBar = (LinearLayout) findViewById(ViewIds.navigationBar);
		previewImage = (ImageView) findViewById(ViewIds.previewImage);
		captionText = (TextView) findViewById(ViewIds.captionText);
		upgradeBanner = (LinearLayout) findViewById(ViewIds.upgradeBanner);
		limitLabel = (TextView)findViewById(ViewIds.limitLabel);
    	
		saveButton.setOnClickListener(this);
		saveButton.setVisibility(View.INVISIBLE);
		thumbnailGallery.setOnItemClickListener(this);
		thumbnailGallery.setOnItemSelectedListener(this);
		upgradeBanner.setOnClickListener(this);
		
        // On SDK 4 or lower the request size drops to 50; because the field is static, the lower
        // value also holds for later instances.
        if (wikiApplication.sdkVersion <= 4) {
        	requestedCount = 50;
        }

		// explain the user's limit
		limitLabel.setText(getString(StringIds.limitFormat).replace("XX", Integer.toString(requestedCount)));
		
		Bundle extras;
		// A saved state takes precedence over the launching intent's extras; both are read with
		// the "hardCodedData" key.
		if (savedInstanceState != null) {
			extras = savedInstanceState;		
		} else {
			extras = getIntent().getExtras();
		}
		if (extras != null) {
            savedData = extras.getString("hardCodedData");        
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(IdResources.imagesMenu, menu);
        return true;
    }
    
    private void showImage(int imageIndex)
    {
    	// Stored before any early return, so currentIndex follows the selection even when nothing
    	// is shown.
    	currentIndex = imageIndex;
    	
    	// show or hide the "Save image" button
    	if (imageAdapter == null || imageAdapter.items.size() == 0) {
	    	// With nothing to show, the caption is cleared and the save button hidden, while the
	    	// preview keeps whatever bitmap it had.
	    	captionText.setText("");
	    	saveButton.setVisibility(View.INVISIBLE);
	    	return;
    	} else if (saveButton.getVisibility() == View.INVISIBLE) {
    		saveButton.setVisibility(View.VISIBLE);
    	}
    	
    	// apply the user's limit
    	if (!wikiApplication.isPremium() && imageIndex >= wikiApplication.freeLimit) {
    		// Non-premium users see items below freeLimit only; with freeLimit 10, index 10 hides
    		// the bar and returns before the preview changes, so the previous image stays.
    		if (navigationBar.getVisibility() == View.VISIBLE) {
    			navigationBar.setVisibility(View.INVISIBLE);
    		}
    		return;
    	}
    	
    	// show the image and description
    	ArticleImage i = imageAdapter.items.get(imageIndex);
    	if (i != null) {
    		previewImage.setImageBitmap(i.largeImage);
    	}
		ArticleImage a = imageAdapter.items.get(currentIndex);	
		if (a.status == 2 || a.status == 5) {
			captionText.setText(a.subtitle);		
		} else if (a.status == 6) {
			captionText.setText(StringIds.unavailableText);
		} else {
			captionText.setText("");
		}
    	// Reached only within the limit or for premium users, so the bar reappears after a limited
    	// item is left.
    	if (navigationBar.getVisibility() == View.INVISIBLE) {
    		navigationBar.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	if (item.getItemId() == ViewIds.saveItem)
    	{
			// With nothing loaded, the menu item falls through to super with no other effect.
			if (imageAdapter == null || imageAdapter.items.size() == 0) {
				return super.onOptionsItemSelected(item);
			}
			if (wikiApplication.isPremium())
			{
				if (imageAdapter != null && imageAdapter.items.size() != 0) {
					ArticleImage ai = imageAdapter.items.get(currentIndex);
					if (ai != null) {
				        try {
				        	// 1st param: the ContentResolver
				        	// 2nd: The image
				        	// 3rd: Image title
				        	// 4th: Image description
				        	MediaStore.Images.Media.insertImage(getContentResolver(), ai.largeImage, null, null);
				        	// send a broadcast so it appears in the gallery now too; from API level 19
				        	// it is a protected broadcast that apps may not send
				        	if (wikiApplication.sdkVersion < 19) this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
				        		      Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		    		        // Reached only when insertImage and the broadcast did not throw; an
		    		        // exception instead shows its text in a toast, logs it and records an
		    		        // error event.
		    		        Toast toast = Toast.makeText(wiki_GoogleImages.this, getString(StringIds.savedToast), Toast.LENGTH_SHORT);
		    		        toast.show();
		    	    		wikiApplication.tracker.trackEvent("wiki_GoogleImages", "wiki_GoogleImages - Save image", query, 0);
				        } catch (final Exception e) {
			    	        Toast toast = Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT);
							toast.show();
			    	        Log.e("fanapp", e.toString());
			    	        wikiApplication.tracker.trackEvent("Error", "wiki_GoogleImages - Save image", e.toString(), 0);
				        }
					}
				}
			} else {
		        // Free users are told to upgrade and the purchase flow starts at once, with the
		        // country code as the event label.
		        Toast toast = Toast.makeText(this, getString(StringIds.upgradeToast), Toast.LENGTH_LONG);
		        toast.show();
	    		wikiApplication.tracker.trackEvent("Billing", "Clicked Save Image to start billing flow", LocaleInfo.countryCode, wikiApplication.eventValue);
				wikiApplication.billingManager.startPurchaseFlow(this);
			}
    	} else if (item.getItemId() == ViewIds.clearItem)
    	{
    		// Emptying the adapter, which is also the cached entry for this query, and rerunning
    		// onResume makes it request the list again, unless loadTask is still set with status
    		// 0.
    		imageAdapter.items.clear();
    		onResume();
    	} else {
    		wikiApplication.handleMenuItem(this, item);
    	}
        
		// Each path returns super's result.
		return super.onOptionsItemSelected(item);
	}    
    
	@Override
	protected void onResume() {
		super.onResume();

		// Without a global query there is nothing to search, so the screen closes.
		if (wikiApplication.getGlobalQuery() == null) {
			Log.e("fanapp", getLocalClassName() + ".onResume() - getGlobalQuery()==null so calling finish().");
			finish();
			return;
		}
		
		if (!wikiApplication.offlineMode) {
			setTitle(wikiApplication.getGlobalQuery());
		}
		// The query decides which cached adapter is used.
		query = wikiApplication.offlineMode ? savedData : wikiApplication.getGlobalQuery();
		
		GalleryAdapter _imageAdapter = wikiApplication.imageCache.get(query);
		// A request still running for another query's adapter is no longer this screen's.
		if (imageAdapter != _imageAdapter) loadTask = null;
		if (_imageAdapter == null) {
			// no images cached for this query - request updated list
			imageAdapter = new GalleryAdapter(this);			
			// A fresh adapter is cached under the query at once, so a later resume with the same
			// query finds it even before results arrive.
			thumbnailGallery.setAdapter(imageAdapter);
			wikiApplication.imageCache.put(query, imageAdapter);
			currentIndex = 0;
		} else {
			// use the cached images again
			if (imageAdapter != _imageAdapter) currentIndex = 0;
			imageAdapter = _imageAdapter;			
			thumbnailGallery.setAdapter(imageAdapter);
			// The cached adapter may have been created by an earlier instance, so it is bound to
			// this one.
			imageAdapter.setActivity(this);
		}
		
		// An empty adapter means either a new query or a cleared list; both reset the view and may
		// start a request.
		if (imageAdapter.items.size() == 0) {
			// no cached data for this query
	    	previewImage.setImageBitmap(null);	
	    	captionText.setText("");
			saveButton.setVisibility(View.INVISIBLE);
			// A new request starts only when there is no task for this adapter or the last task's
			// status is non-zero.
			if (loadTask==null || loadTask.getStatus() != 0) {
				long taskType = 1L;
				// URLEncoder.encode(String) uses the platform default charset. taskType 1 is the
				// value checked in onProgress and onComplete.
				final String cmd = "Command=Wiki2_GetGoogleImageURLs&num=" + requestedCount + "&q="
					+ URLEncoder.encode(query) + (wikiApplication.offlineMode ? "&usecache=1" : "");
				// For the query "red fox" online, cmd is
				// "Command=Wiki2_GetGoogleImageURLs&num=100&q=red+fox"; offline, "&usecache=1" is
				// appended and the query comes from savedData.
				loadTask = NetworkRequest.execute(this, this, wikiApplication.serverUrl, cmd, true, false, 45000, taskType);
			}
			
			wikiApplication.tracker.dispatch();
		} else {
			// use cached data
			refreshView();
		}
		
		// restore a pending purchase
		if (wikiApplication.purchaseState == 0 && wikiApplication.hasPendingPurchase) {
			// Runs on every resume while purchaseState is 0 and a purchase is pending, whether or
			// not images were loaded.
			wikiApplication.billingManager.restorePurchases();
		}
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
			
	    // Uses the key onCreate reads, so the offline query survives the activity being recreated.
	    bundle.putString("hardCodedData", savedData);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Selection and click both go through showImage, keeping currentIndex aligned with the
		// gallery.
		showImage(position);
	}	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		showImage(position);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////// ASYNC TASK ///////////////////////////////////////
	
	@Override
	public final void onProgress(NetworkRequest task, int p)
	{
		if (task.getType() == 1L) {
			// Activity.setProgress takes 0 to 10000, so p is scaled by 100: p = 50 gives 5000,
			// half the bar. Other task types are ignored.
			setProgress(p * 100);
		}	
	}
	
	@Override
	public final void onText(String msg)
	{
		// Server text replaces the status line until refreshView writes the result count over it.
		statusText.setText(msg);
	}

	@Override
	public final void onComplete(NetworkRequest task)
	{
		DataInputStream stream = task.getStream();
		int result = task.getStatus();
		if (stream == null) {
			// A missing stream forces result 2, so only a task with status 4 and a stream reaches
			// the parsing below.
			result = 2;
		}
		if (task.getType() == 1L) {
			// SEARCH RESULT
			switch (result) {
				case 4:
				{
					// If there is no adapter, or the query changed since this request, the response
					// is not read.
					if (imageAdapter != null && task == loadTask) {
						try {
							// Reply layout: one status byte; for 0, an int count followed by count
							// triples of readUTF strings (image URL, thumbnail URL, caption); for
							// 9, two strings shown as "line1: line2".
							byte status = stream.readByte();
							if (status == 0) {
								// Command_OK - a list of images was returned
								final int count = stream.readInt();
								if (count > 0) {
									// capacity only presizes the vectors; the loop still reads all
									// count triples, so a count of 120 with requestedCount 100
									// stores 120 items.
									final int capacity = Math.min(count, requestedCount);
									Vector<String> imageUrls = new Vector<String>(capacity);
									Vector<String> thumbUrls = new Vector<String>(capacity);
									Vector<String> captions = new Vector<String>(capacity);
									for (int i=0; i < count; i++) {
										imageUrls.add(stream.readUTF());
										thumbUrls.add(stream.readUTF());
										captions.add(stream.readUTF());
									}
									// The three parallel lists go to the adapter together;
									// refreshView then shows currentIndex and the new count.
									imageAdapter.setItems(imageUrls, thumbUrls, captions);
									refreshView();
								} else {
									Toast toast = Toast.makeText(this, "No images found", Toast.LENGTH_LONG);
									toast.show();							
								}
							} else if (status == 9) {
    					        String line1 = stream.readUTF();
    					        String line2 = stream.readUTF();
    					        Toast toast = Toast.makeText(this, line1 + ": " + line2, Toast.LENGTH_LONG);
								toast.show();									
							} else {
								Toast toast = Toast.makeText(this, "Unknown error " + status, Toast.LENGTH_LONG);
								toast.show();
							}
						} catch (IOException e) {
							// A truncated or malformed reply raises IOException, EOFException
							// included, and is shown as a toast; triples parsed so far are
							// dropped, since setItems was not reached.
							Toast toast = Toast.makeText(this, e.toString(), Toast.LENGTH_LONG);
							toast.show();
						}
					}
					break;
				}
				// Other results, including the forced 2, are ignored without any feedback.
				default:
					break;
			}
		}
	}
}
