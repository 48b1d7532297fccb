/*
 * Builds and posts the system notification for a push payload. It makes sure the notification
 * channel exists on API 26 and later, then builds a tap intent to SplashActivity, a VIEW of the
 * payload's actionUrl when it has one. Title and message come from the payload with fallbacks, and
 * optional override settings may extend the builder and fix the id. The id posted is returned.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;

import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.SplashActivity;
import org.json.JSONObject;

/**
 * Builds and posts the system notification of a push.
 */
public class NotificationGenerator {
    private static final String CHANNEL_ID = "push";

    /**
     * @return the id of the notification posted
     */
    public static int showNotification(Context context, JSONObject payload, boolean restoring,
                                       NotificationExtenderService.OverrideSettings settings) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when absent, so every later call reuses the existing one.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        Intent intent = new Intent(context, SplashActivity.class);
        // A null fallback makes a missing key give null, so the intent stays a plain launch.
        String actionUrl = payload.optString("actionUrl", null);
        if (actionUrl != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(actionUrl));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means pushes with equal action and data share
        // one PendingIntent, the newest replacing its contents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(payload.optString("title", context.getString(R.string.app_name)))
                .setContentText(payload.optString("message", ""))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Sound and vibration happen only the first time this id is posted.
        if (restoring)
            builder.setOnlyAlertOnce(true);
        if (settings != null && settings.extender != null)
            builder = settings.extender.extend(builder);

        // Without a given id, the current milliseconds masked to 31 bits give a non-negative id;
        // two pushes in the same millisecond share it.
        int id = settings != null && settings.androidNotificationId != null
                ? settings.androidNotificationId : (int) (System.currentTimeMillis() & 0x7fffffff);
        Notification notification = builder.build();
        // Posting with an id already shown replaces that notification.
        manager.notify(id, notification);
        return id;
    }
}
