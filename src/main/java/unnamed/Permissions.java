package unnamed;

import android.app.Activity;

/**
 * Entry point for runtime-permission requests:
 * {@code Permissions.with(activity).permissions(names).withListener(..).withErrorListener(..).check()}.
 */
public final class Permissions {

    private final Activity activity;

    private Permissions(Activity activity) {
        this.activity = activity;
    }

    public static Permissions with(Activity activity) {
        return new Permissions(activity);
    }

    /**
     * Starts a request for the given permissions; nothing is asked until check() is called.
     */
    public PermissionRequestBuilder.Request permissions(String[] permissions) {
        return new PermissionRequestBuilder.Request(activity, permissions);
    }
}
