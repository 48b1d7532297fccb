/*
 * Holds two independent flags, updateAvatar and updateNikname, set at construction and read back
 * through the is-getters; both, one or neither may be true.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class NavigationDrawerFragment_Update implements Serializable
{
    private boolean updateAvatar;
    private boolean updateNikname;

    public NavigationDrawerFragment_Update(boolean updateAvatar, boolean updateNikname)
    {
        this.updateAvatar = updateAvatar;
        this.updateNikname = updateNikname;
    }

    public boolean isUpdateAvatar()
    {
        return updateAvatar;
    }

    public boolean isUpdateNikname()
    {
        return updateNikname;
    }
}
