/*
 * Fans each permission result out to a fixed list of listeners, calling them in constructor order.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Passes each permission result on to several listeners, in the order given.
 */
public final class CompositePermissionListener implements PermissionListener {

    private final List<PermissionListener> listeners;

    public CompositePermissionListener(PermissionListener... listeners) {
        // The list is backed by the varargs array; with no arguments it is empty and both
        // callbacks do nothing.
        this.listeners = Arrays.asList(listeners);
    }

    @Override
    public void onPermissionGranted(PermissionReport report) {
        for (PermissionListener listener : listeners) {
            listener.onPermissionGranted(report);
        }
    }

    @Override
    public void onPermissionDenied(List<PermissionDeniedResponse> list, PermissionRequest permissionRequest) {
        for (PermissionListener listener : listeners) {
            listener.onPermissionDenied(list, permissionRequest);
        }
    }
}
