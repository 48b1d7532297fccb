package unnamed;

/**
 * Result of {@link AppUtils#requestPermission}: onGranted runs once the permission is held.
 */
public abstract class PermissionCallback {

    public abstract void onGranted();

    /** Called when the user refuses the permission; by default nothing happens. */
    public void onDenied() {
    }
}
