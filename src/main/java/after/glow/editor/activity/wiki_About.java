/*
 * About screen that fills one text view from a string template, with ads turned off and data
 * refresh requested through the base activity's hooks. In the template, X.XX becomes the formatted
 * app version and xyxyxy becomes the pro app name. Premium builds that know a support email also
 * swap that address in. getViewsToRelease hands the image views to the base activity for release.
 */
package after.glow.editor.activity;

import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.ads.AdManager;
import after.glow.editor.wikiApplication;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class wiki_About extends _wiki_BonfireActivity
{

    TextView aboutText = null;
    ImageView headerImage = null;
    ImageView footerImage = null;
    ImageView backgroundImage = null;
    ImageView badgeImage = null;
    ImageView sideImage = null;
    ImageView footnoteImage = null;
    ImageView extraImage = null;

    @Override
    final boolean shouldShowAds()
    {
        return false;
    }

    @Override
    public final int getAdSlot()
    {
        return AdManager.ABOUT;
    }

    @Override
    final String getScreenTitle()
    {
        // Premium builds title the screen with the pro app name, all others with the regular app
        // name.
        return (wikiApplication.isPremium ? getString(StringIds.PRO_APP_NAME) : getString(StringIds.app_name));
    }

    @Override
    final boolean shouldRefreshData()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(LayoutIds.ABOUT);

        aboutText = (TextView)findViewById(ViewIds.ABOUT_TEXT);
        headerImage = (ImageView)findViewById(ViewIds.HEADER_IMAGE);
        footnoteImage = (ImageView)findViewById(ViewIds.FOOTNOTE_IMAGE);
        backgroundImage = (ImageView)findViewById(ViewIds.BACKGROUND_IMAGE);
        badgeImage = (ImageView)findViewById(ViewIds.BADGE_IMAGE);
        sideImage = (ImageView)findViewById(ViewIds.SIDE_IMAGE);
        footerImage = (ImageView)findViewById(ViewIds.FOOTER_IMAGE);

        // appVersion holds major * 100 + minor, shown as "major.mm"
        int full = (wikiApplication.appVersion / 100);
        int sub = (wikiApplication.appVersion % 100);
        // The minor part is padded to two digits: appVersion 205 gives full 2 and sub 5, shown as
        // 2.05, while 312 shows as 3.12.
        String version = full + "." + (sub < 10 ? "0" : "") + sub;
        String template = getString(StringIds.ABOUT_TEMPLATE);
        String withVersion = template.replace("X.XX", version);
        String withProName = withVersion.replace("xyxyxy", getString(StringIds.PRO_APP_NAME));
        // Without premium, or when supportEmail is null, the template's default support address is
        // left unchanged.
        String shownText = (wikiApplication.isPremium
                && wikiApplication.supportEmail != null
                ? withProName.replace("support@vendor.example", wikiApplication.supportEmail)
                : withProName);

        aboutText.setText(shownText);
    }

    @Override
    final View[] getViewsToRelease()
    {
        View[] views = {
            headerImage,
            footnoteImage,
            backgroundImage,
            badgeImage,
            extraImage,
            sideImage,
            footerImage
        };
        return views;
    }
}
