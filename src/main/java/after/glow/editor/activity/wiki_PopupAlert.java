/*
 * Shows a popup requested through intent extras: either an ad network popup or a yes/no
 * AlertDialog. onCreate (only on a fresh start) and onNewIntent copy the same seven extras into
 * fields and call showAlert. showAlert picks the branch from dialogText. onActivityResult finishes
 * the activity after any activity launched from it returns.
 */
package after.glow.editor.activity;

import after.glow.editor.LayoutIds;
import after.glow.editor.wikiApplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.revmob.RevMob;

public class wiki_PopupAlert extends _wiki_BonfireActivity
{
  /**
   * Reported with the tracking event. It stays -98 until extras arrive, and Bundle.getInt returns
   * 0 when the id key is absent.
   */
  int popupId = -98;
  String dialogText = null;
  String yesLabel = null;
  String noLabel = null;
  String url = null;
  String extraString1 = null;
  String extraString2 = null;

  // The dialog text doubles as a selector for the ad network popups.
  private void showAlert()
  {
    // dialogText must be non-null here, because the checks below call equalsIgnoreCase on it.
    wikiApplication.tracker.trackEvent("App", "NotificationTrayAlertService PopupAlert doIt", this.dialogText, this.popupId);
    if (this.dialogText.equalsIgnoreCase("revmob"))
    {
      // extraString1 serves as the app id. Without it, no popup is shown.
      wikiApplication.revMobAppId = this.extraString1;
      if (wikiApplication.revMobAppId != null)
      {
        // The session is started once and reused by later popups.
        if (wikiApplication.revMob == null)
          wikiApplication.revMob = RevMob.start(this, wikiApplication.revMobAppId);
		if (wikiApplication.revMob != null) {
			wikiApplication.revMob.showPopup(this, "YOUR_REVMOB_PLACEMENT_ID");
		}
      }
    }
    else if (this.dialogText.equalsIgnoreCase("chartboost"))
    {
      // The two extras serve as the app id and the signature. They are stored on the application
      // before the interstitial is shown.
      wikiApplication.chartboostAppId = this.extraString1;
      wikiApplication.chartboostSignature = this.extraString2;
      wikiApplication.chartBoost = ChartBoost.getSharedChartBoost(this);
      wikiApplication.chartBoost.setAppId(wikiApplication.chartboostAppId);
      wikiApplication.chartBoost.setAppSignature(wikiApplication.chartboostSignature);
      wikiApplication.chartBoost.install();
      wikiApplication.chartBoost.showInterstitial("Popup");
    }
    else
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
      // Because the dialog is not cancelable, it closes only through its yes or no button, not the
      // back key.
      localBuilder.setMessage(this.dialogText).setCancelable(false).setPositiveButton(this.yesLabel, new PopupAlertYesListener(this)).setNegativeButton(this.noLabel, new PopupAlertNoListener(this));
      AlertDialog localAlertDialog = localBuilder.create();
      localAlertDialog.show();
    }
  }

  /**
   * This and the overrides below opt the screen out of view release, ads, a title and data
   * refresh.
   */
  @Override
  final View[] getViewsToRelease()
  {
    return null;
  }

  @Override
  final boolean shouldShowAds()
  {
    return false;
  }

  @Override
  public final int getAdSlot()
  {
    return 0;
  }

  @Override
  final String getScreenTitle()
  {
    return "";
  }

  @Override
  final boolean shouldRefreshData()
  {
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Closes the popup once any activity started from it returns.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.popupAlertLayout);
    // A restored instance skips this block, so recreation does not show the popup again.
    if (savedInstanceState == null)
    {
      Bundle localBundle = getIntent().getExtras();
      if (localBundle != null)
      {
        this.popupId = localBundle.getInt("id");
        this.dialogText = localBundle.getString("dialogText");
        this.yesLabel = localBundle.getString("dialogYes");
        this.noLabel = localBundle.getString("dialogNo");
        this.url = localBundle.getString("url");
        this.extraString1 = localBundle.getString("extraString1");
        this.extraString2 = localBundle.getString("extraString2");
        showAlert();
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // A new intent to a running instance overwrites all seven fields and shows the popup again.
    Bundle localBundle = intent.getExtras();
    if (localBundle != null)
    {
      this.popupId = localBundle.getInt("id");
      this.dialogText = localBundle.getString("dialogText");
      this.yesLabel = localBundle.getString("dialogYes");
      this.noLabel = localBundle.getString("dialogNo");
      this.url = localBundle.getString("url");
      this.extraString1 = localBundle.getString("extraString1");
      this.extraString2 = localBundle.getString("extraString2");
      showAlert();
    }
  }
}
