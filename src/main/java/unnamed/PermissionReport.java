/*
 * Collects the outcome of one request; only code in this package adds entries, and callers read
 * them through unmodifiable views.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result of a permission request: which permissions were granted and which denied.
 */
public final class PermissionReport {

    private final List<String> grantedPermissions = new ArrayList<>();
    private final List<PermissionDeniedResponse> deniedResponses = new ArrayList<>();

    void addGranted(String permission) {
        grantedPermissions.add(permission);
    }

    void addDenied(PermissionDeniedResponse response) {
        deniedResponses.add(response);
    }

    /**
     * The view is live, not a copy, so later adds show through it.
     */
    public List<String> getGrantedPermissions() {
        return Collections.unmodifiableList(grantedPermissions);
    }

    public List<PermissionDeniedResponse> getDeniedResponses() {
        return Collections.unmodifiableList(deniedResponses);
    }

    /**
     * An empty report also counts as all granted.
     */
    public boolean areAllPermissionsGranted() {
        return deniedResponses.isEmpty();
    }
}
