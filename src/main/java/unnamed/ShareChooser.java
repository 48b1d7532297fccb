package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.cyvoza.vidanama.R;

/**
 * Share sheet for a send intent: lets the user pick the app that shares it.
 */
public final class ShareChooser {

    private final Activity activity;
    private final Intent intent;

    private ShareChooser(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * Returns null when no installed app can take the intent, so there is nothing to show.
     */
    public static ShareChooser create(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return null;
        }
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager.queryIntentActivities(intent, 0).isEmpty()) {
            return null;
        }
        return new ShareChooser(activity, intent);
    }

    public final void show() {
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.video_share_via)));
    }
}
