package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Told when a permission request could not be made at all (another request of the same activity
 * is still open, or the activity cannot host the request). The error is logged under the
 * activity's name.
 */
public class PermissionErrorListener {

    private final String tag;

    public PermissionErrorListener(Activity activity) {
        this.tag = activity.getClass().getSimpleName();
    }

    public void onError(String error) {
        Log.e(tag, "Permission request failed: " + error);
    }
}
