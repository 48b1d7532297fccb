/*
 * Holds a fixed list of the requested permission names.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The permissions asked for in one request.
 */
public final class PermissionRequest {

    private final List<String> permissions;

    public PermissionRequest(String[] permissions) {
        // Cloning first keeps later changes to the caller's array out.
        this.permissions = Collections.unmodifiableList(Arrays.asList(permissions.clone()));
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
