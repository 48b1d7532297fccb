package unnamed;

import java.util.List;

/**
 * Receives the outcome of a runtime-permission request made through {@link Permissions}.
 * Exactly one of the two methods is called per request.
 */
public interface PermissionListener {

    /**
     * Called when every requested permission is granted.
     * @param report what was requested and granted
     */
    void onPermissionGranted(PermissionReport report);

    /**
     * Called when at least one requested permission is denied.
     * @param list one response per denied permission
     * @param permissionRequest the request these responses answer
     */
    void onPermissionDenied(List<PermissionDeniedResponse> list, PermissionRequest permissionRequest);
}
