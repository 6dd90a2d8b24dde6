/*
 * Turns C2DM push messages into one status-bar notification. The base receiver calls onRegistered,
 * onMessage and onError. onMessage reads the "payload" extra and sets up the shared static state
 * in wikiApplication. When notifications are enabled, it parses the payload in one of two formats,
 * chosen by wikiApplication.plainMessages. Each path builds a Notification and a PendingIntent,
 * and both then share the final steps that fill in the text, set sound and lights, and post it.
 * Events are reported through wikiApplication.tracker.
 */
package after.glow.editor;

import after.glow.editor.activity.wiki_MainMenu;
import after.glow.editor.model.Entry;
import after.glow.editor.util.DateUtils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver
        extends C2DMBaseReceiver {
    public C2DMReceiver() {
        super("sender@push.example");
    }

    @Override
    public final void onRegistered() {
        // Registration only reports the event; the method takes no registration id, so nothing is
        // stored here.
        wikiApplication.tracker.trackEvent("C2DMReceiver", "onRegistered", Integer.toString(wikiApplication.wikiId),
                wikiApplication.eventValue);
    }

    @Override
    protected final void onMessage(Context context,
            Intent intent) {
        Bundle extras;
        String message;
        // With no extras, message stays null; the split calls below then throw inside their try
        // blocks, so the method logs and returns without posting anything.
        if ((extras = intent.getExtras()) != null) {
            message = extras.getString("payload");
        }
        else {
            message = null;
        }
        // These calls run before notificationsEnabled, plainMessages or the tracker is read below,
        // so that shared state is set up from the application context on each message.
        wikiApplication.initialize(context.getApplicationContext(), false);
        wikiApplication.loadSettings(context.getApplicationContext());
        wikiApplication.loadConfig(context.getApplicationContext());
        wikiApplication.tracker.trackEvent("C2DMReceiver", "C2DMReceiver.onMessage",
                Integer.toString(wikiApplication.wikiId), wikiApplication.eventValue);
        if (wikiApplication.notificationsEnabled) {
            String title;
            String text;
            Notification notification;
            Intent notificationIntent;
            PendingIntent contentIntent;
            if (!wikiApplication.plainMessages) {
                Entry feedPage = new Entry();
                try {
                    // Payload: id|||title|||subtitle|||details|||value
                    String[] _data = message.split("\\Q|||\\E");
                    // Only the first five fields are read: "7|||Goal|||Half time|||Details|||2.5"
                    // gives id 7, title "Goal" and value 2.5f. Fewer parts throw
                    // ArrayIndexOutOfBoundsException, and a non-numeric id or value throws
                    // NumberFormatException; both are caught below.
                    feedPage.id = Integer.parseInt(_data[0]);
                    feedPage.title = _data[1];
                    feedPage.subtitle = _data[2];
                    feedPage.details = _data[3];
                    feedPage.value = Float.parseFloat(_data[4]);
                } catch (Exception e) {
                    Log.e("fanapp", "C2DMReceiver.onMessage: " + e);
                    wikiApplication.tracker.trackEvent("C2DMReceiver",
                            "C2DMReceiver.onMessage got exception",
                            e.toString(), wikiApplication.eventValue);
                    return;
                }
                // The ticker text comes from two string resources, not from the payload; only the
                // title is taken from the message.
                text = context.getString(StringIds.notificationTitle)
                        + ": " + context.getString(StringIds.notificationText);
                title = feedPage.title;
                notification = new Notification(DrawableResources.notificationIcon, text,
                        System.currentTimeMillis());
                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationIntent = new Intent(this, wiki_MainMenu.class);
                // NEW_TASK is needed for an activity launched from a PendingIntent outside any
                // activity; CLEAR_TOP closes activities above an existing main menu instead of
                // stacking another one.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("GA_event_label", feedPage.title);
                notificationIntent.putExtra("RealTitle", feedPage.title);
                // The request code is derived from the title, so different titles get distinct
                // PendingIntents; with flags 0, an equal intent with the same code would reuse the
                // earlier PendingIntent and its old extras.
                contentIntent = PendingIntent.getActivity(this, (int) DateUtils.hashString(feedPage.title),
                        notificationIntent, 0);
            }
            else {
                String url = "";
                String[] _data = null;
                try {
                    // Payload: title|||text|||url, trailing parts optional
                    _data = message.split("\\Q|||\\E");
                    // Missing trailing parts become null: "Update|||New pages" gives title
                    // "Update", text "New pages" and url null, which opens the main menu below.
                    int _len = _data.length;
                    title = _len > 0 ? _data[0] : null;
                    text = _len > 1 ? _data[1] : null;
                    url = _len > 2 ? _data[2] : null;
                } catch (Exception e) {
                    Log.e("fanapp", "C2DMReceiver.onMessage: " + e + ". " +
                            message + " " + (_data == null ? 0 : _data.length));
                    wikiApplication.tracker.trackEvent("C2DMReceiver",
                            "C2DMReceiver.onMessage got exception",
                            e.toString(), wikiApplication.eventValue);
                    return;
                }
                notification = new Notification(DrawableResources.notificationIcon, text,
                        System.currentTimeMillis());
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // A url of one character or fewer is treated as absent.
                if (url != null && url.length() > 1) {
                    // ACTION_VIEW passes the url to whatever app handles it, so no main-menu
                    // extras are set on this path.
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                else {
                    notificationIntent = new Intent(this, wiki_MainMenu.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("GA_event_label",
                            Integer.toString(wikiApplication.wikiId));
                }
                // On this path the request code hashes the text rather than the title.
                contentIntent = PendingIntent.getActivity(this, (int) DateUtils.hashString(text),
                        notificationIntent, 0);
            }
            // Both paths meet here with title, text and contentIntent set; on the plain path,
            // title or text may be null.
            notification.setLatestEventInfo(this, title, text, contentIntent);
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            // Id 0 is used every time, so each new message replaces a notification that is still
            // showing instead of adding another.
            wikiApplication.notificationManager.notify(0, notification);
            wikiApplication.tracker.trackEvent("C2DMReceiver", "onMessage",
                    Integer.toString(wikiApplication.wikiId),
                    wikiApplication.eventValue);
        }
   }

    @Override
    public final void onError(String errorId) {
        Log.e("C2DM", "Wiki2: Error occured!!! " + errorId);
    }
}
