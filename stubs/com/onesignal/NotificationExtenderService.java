// Stand-in for the push library's notification extender service. No push server exists here: a push is handed to it
// as the JSON payload of its start intent (extra "json"), and it passes it to onNotificationProcessing as the library
// does for a received push.
package com.onesignal;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificationDisplayedResult;
import unnamed.OSNotificationReceivedResult;

public abstract class NotificationExtenderService extends IntentService {

    /** What the app may change in the notification shown for a push. */
    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    protected NotificationDisplayedResult displayedResult;
    protected boolean restoring;
    protected JSONObject currentPayload;
    protected OverrideSettings baseOverrideSettings;

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    /** Returns true when the app showed the notification itself. */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("json") == null)
            return;
        try {
            currentPayload = new JSONObject(intent.getStringExtra("json"));
        } catch (JSONException e) {
            return;
        }
        displayedResult = null;
        restoring = intent.getBooleanExtra("restoring", false);
        baseOverrideSettings = new OverrideSettings();
        if (intent.hasExtra("android_notif_id"))
            baseOverrideSettings.androidNotificationId = intent.getIntExtra("android_notif_id", 0);
        OSNotificationReceivedResult result = new OSNotificationReceivedResult(currentPayload, restoring,
                intent.getBooleanExtra("isAppInFocus", false));
        onNotificationProcessing(result);
    }
}
