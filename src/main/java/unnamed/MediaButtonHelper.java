package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Builds the intents of the media notification's buttons: a media-button broadcast to this app
 * carrying the key code.
 */
public final class MediaButtonHelper {

    private MediaButtonHelper() {
    }

    /**
     * The key code is also the request code, so each button gets its own PendingIntent.
     */
    public static PendingIntent buildMediaButtonIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(context.getPackageName());
        long now = SystemClock.uptimeMillis();
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        return PendingIntent.getBroadcast(context, keyCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
