/*
 * Finds articles about places near the device's location or a postcode the user types in, and
 * keeps them in a list adapter that outlives the activity. onResume reuses the adapter held in
 * wikiApplication.cachedAdapter or makes a new one. If that adapter is empty, it either asks for
 * location access or starts a fetch. Postcode entry runs as a sub-activity with request code 4,
 * and its result stores the postcode and starts a fetch. The server reply arrives in onComplete,
 * which rebuilds the adapter's items and calls updateHeader. Shared state lives in static fields:
 * wikiApplication.postcode, currentLocation and cachedAdapter, plus
 * LocationFinder.noProviderAvailable.
 */
package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.onbojarn.ArticleMiniListAdapter;
import after.glow.editor.ads.AdManager;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.isvhoans.LocationFinder;
import after.glow.editor.model.ListItem;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.util.DateUtils;
import after.glow.editor.wikiApplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Shows a list of articles about places near to the specified location or postcode
 */
public class wiki_NearMe extends _wiki_BonfireListActivity implements HttpRequestListener, View.OnClickListener {
    /**
     * Refers to the adapter shared through wikiApplication.cachedAdapter, so a recreated activity
     * can reuse the same items. It is null after onDestroy, which onComplete and
     * onWindowFocusChanged check for.
     */
    ArticleMiniListAdapter adapter;
    /**
     * Holds the most recent fetch so loadNearbyArticles can tell whether a new request is needed.
     */
    NetworkRequest request;

    /**
     * Requests whatever access to location should now be needed. Possibly requests Postcode entry by the user or
     * no locations are available
     */
    private void requestLocationAccess() {
        // The four branches split on noProviderAvailable and isPostcodeCountry, and each
        // combination takes exactly one branch.
        if (LocationFinder.noProviderAvailable && !LocaleInfo.isPostcodeCountry()) {
            // With no location provider and no postcode scheme there is nothing to search by, so
            // the user is told and the screen closes.
            Toast.makeText(this, StringIds.locationDisabledText, Toast.LENGTH_LONG).show();
            finish();
        } else if (!LocationFinder.noProviderAvailable && LocaleInfo.isPostcodeCountry()) {
            // Ask the user how to continue
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            // The message and neutral label depend on whether the locale is the United States.
            // Each button's listener is handed this activity, and the cancel button is handed the
            // application instead.
            builder.setMessage(LocaleInfo.isUnitedStates() ? StringIds.messageUs : StringIds.messageOther)
                    .setCancelable(false).setPositiveButton(StringIds.confirmButton, new NearMeConfirmListener(this))
                    .setNeutralButton(LocaleInfo.isUnitedStates() ? StringIds.neutralButtonUs : StringIds.neutralButtonOther, new NearMeRetryListener(this))
                    .setNegativeButton(StringIds.cancelLabel, new after.glow.editor.CancelDialogListener((wikiApplication) getApplication()));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (LocationFinder.noProviderAvailable) {
            // No provider is available but postcodes are used, so the postcode screen opens
            // directly with no dialog.
            this.openPostcodeEntry();
        } else {
            // Reached only when noProviderAvailable is false and the country is not a postcode
            // one.
            if (!LocaleInfo.isPostcodeCountry()) LocationFinder.start(this, 1, true);
        }
    }

    final void openPostcodeEntry() {
        // Open SimpleTextEntry activity
        Intent intent = new Intent(this, wiki_SimpleTextEntry.class);
        // The instruction text passed to the entry screen differs for the United States and for
        // all other countries.
        if (LocaleInfo.isUnitedStates()) {
            intent.putExtra("Instructions", getString(StringIds.instructionsUs));
        } else {
            intent.putExtra("Instructions", getString(StringIds.instructionsOther));
        }
        // Input type 1 for the first list of countries and for any unlisted country, 2 for the negated list
        boolean postcodeAsText = LocaleInfo.countryCode.equalsIgnoreCase("AD") || LocaleInfo.countryCode.equalsIgnoreCase("BR")
                || LocaleInfo.countryCode.equalsIgnoreCase("CA") || LocaleInfo.countryCode.equalsIgnoreCase("CZ")
                || LocaleInfo.countryCode.equalsIgnoreCase("GB") || LocaleInfo.countryCode.equalsIgnoreCase("GG")
                || LocaleInfo.countryCode.equalsIgnoreCase("GR") || LocaleInfo.countryCode.equalsIgnoreCase("IM")
                || LocaleInfo.countryCode.equalsIgnoreCase("JE") || LocaleInfo.countryCode.equalsIgnoreCase("JP")
                || LocaleInfo.countryCode.equalsIgnoreCase("LU") || LocaleInfo.countryCode.equalsIgnoreCase("MD")
                || LocaleInfo.countryCode.equalsIgnoreCase("PL") || LocaleInfo.countryCode.equalsIgnoreCase("PT")
                || LocaleInfo.countryCode.equalsIgnoreCase("SK")
                || !(LocaleInfo.countryCode.equalsIgnoreCase("AR") || LocaleInfo.countryCode.equalsIgnoreCase("AS")
                || LocaleInfo.countryCode.equalsIgnoreCase("AT") || LocaleInfo.countryCode.equalsIgnoreCase("AU")
                || LocaleInfo.countryCode.equalsIgnoreCase("BD") || LocaleInfo.countryCode.equalsIgnoreCase("BE")
                || LocaleInfo.countryCode.equalsIgnoreCase("BG") || LocaleInfo.countryCode.equalsIgnoreCase("CH")
                || LocaleInfo.countryCode.equalsIgnoreCase("DE") || LocaleInfo.countryCode.equalsIgnoreCase("DK")
                || LocaleInfo.countryCode.equalsIgnoreCase("DO") || LocaleInfo.countryCode.equalsIgnoreCase("ES")
                || LocaleInfo.countryCode.equalsIgnoreCase("FI") || LocaleInfo.countryCode.equalsIgnoreCase("FO")
                || LocaleInfo.countryCode.equalsIgnoreCase("FR") || LocaleInfo.countryCode.equalsIgnoreCase("GF")
                || LocaleInfo.countryCode.equalsIgnoreCase("GL") || LocaleInfo.countryCode.equalsIgnoreCase("GP")
                || LocaleInfo.countryCode.equalsIgnoreCase("GT") || LocaleInfo.countryCode.equalsIgnoreCase("GU")
                || LocaleInfo.countryCode.equalsIgnoreCase("GY") || LocaleInfo.countryCode.equalsIgnoreCase("HR")
                || LocaleInfo.countryCode.equalsIgnoreCase("HU") || LocaleInfo.countryCode.equalsIgnoreCase("IN")
                || LocaleInfo.countryCode.equalsIgnoreCase("IS") || LocaleInfo.countryCode.equalsIgnoreCase("IT")
                || LocaleInfo.countryCode.equalsIgnoreCase("LI") || LocaleInfo.countryCode.equalsIgnoreCase("LK")
                || LocaleInfo.countryCode.equalsIgnoreCase("LT") || LocaleInfo.countryCode.equalsIgnoreCase("MC")
                || LocaleInfo.countryCode.equalsIgnoreCase("MH") || LocaleInfo.countryCode.equalsIgnoreCase("MK")
                || LocaleInfo.countryCode.equalsIgnoreCase("MP") || LocaleInfo.countryCode.equalsIgnoreCase("MQ")
                || LocaleInfo.countryCode.equalsIgnoreCase("MX") || LocaleInfo.countryCode.equalsIgnoreCase("MY")
                || LocaleInfo.countryCode.equalsIgnoreCase("NL") || LocaleInfo.countryCode.equalsIgnoreCase("NO")
                || LocaleInfo.countryCode.equalsIgnoreCase("NZ") || LocaleInfo.countryCode.equalsIgnoreCase("PH")
                || LocaleInfo.countryCode.equalsIgnoreCase("PK") || LocaleInfo.countryCode.equalsIgnoreCase("PM")
                || LocaleInfo.countryCode.equalsIgnoreCase("PR") || LocaleInfo.countryCode.equalsIgnoreCase("RE")
                || LocaleInfo.countryCode.equalsIgnoreCase("RU") || LocaleInfo.countryCode.equalsIgnoreCase("SE")
                || LocaleInfo.countryCode.equalsIgnoreCase("SI") || LocaleInfo.countryCode.equalsIgnoreCase("SM")
                || LocaleInfo.countryCode.equalsIgnoreCase("TH") || LocaleInfo.countryCode.equalsIgnoreCase("TR")
                || LocaleInfo.countryCode.equalsIgnoreCase("US") || LocaleInfo.countryCode.equalsIgnoreCase("VA")
                || LocaleInfo.countryCode.equalsIgnoreCase("VI") || LocaleInfo.countryCode.equalsIgnoreCase("YT")
                || LocaleInfo.countryCode.equalsIgnoreCase("ZA"));
        // The whole expression is false only for codes in the negated list. For example, "DE"
        // gives 2, while "GB", or a code in neither list, gives 1.
        if (postcodeAsText) {
            intent.putExtra("InputType", 1);
        } else {
            intent.putExtra("InputType", 2);
        }
        // A postcode entered earlier is passed as prefill so the user can edit it instead of
        // retyping it.
        if (wikiApplication.postcode != null) {
            intent.putExtra("Prefill", wikiApplication.postcode);
        }
        // Request code 4 is matched in onActivityResult, where the entered postcode is read back.
        this.startActivityForResult(intent, 4);
    }

    /**
     * Updates the title and status text to reflect any postcode that may now apply
     */
    private void updateHeader() {
        // A non-empty postcode is put into the title by replacing the "XX" placeholder. A null or
        // empty postcode gives the plain title.
        if ((wikiApplication.postcode != null) && (wikiApplication.postcode.length() > 0)) {
            this.setTitle(this.getString(StringIds.titleWithPostcode).replace("XX", wikiApplication.postcode));
        } else {
            this.setTitle(StringIds.defaultTitle);
        }

        // The status line and list refresh only when the adapter has items. Otherwise the
        // empty-state branch below runs.
        if ((adapter != null) && (adapter.items.size() > 0)) {
            // Update the status string
            String status;
            if ((wikiApplication.postcode != null) && (wikiApplication.postcode.length() > 0)) {
                // "XX" takes the item count in the locale's number format, and "YY" takes the
                // postcode. For example, 25 items and postcode "90210" fill both placeholders with
                // those values.
                status = this.getString(StringIds.statusWithPostcode).replace("XX", LocaleInfo.numberFormat.format(adapter.items.size()))
                        .replace("YY", wikiApplication.postcode);
            } else {
                status = this.getString(StringIds.statusWithoutPostcode).replace("XX", LocaleInfo.numberFormat.format(adapter.items.size()));
            }
            this.statusText.setText(status);

            adapter.notifyDataSetChanged();
        } else {
            // No articles found - update the status
            if (triedFetching) {
                this.statusText.setText(StringIds.noArticlesText);
            }
            // The empty view's text is cleared only once no network requests are pending, so it
            // stays while a fetch is still under way.
            if (NetworkRequest.pendingRequests.size() == 0) {
                emptyView.setText("");
            }
        }
    }

    /**
     * Returns NearMe's title text
     */
    @Override
    final String getTitleText() {
        // Always returns the plain title. The postcode-specific title is set separately in
        // updateHeader.
        return this.getString(StringIds.defaultTitle);
    }

    /**
     * Fetches a list of nearby articles
     */
    public final void loadNearbyArticles() {
        // The empty view is shown while loading and hidden again at the start of onComplete.
        emptyView.setVisibility(View.VISIBLE);

        // A new request is made only when none exists or the last one's status is non-zero. A call
        // made while the status reads 0 reuses the existing request.
        if ((this.request == null) || (this.request.getStatus() != 0)) {
            String requestString = "";
            if (wikiApplication.currentLocation != null) {
                // Location and postcode are each added when present, so a query can carry both.
                // For example, location {51.5, -0.12} adds "&lat=51.5&lon=-0.12".
                requestString += "&lat=" + wikiApplication.currentLocation[0] + "&lon=" + wikiApplication.currentLocation[1];
            }
            if (wikiApplication.postcode != null) {
                // The postcode is URL-encoded before it joins the query string.
                requestString += "&z=" + DateUtils.urlEncode(wikiApplication.postcode);
            }
            // Request type 1L is the value onProgress filters on to drive the progress bar.
            this.request = NetworkRequest.execute(this, this, wikiApplication.serverUrl,
                    "Command=Wiki2_GetNearMeArticleList" + requestString + "&rt=0&rs=0&num=25",
                    true, false, 60000, 1L);
        }
        // Tracked events are dispatched even when no new request was started.
        wikiApplication.tracker.dispatch();
    }

    /**
     * Only request code 4, the postcode screen, is handled. Cancelling when there is neither a
     * location nor a postcode closes the activity, because there is nothing left to search by.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }
        switch (requestCode) {
            case (4):
                // Change postcode
                if (resultCode == RESULT_OK) {
                    // The entered postcode becomes the shared postcode used by every later fetch
                    // and header update.
                    wikiApplication.postcode = extras.getString("Entry");
                    this.loadNearbyArticles();
                } else if ((wikiApplication.currentLocation == null) && (wikiApplication.postcode == null)) {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets Android show the inflated menu.
        this.getMenuInflater().inflate(IdResources.nearMeMenu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaching unhooks the adapter from this activity, while wikiApplication.cachedAdapter
        // still holds it for the next onResume to reattach.
        if (adapter != null) adapter.detach();
        adapter = null;
        super.onDestroy();
    }

    /**
     * Called when the user selects an item from the list
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        // The tapped row is looked up by position in the adapter's items.
        ListItem item = (ListItem) adapter.getItem(position);
        // The scroll position is saved before leaving, so onResume can restore it through
        // firstVisiblePosition and firstVisibleTop.
        adapter.saveScrollState();
        if (item.name != null) {
            // The article name becomes the global query read by the article screen started next.
            // If the name is null, only an error is logged.
            wikiApplication.setGlobalQuery(this, item.name);
            this.startActivity(new Intent(this, wiki_ArticleTabs.class));
        } else {
            Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
        }
        // The selection event is tracked with the item name even when that name is null.
        wikiApplication.tracker.trackEvent("wiki_NearMe", "wiki_NearMe - Chose article", item.name, 0);
        wikiApplication.tracker.dispatch();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == ViewIds.menuRefresh) {
            // Emptying the items makes onResume take its empty-list path, which refetches or asks
            // again for a location.
            adapter.items.clear();
            this.onResume();
        } else if (item.getItemId() == ViewIds.menuPostcode) {
            // The postcode menu item reruns the same choice between location and postcode used at
            // startup.
            this.requestLocationAccess();
        } else {
            wikiApplication.handleMenuItem(this, item);
        }
        // The superclass result is returned after every branch, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If our adapter is in the cache, pull it out
        ArticleMiniListAdapter cached = wikiApplication.cachedAdapter;
        // The first visit creates the adapter and caches it. Later visits reuse the cached one and
        // reattach it to this activity.
        if (cached == null) {
            adapter = new ArticleMiniListAdapter(this, 2);
            this.listView.setAdapter(adapter);
            wikiApplication.cachedAdapter = adapter;
        } else {
            adapter = cached;
            listView.setAdapter(adapter);
            adapter.attach(this);
        }

        // Let the adapter follow the list's scrolling
        this.listView.setOnScrollListener(adapter);

        // An empty list triggers either a location or postcode request, when neither is known, or
        // a fetch. A non-empty list only refreshes the header and restores the saved scroll
        // position.
        if (adapter.items.size() == 0) {
            if ((wikiApplication.currentLocation == null) && ((wikiApplication.postcode == null) || (wikiApplication.postcode.length() == 0))) {
                this.requestLocationAccess();
            } else {
                this.loadNearbyArticles();
            }
        } else {
            this.updateHeader();
            listView.setSelectionFromTop(adapter.firstVisiblePosition, adapter.firstVisibleTop);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The adapter's paused flag follows window focus: true while another window covers this
        // one.
        if (adapter != null) adapter.paused = !hasFocus;
    }

    @Override
    public final int getAdSlot() {
        // Ads on this screen use the NEAR_ME slot.
        return AdManager.NEAR_ME;
    }

    @Override
    public final void onComplete(NetworkRequest networkRequest) {
        // Hides the loading view shown by loadNearbyArticles, whatever the outcome.
        emptyView.setVisibility(View.INVISIBLE);

        DataInputStream dataStream = networkRequest.getStream();
        int status = networkRequest.getStatus();
        // A missing stream forces status 2. No case below handles that status, so nothing is
        // parsed.
        if (dataStream == null) status = 2;

        switch (status) {
            // Only status 4 leads to parsing.
            case (4):
                // A reply that arrives after onDestroy has cleared the adapter is dropped.
                if (adapter != null) {
                    try {
                        // The first byte decides the reply's meaning: 0 is an article list, 9 is a
                        // server message, and any other value is shown as a failure.
                        byte severity = dataStream.readByte();
                        switch (severity) {
                            case (0):
                                // Marking a completed fetch lets updateHeader report "no articles"
                                // when the list comes back empty.
                                triedFetching = true;
                                adapter.items.clear();
                                // A list reply has this layout: an int count, that many ListItem
                                // records read in sequence, then a long stored as scrollTime.
                                int u, itemCount = dataStream.readInt();
                                for (u = 0; u < itemCount; u++) {
                                    ListItem item = new ListItem();
                                    item.readFrom(dataStream);
                                    adapter.items.add(item);
                                }
                                adapter.scrollTime = dataStream.readLong();
                                // Records the local time at which this list was loaded.
                                adapter.lastUpdate = System.currentTimeMillis();
                                this.updateHeader();
                                break;

                            case (9):
                                ((wikiApplication) this.getApplication()).handleServerMessage(dataStream);
                                break;

                            default:
                                Toast.makeText(this, "Failed with status=" + severity, Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (IOException error) {
                        // Items read before the error stay in the list, so the view is refreshed
                        // to show them along with the error message.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public final void onProgress(NetworkRequest request, int progress) {
        if (request.getType() == 1L) {
            // Activity progress runs from 0 to 10000, so the value is scaled by 100; a progress of
            // 50 becomes 5000, half the full scale.
            this.setProgress(progress * 100);
        }
    }

    @Override
    public final void onText(String message) {
        // Text sent by the network layer is shown in the status line.
        this.statusText.setText(message);
    }

}
