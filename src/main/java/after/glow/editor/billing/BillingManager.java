/*
 * Drives the editor's in-app upgrade. It sets up the billing service and purchase observer, uses
 * global application flags to choose which dialog to show (price, direct upgrade purchase,
 * downgrade or unlock offer), and reacts to server replies. startPurchaseFlow tries the price
 * dialog first, then a direct upgrade purchase, then an unlock offer. onComplete sends replies
 * back into that same method with flowShown set, so the price dialog is skipped on that pass. The
 * current screen is held in activityRef, which each flow re-points and onComplete reads, so a
 * reply lands on the screen that started the latest flow. Fan apps skip the billing setup
 * entirely.
 */
package after.glow.editor.billing;

import after.glow.editor.DrawableResources;
import after.glow.editor.StringIds;
import after.glow.editor.ads.AdEntry;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Shows the purchase, downgrade and unlock-offer dialogs, and handles the server replies to its
 * HTTP requests in onComplete.
 */
public final class BillingManager implements HttpRequestListener
{
    public static int RESULT_OK = 1;
    public static int RESULT_ERROR = 2;
    public static long INVALID_REQUEST_ID = -1234L;

    /**
     * Read by isUpgradeRequired, which requires it to be true before a direct upgrade purchase is
     * attempted.
     */
    public boolean supported = false;
    /**
     * Set by onComplete just before it calls startPurchaseFlow, so that call skips the price
     * dialog and falls through to the upgrade or unlock-offer branches.
     */
    private boolean flowShown = false;

    /**
     * Weak so a finished screen can be collected; once it has been, onComplete drops the reply and
     * restoreDatabase only logs.
     */
    WeakReference<Activity> activityRef;

    /**
     * Holds the most recent redirect request sent by showUnlockOffer.
     */
    NetworkRequest offerRequest;
    BillingService billingService;
    private PurchaseObserver purchaseObserver;
    private Handler handler;

    /**
     * For fan apps, handler, purchaseObserver and billingService stay null. restorePurchases and
     * register check isFanApp first, and isUpgradeRequired requires a non-fan app before
     * startPurchaseFlow reaches billingService.
     */
    public BillingManager(Activity activity)
    {
        activityRef = new WeakReference<Activity>(activity);

        if (!wikiApplication.isFanApp)
        {
            handler = new Handler();
            purchaseObserver = new PurchaseObserver(this, activity, handler);
            billingService = new BillingService();
            billingService.attach(activity);
            BillingDispatcher.setListener(purchaseObserver);

            // The support check's result is only reported to the tracker here; this constructor
            // does not store it in supported.
            boolean result = billingService.checkBillingSupported();
            wikiApplication.tracker.trackEvent("Billing", "wiki_Billing: result = " + result, LocaleInfo.countryCode, wikiApplication.eventValue);
        }
        else
        {
            wikiApplication.tracker.trackEvent("Billing", "wiki_Billing: fan app, so did not initiliaze", LocaleInfo.countryCode, wikiApplication.eventValue);
        }
    }

    /**
     * True only when none of the trial, upgraded, disabled or read-only flags is set and at least
     * one ad entry has type 6; an empty adEntries gives false. Example: entries of types 1, 6 and
     * 6 give count 2 and true.
     */
    public static boolean hasUnlockOffer()
    {
        boolean result = false;

        if (!wikiApplication.isTrial && !wikiApplication.isUpgraded && !wikiApplication.isDisabled && !wikiApplication.isReadOnly)
        {
            int count = 0;
            for (AdEntry offer : wikiApplication.adEntries)
            {
                if (offer.type == 6)
                {
                    count++;
                }
            }

            result = (count != 0);
        }
        return result;
    }

    /**
     * Every condition must hold, including stateCode 137, a non-null global billingManager with
     * supported set, and not being a fan app; startPurchaseFlow uses the result to choose a direct
     * upgrade purchase.
     */
    public static boolean isUpgradeRequired()
    {
        return !wikiApplication.isTrial
                && !wikiApplication.isUpgraded
                && !wikiApplication.isDisabled
                && wikiApplication.isSubscriber
                && wikiApplication.stateCode == 137
                && wikiApplication.billingManager != null
                && wikiApplication.billingManager.supported
                && !wikiApplication.isFanApp;
    }

    /**
     * Returns the line-1 number only when the country code is "US" and any of the four operator
     * fields (network code, network name, SIM code, SIM name) matches; otherwise it returns null.
     * Android may also return null from getLine1Number itself.
     */
    public static String getCarrierPhoneNumber()
    {
        String result = null;

        if (LocaleInfo.countryCode != null && LocaleInfo.countryCode.equals("US"))
        {
            TelephonyManager telephonyManager = (TelephonyManager)wikiApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();
            // Each later check ORs into usingATT, so one match among the four fields is enough,
            // and a null field counts as no match.
            boolean usingATT = (networkOperator != null && networkOperator.contains("310410"));

            String networkOperatorName = telephonyManager.getNetworkOperatorName();
            usingATT = (networkOperatorName != null && networkOperatorName.contains("AT&T")) || usingATT;

            String simOperator = telephonyManager.getSimOperator();
            usingATT = (simOperator != null && simOperator.contains("310410")) || usingATT;

            String simOperatorName = telephonyManager.getSimOperatorName();
            usingATT = (simOperatorName != null && simOperatorName.contains("AT&T")) || usingATT;

            if (usingATT)
            {
                result = telephonyManager.getLine1Number();
            }
        }

        return result;
    }

    // Restores transactions unless a restore response has already been stored
    static void restoreDatabase(BillingManager billingManager)
    {
        Activity activity = billingManager.activityRef.get();
        if (activity == null)
        {
            Log.e("wiki_Billing", "restoreDatabase(): a = null");
        }
        else if (!activity.getPreferences(0).getBoolean("onRestoreTransactionsResponse", false))
        {
            // The Activity's private preferences are read with a default of false, so a restore
            // runs until something stores true under that key.
            billingManager.billingService.requestInitialRestore();
        }
    }

    /**
     * Because it calls getCarrierPhoneNumber, billing is available only where that finds a number,
     * such as a US device on a matching operator; elsewhere it is false even for subscribers.
     */
    public static boolean isBillingAvailable()
    {
        return !wikiApplication.isTrial &&
                !wikiApplication.isUpgraded &&
                !wikiApplication.isDisabled &&
                wikiApplication.isSubscriber &&
                getCarrierPhoneNumber() != null;
    }

    public final void restorePurchases()
    {
        if (!wikiApplication.isFanApp)
        {
            billingService.restoreTransactions();
        }
    }

    /**
     * Only logs unless the app is already upgraded. The dialog cannot be dismissed with back, so
     * one of its two buttons must be chosen.
     */
    public final void beginDowngradeFlow(Activity activityContext)
    {
        if (!wikiApplication.isUpgraded)
        {
            Log.e("wiki_Billing", "wikiBilling.BeginDowngradeFlow(): not going to show downgrade flow because not even upgraded!");
            return;
        }

        // The reply to this flow comes back to the screen that started it.
        activityRef = new WeakReference<Activity>(activityContext);
        final Activity theActivityContext = activityContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage(StringIds.downgradeMessage).setCancelable(false)
                .setPositiveButton(StringIds.positiveLabel,
                        new DowngradeConfirmListener(this, theActivityContext))
                .setNegativeButton(StringIds.negativeLabel,
                        new DowngradeCancelListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Counts an attempt, shows one randomly chosen type-6 offer, then sends the redirect request,
     * whose reply arrives in onComplete.
     */
    public final void showUnlockOffer(Activity activityContext)
    {
        if (hasUnlockOffer())
        {
            // The attempt is counted before the dialog is built, so it counts shows, not accepted
            // offers.
            wikiApplication.unlockAttempts += 1;

            AdEntry selectedOffer = null;
            Vector<AdEntry> offersToSearch = wikiApplication.adEntries;
            Vector<AdEntry> unlockOffers = new Vector<AdEntry>();
            for (AdEntry offer : offersToSearch)
            {
                if (offer.type == 6)
                {
                    unlockOffers.add(offer);
                }
            }

            int offerCount = unlockOffers.size();
            if (offerCount != 0)
            {
                // Math.random is in [0, 1), so the index stays below offerCount; with 3 offers, a
                // draw of 0.7 gives index 2.
                int index = (int)(Math.random() * offerCount);
                selectedOffer = unlockOffers.get(index);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setMessage(selectedOffer.message).setTitle("Unlock").setIcon(DrawableResources.drawableDownload).setCancelable(false)
                    .setPositiveButton(selectedOffer.positiveLabel, new OfferClickListener(this, selectedOffer, activityContext))
                    .setNegativeButton(selectedOffer.negativeLabel, new OfferCancelListener(this, selectedOffer));

            AlertDialog alert = builder.create();
            alert.show();

            wikiApplication.tracker.trackEvent("App", "Unlocking Offer Dialog Show", selectedOffer.label, selectedOffer.id);

            // The query carries the chosen offer's id with t=0 and incrementOnly=true, and it is
            // sent as soon as the dialog appears, not after a button press.
            offerRequest = NetworkRequest.execute(
                    this,
                    activityContext,
                    wikiApplication.serverUrl,
                    "Command=Wiki2_OfferRedirect&i=" + selectedOffer.id + "&t=0&incrementOnly=true",
                    true,
                    false,
                    20000,
                    2L);
        }
    }

    public final void register()
    {
        if (!wikiApplication.isFanApp)
        {
            // Re-installs this instance's observer as the dispatcher listener, as the constructor
            // does; fan apps have no observer, so this is skipped.
            BillingDispatcher.setListener(purchaseObserver);
        }
    }

    @Override
    public final void onComplete(NetworkRequest request)
    {
        // A cleared reference means the screen is gone, so the reply is dropped without reading
        // the stream.
        Activity activity = activityRef.get();
        if (activity == null)
        {
            return;
        }

        DataInputStream inputStream = request.getStream();
        int status = request.getStatus();
        // Forcing status 2 for a missing stream keeps the status-4 branches, which read from the
        // stream, from running.
        if (inputStream == null)
        {
            status = 2;
        }

        // Holds the request type, which selects the branch: 0 is handled as a purchase reply, 1 as
        // a restore reply, and 2 as a reply whose first byte is read and discarded.
        long errorCode = request.getType();
        if (errorCode == 0)
        {
            switch (status)
            {
                // Statuses 1 to 3, including a missing stream, fall back to the purchase flow.
                // Because flowShown is now true, that call skips the price dialog and tries a
                // direct upgrade or an unlock offer. Statuses other than 1 to 4 are ignored.
                case 1:
                case 2:
                case 3:
                {
                    flowShown = true;
                    startPurchaseFlow(activity);
                    break;
                }

                case 4:
                {
                    try
                    {
                        // The first byte is the result code: 0 is success, 9 means a server
                        // message follows, and any other value is shown as a failure.
                        byte result = inputStream.readByte();
                        switch (result)
                        {
                            case 0:
                            {
                                String message = activity.getString(StringIds.purchaseSuccessMessage);
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                                // Clearing the cache before reloadData forces a fresh load, so the
                                // restarted activity shows current data.
                                wikiApplication.cachedData = null;
                                wikiApplication.reloadData(activity, true);
                                wikiApplication.restartActivity(activity);

                                break;
                            }
                            case 9:
                            {
                                // handleServerMessage consumes the rest of the stream, and then
                                // the purchase flow is retried as for statuses 1 to 3.
                                wikiApplication app = (wikiApplication)activity.getApplication();
                                app.handleServerMessage(inputStream);
                                flowShown = true;
                                startPurchaseFlow(activity);
                                break;
                            }

                            default:
                            {
                                Toast.makeText(activity, "Failed with status=" + result, Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }
                    catch (IOException error)
                    {
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                    }

                    break;
                }
            }
        }
        else if (errorCode == 1)
        {
            // Restore replies mirror purchase replies, except that failures and server messages
            // only inform the user and never restart the purchase flow.
            switch (status)
            {
                case 1:
                case 2:
                case 3:
                {
                    String message = activity.getString(StringIds.restoreErrorMessage);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    break;
                }

                case 4:
                {
                    try
                    {
                        byte result = inputStream.readByte();
                        switch (result)
                        {
                            case 0:
                            {
                                String message = activity.getString(StringIds.restoreSuccessMessage);
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                                wikiApplication.cachedData = null;
                                wikiApplication.reloadData(activity, true);
                                wikiApplication.restartActivity(activity);

                                break;
                            }
                            case 9:
                            {
                                wikiApplication app = (wikiApplication)activity.getApplication();
                                app.handleServerMessage(inputStream);
                                break;
                            }

                            default:
                            {
                                Toast.makeText(activity, "Failed with status=" + result, Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }
                    catch (IOException error)
                    {
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                    }

                    break;
                }
            }
        }
        else if (errorCode == 2)
        {
            // Only status 4 is handled: one byte is read, and both its value and any read error
            // are ignored.
            switch (status)
            {
                case 4:
                {
                    try
                    {
                        inputStream.readByte();
                    }
                    catch (IOException error)
                    {
                        ;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Required by HttpRequestListener; progress and text callbacks do nothing here.
     */
    @Override
    public final void onProgress(NetworkRequest request, int bytesReadOrWritten)
    {

    }

    public final void startPurchaseFlow(Activity activity)
    {
        // The reply to this flow comes back to the screen that started it.
        activityRef = new WeakReference<Activity>(activity);
        // Trial and upgraded users get no flow at all, not even an unlock offer.
        if (wikiApplication.isTrial || wikiApplication.isUpgraded)
        {
            Log.e("wiki_Billing", "wikiBilling.BeingPurchaseFlow(): not going to show purchase flow because already upgraded!");
            return;
        }

        // Once onComplete sets flowShown, this instance never offers the price dialog again, since
        // nothing resets the flag.
        if (isBillingAvailable() && !flowShown)
        {
            String price = null;

            // Example: 299 cents gives dollars 2 and cents 99, so "$2.99"; 105 gives "$1.05"
            // because of the zero pad; 50 gives "50cents".
            if (wikiApplication.priceCents >= 100)
            {
                int dollars = wikiApplication.priceCents / 100;
                int cents = wikiApplication.priceCents % 100;
                price = "$" + dollars + "." + (cents < 10 ? "0" : "") + cents;
            }
            else
            {
                price = Integer.toString(wikiApplication.priceCents) + "cents";
            }

            // The literal XX in the format string is replaced with the price text.
            String tieredPrice = activity.getString(StringIds.priceTitleFormat).replace("XX", price);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(tieredPrice);
            builder.setMessage(StringIds.purchaseMessage).setCancelable(false).setPositiveButton(StringIds.positiveLabel,
                    new PurchaseClickListener(this, activity)).setNegativeButton(StringIds.negativeLabel, new PurchaseCancelListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (BillingManager.isUpgradeRequired())
        {
            // Reached only when the price dialog is not shown; "upgrade_001" is passed as the
            // product to request.
            billingService.requestPurchase("upgrade_001");
        }
        else if (BillingManager.hasUnlockOffer())
        {
            // The last resort; showUnlockOffer does nothing unless hasUnlockOffer finds an offer.
            showUnlockOffer(activity);
        }
    }

    /**
     * Asks once for a store rating: ratingEnabled is cleared when the dialog is shown, so later
     * resumes do not ask again.
     */
    public final void promptRating(Activity activity)
    {
        wikiApplication.ratingEnabled = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Unlike the other dialogs, this one can be dismissed, and the null negative listener
        // simply closes it.
        builder.setMessage(StringIds.ratePrompt).setCancelable(true)
                .setPositiveButton(StringIds.rateLabel,
                        new RateClickListener(activity))
                .setNegativeButton(StringIds.negativeLabel, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public final void onText(String errorMessage)
    {
    }
}
