package unnamed;

/**
 * One denied permission. It is permanently denied when the system will no longer show its dialog
 * ("don't ask again"), so it can only be granted from the app's settings screen.
 */
public final class PermissionDeniedResponse {

    private final String permissionName;
    private final boolean permanentlyDenied;

    public PermissionDeniedResponse(String permissionName, boolean permanentlyDenied) {
        this.permissionName = permissionName;
        this.permanentlyDenied = permanentlyDenied;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public boolean isPermanentlyDenied() {
        return permanentlyDenied;
    }
}
