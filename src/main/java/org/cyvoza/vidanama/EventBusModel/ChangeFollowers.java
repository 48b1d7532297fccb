/*
 * Pairs an id with a new status string, both fixed at construction.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class ChangeFollowers implements Serializable
{
    /**
     * Status values offered for newstatus; the constructor accepts any string and does not check
     * it against them.
     */
    public static final String Pending = "Pending";
    public static final String Followed = "Followed";
    public static final String CancelFollow = "CancelFollow";

    private String id;
    private String newstatus;

    public ChangeFollowers(String id, String newstatus)
    {
        this.id = id;
        this.newstatus = newstatus;
    }

    public String getId()
    {
        return id;
    }

    public String getNewstatus()
    {
        return newstatus;
    }
}
