package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.StringRes;
import after.glow.editor.ViewIds;
import after.glow.editor.adapter.ArticleListAdapter;
import after.glow.editor.ads.AdsManager;
import after.glow.editor.format.LocaleUtil;
import after.glow.editor.isvhoans.LocationFinder;
import after.glow.editor.model.ArticleItem;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.network.NetworkRequest;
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
    ArticleListAdapter adapter;
    NetworkRequest request;

    /**
     * Requests whatever access to location should now be needed. Possibly requests Postcode entry by the user or
     * no locations are available
     */
    private void requestLocationAccess() {
        // The four branches split on locationEnabled and isCommaDecimalCountry, and each
        // combination takes exactly one branch.
        if (LocationFinder.locationEnabled && !LocaleUtil.isCommaDecimalCountry()) {
            Toast.makeText(this, StringRes.locationDisabledText, Toast.LENGTH_LONG).show();
            finish();
        } else if (!LocationFinder.locationEnabled && LocaleUtil.isCommaDecimalCountry()) {
            // Ask the user how to continue
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            // setCancelable(false) means back cannot dismiss the dialog, so the user must pick one
            // of its three buttons.
            builder.setMessage(LocaleUtil.isUnitedStates() ? StringRes.messageUs : StringRes.messageOther)
                    .setCancelable(false).setPositiveButton(StringRes.confirmButton, new NearMeConfirmListener(this))
                    .setNeutralButton(LocaleUtil.isUnitedStates() ? StringRes.neutralButtonUs : StringRes.neutralButtonOther, new NearMeRetryListener(this))
                    .setNegativeButton(StringRes.cancelButton, new CancelDialogListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (LocationFinder.locationEnabled) {
            this.openPostcodeEntry();
        } else {
            // Reached only when locationEnabled is false and the country is not a comma-decimal
            // one.
            if (!LocaleUtil.isCommaDecimalCountry()) LocationFinder.requestLocation(this, 1, true);
        }
    }

    final void openPostcodeEntry() {
        // Open SimpleTextEntry activity
        Intent intent = new Intent(this, wiki_SimpleTextEntry.class);
        if (LocaleUtil.isUnitedStates()) {
            intent.putExtra("Instructions", getString(StringRes.instructionsUs));
        } else {
            intent.putExtra("Instructions", getString(StringRes.instructionsOther));
        }
        // Input type 1 for the first list of countries and for any unlisted country, 2 for the negated list
        boolean enablePostcode = LocaleUtil.countryCode.equalsIgnoreCase("AD") || LocaleUtil.countryCode.equalsIgnoreCase("BR")
                || LocaleUtil.countryCode.equalsIgnoreCase("CA") || LocaleUtil.countryCode.equalsIgnoreCase("CZ")
                || LocaleUtil.countryCode.equalsIgnoreCase("GB") || LocaleUtil.countryCode.equalsIgnoreCase("GG")
                || LocaleUtil.countryCode.equalsIgnoreCase("GR") || LocaleUtil.countryCode.equalsIgnoreCase("IM")
                || LocaleUtil.countryCode.equalsIgnoreCase("JE") || LocaleUtil.countryCode.equalsIgnoreCase("JP")
                || LocaleUtil.countryCode.equalsIgnoreCase("LU") || LocaleUtil.countryCode.equalsIgnoreCase("MD")
                || LocaleUtil.countryCode.equalsIgnoreCase("PL") || LocaleUtil.countryCode.equalsIgnoreCase("PT")
                || LocaleUtil.countryCode.equalsIgnoreCase("SK")
                || !(LocaleUtil.countryCode.equalsIgnoreCase("AR") || LocaleUtil.countryCode.equalsIgnoreCase("AS")
                || LocaleUtil.countryCode.equalsIgnoreCase("AT") || LocaleUtil.countryCode.equalsIgnoreCase("AU")
                || LocaleUtil.countryCode.equalsIgnoreCase("BD") || LocaleUtil.countryCode.equalsIgnoreCase("BE")
                || LocaleUtil.countryCode.equalsIgnoreCase("BG") || LocaleUtil.countryCode.equalsIgnoreCase("CH")
                || LocaleUtil.countryCode.equalsIgnoreCase("DE") || LocaleUtil.countryCode.equalsIgnoreCase("DK")
                || LocaleUtil.countryCode.equalsIgnoreCase("DO") || LocaleUtil.countryCode.equalsIgnoreCase("ES")
                || LocaleUtil.countryCode.equalsIgnoreCase("FI") || LocaleUtil.countryCode.equalsIgnoreCase("FO")
                || LocaleUtil.countryCode.equalsIgnoreCase("FR") || LocaleUtil.countryCode.equalsIgnoreCase("GF")
                || LocaleUtil.countryCode.equalsIgnoreCase("GL") || LocaleUtil.countryCode.equalsIgnoreCase("GP")
                || LocaleUtil.countryCode.equalsIgnoreCase("GT") || LocaleUtil.countryCode.equalsIgnoreCase("GU")
                || LocaleUtil.countryCode.equalsIgnoreCase("GY") || LocaleUtil.countryCode.equalsIgnoreCase("HR")
                || LocaleUtil.countryCode.equalsIgnoreCase("HU") || LocaleUtil.countryCode.equalsIgnoreCase("IN")
                || LocaleUtil.countryCode.equalsIgnoreCase("IS") || LocaleUtil.countryCode.equalsIgnoreCase("IT")
                || LocaleUtil.countryCode.equalsIgnoreCase("LI") || LocaleUtil.countryCode.equalsIgnoreCase("LK")
                || LocaleUtil.countryCode.equalsIgnoreCase("LT") || LocaleUtil.countryCode.equalsIgnoreCase("MC")
                || LocaleUtil.countryCode.equalsIgnoreCase("MH") || LocaleUtil.countryCode.equalsIgnoreCase("MK")
                || LocaleUtil.countryCode.equalsIgnoreCase("MP") || LocaleUtil.countryCode.equalsIgnoreCase("MQ")
                || LocaleUtil.countryCode.equalsIgnoreCase("MX") || LocaleUtil.countryCode.equalsIgnoreCase("MY")
                || LocaleUtil.countryCode.equalsIgnoreCase("NL") || LocaleUtil.countryCode.equalsIgnoreCase("NO")
                || LocaleUtil.countryCode.equalsIgnoreCase("NZ") || LocaleUtil.countryCode.equalsIgnoreCase("PH")
                || LocaleUtil.countryCode.equalsIgnoreCase("PK") || LocaleUtil.countryCode.equalsIgnoreCase("PM")
                || LocaleUtil.countryCode.equalsIgnoreCase("PR") || LocaleUtil.countryCode.equalsIgnoreCase("RE")
                || LocaleUtil.countryCode.equalsIgnoreCase("RU") || LocaleUtil.countryCode.equalsIgnoreCase("SE")
                || LocaleUtil.countryCode.equalsIgnoreCase("SI") || LocaleUtil.countryCode.equalsIgnoreCase("SM")
                || LocaleUtil.countryCode.equalsIgnoreCase("TH") || LocaleUtil.countryCode.equalsIgnoreCase("TR")
                || LocaleUtil.countryCode.equalsIgnoreCase("US") || LocaleUtil.countryCode.equalsIgnoreCase("VA")
                || LocaleUtil.countryCode.equalsIgnoreCase("VI") || LocaleUtil.countryCode.equalsIgnoreCase("YT")
                || LocaleUtil.countryCode.equalsIgnoreCase("ZA"));
        if (enablePostcode) {
            intent.putExtra("InputType", 1);
        } else {
            intent.putExtra("InputType", 2);
        }
        // An existing postcode is offered as the starting text, so re-opening the entry screen
        // edits the last value.
        if (wikiApplication.postcode != null) {
            intent.putExtra("Prefill", wikiApplication.postcode);
        }
        // Request code 4 is matched in onActivityResult.
        this.startActivityForResult(intent, 4);
    }

    /**
     * Updates the title and status text to reflect any postcode that may now apply
     */
    private void updateHeader() {
        if ((wikiApplication.postcode != null) && (wikiApplication.postcode.length() > 0)) {
            // "XX" in the title template is the postcode placeholder.
            this.setTitle(this.getString(StringRes.titleWithPostcode).replace("XX", wikiApplication.postcode));
        } else {
            this.setTitle(StringRes.defaultTitle);
        }

        if ((adapter != null) && (adapter.items.size() > 0)) {
            // Update the status string
            String status;
            if ((wikiApplication.postcode != null) && (wikiApplication.postcode.length() > 0)) {
                // In the status template "XX" is the locale-formatted article count and "YY" the
                // postcode. For example, 25 items and postcode "AB1" fill in as "25" and "AB1".
                status = this.getString(StringRes.statusWithPostcode).replace("XX", LocaleUtil.integerFormat.format(adapter.items.size()))
                        .replace("YY", wikiApplication.postcode);
            } else {
                status = this.getString(StringRes.statusWithoutPostcode).replace("XX", LocaleUtil.integerFormat.format(adapter.items.size()));
            }
            this.statusText.setText(status);

            adapter.notifyDataSetChanged();
        } else {
            // No articles found - update the status
            if (triedFetching) {
                this.statusText.setText(StringRes.noArticlesText);
            }
            // The empty view text is cleared only when no request is still outstanding.
            if (NetworkRequest.getActiveRequests().size() == 0) {
                emptyView.setText("");
            }
        }
    }

    /**
     * Returns NearMe's title text
     */
    @Override
    final String getTitleText() {
        return this.getString(StringRes.defaultTitle);
    }

    /**
     * Fetches a list of nearby articles
     */
    public final void loadNearbyArticles() {
        emptyView.setVisibility(View.VISIBLE);

        // While the current request still reports status 0 no second one is started, so repeated
        // calls (from onResume or the refresh menu item) do not stack requests.
        if ((this.request == null) || (this.request.getStatus() != 0)) {
            String requestString = "";
            // Location and postcode are both sent when both are set. For example, location {51.5,
            // -0.1} and postcode "AB1" give "&lat=51.5&lon=-0.1&z=AB1".
            if (wikiApplication.location != null) {
                requestString += "&lat=" + wikiApplication.location[0] + "&lon=" + wikiApplication.location[1];
            }
            if (wikiApplication.postcode != null) {
                requestString += "&z=" + wikiApplication.postcode;
            }
            // Request type 1L is the value onRequestProgress filters on to drive the progress bar.
            this.request = NetworkRequest.execute(this, this, wikiApplication.baseUrl,
                    "Command=Wiki2_GetNearMeArticleList" + requestString + "&rt=0&rs=0&num=25",
                    true, false, 60000, 1L);
        }
        wikiApplication.analytics.dispatch();
    }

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
                    wikiApplication.postcode = extras.getString("Entry");
                    this.loadNearbyArticles();
                } else if ((wikiApplication.location == null) && (wikiApplication.postcode == null)) {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(IdResources.idPrimaryText, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The adapter outlives this activity in wikiApplication.cachedAdapter, so it is detached
        // here before the field is dropped.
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
        ArticleItem item = (ArticleItem) adapter.getItem(position);
        // Saved before leaving so onResume can restore the list position from firstVisiblePosition
        // and firstVisibleTop.
        adapter.saveScrollState();
        if (item.title != null) {
            wikiApplication.openArticle(this, item.title);
            this.startActivity(new Intent(this, wiki_ArticleTabs.class));
        } else {
            Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
        }
        wikiApplication.analytics.trackEvent("wiki_NearMe", "wiki_NearMe - Chose article", item.title, 0);
        wikiApplication.analytics.dispatch();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == ViewIds.menuRefresh) {
            // Emptying the list makes onResume take its fetch path again, which is how refresh
            // works.
            adapter.items.clear();
            this.onResume();
        } else if (item.getItemId() == ViewIds.menuPostcode) {
            this.requestLocationAccess();
        } else {
            wikiApplication.handleMenuItem(this, item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If our adapter is in the cache, pull it out
        ArticleListAdapter cached = wikiApplication.cachedAdapter;
        if (cached == null) {
            adapter = new ArticleListAdapter(this, 2);
            this.listView.setAdapter(adapter);
            wikiApplication.cachedAdapter = adapter;
        } else {
            adapter = cached;
            listView.setAdapter(adapter);
            adapter.attach(this);
        }

        // Let the adapter follow the list's scrolling
        this.listView.setOnScrollListener(adapter);

        // An empty list means nothing has been loaded yet. Without a location or a non-empty
        // postcode, access is requested first instead of fetching.
        if (adapter.items.size() == 0) {
            if ((wikiApplication.location == null) && ((wikiApplication.postcode == null) || (wikiApplication.postcode.length() == 0))) {
                this.requestLocationAccess();
            } else {
                this.loadNearbyArticles();
            }
        } else {
            this.updateHeader();
            // Reapplies the scroll position saved when an article was opened.
            listView.setSelectionFromTop(adapter.firstVisiblePosition, adapter.firstVisibleTop);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (adapter != null) adapter.paused = hasFocus;
    }

    @Override
    public final int getLayoutId() {
        return AdsManager.layoutId;
    }

    @Override
    public final void onRequestComplete(NetworkRequest networkRequest) {
        emptyView.setVisibility(View.INVISIBLE);

        DataInputStream dataStream = networkRequest.getStream();
        int status = networkRequest.getStatus();
        // A missing stream is forced to status 2 so that only the status 4 branch ever reads from
        // the stream.
        if (dataStream == null) status = 2;

        switch (status) {
            case (4):
                if (adapter != null) {
                    try {
                        // The reply is read strictly in order: a severity byte, then (for severity
                        // 0) an int count, that many items and a trailing long. Reordering these
                        // reads desynchronises the stream.
                        byte severity = dataStream.readByte();
                        switch (severity) {
                            case (0):
                                // Set only after a successful list reply, so updateHeader shows
                                // the no-articles text only once a fetch has actually returned.
                                triedFetching = true;
                                // The list is replaced rather than appended to. A count of zero
                                // leaves it empty.
                                adapter.items.clear();
                                int u, itemCount = dataStream.readInt();
                                for (u = 0; u < itemCount; u++) {
                                    ArticleItem item = new ArticleItem();
                                    item.readFrom(dataStream);
                                    adapter.items.add(item);
                                }
                                adapter.scrollTime = dataStream.readLong();
                                adapter.lastFetchTime = System.currentTimeMillis();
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
                        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public final void onRequestProgress(NetworkRequest request, int progress) {
        if (request.getRequestType() == 1L) {
            // Activity.setProgress expects 0 to 10000, so a progress of 50 becomes 5000.
            this.setProgress(progress * 100);
        }
    }

    @Override
    public final void onRequestError(String message) {
        this.statusText.setText(message);
    }

}
