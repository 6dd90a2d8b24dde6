package after.glow.editor.billing;

import after.glow.editor.format.LocaleInfo;
import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

/**
 * The BillingManager's listener for store billing events. A purchase state only reloads the app's
 * data; whether the user is upgraded is decided by the server.
 */
final class PurchaseObserver implements BillingListener
{
    final BillingManager manager;
    private final Activity activity;
    final Handler handler;

    PurchaseObserver(BillingManager manager, Activity activity, Handler handler)
    {
        this.manager = manager;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void onSupportChecked(boolean supported)
    {
        manager.supported = supported;
        if (supported)
        {
            BillingManager.restoreDatabase(manager);
        }
    }

    @Override
    public final void onBillingResponse(BillingResponse response)
    {
        // The restore answer is stored under the key restoreDatabase reads, so it is asked once.
        if (response == BillingResponse.RESULT_OK)
        {
            activity.getPreferences(0).edit().putBoolean("onRestoreTransactionsResponse", true).commit();
        }
    }

    @Override
    public final void onIntent(PendingIntent pendingIntent, Intent intent)
    {
        try
        {
            activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPurchaseResult(BillingResponse response)
    {
        wikiApplication.tracker.trackEvent("Billing", "wiki_Billing: purchase result = " + response, LocaleInfo.countryCode, wikiApplication.eventValue);
    }

    @Override
    public final void onPurchaseState(PurchaseState state)
    {
        wikiApplication.reloadData(activity, true);
    }
}
