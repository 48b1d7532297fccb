/*
 * Wraps a list of COMMENT_MODEL items by reference: getmData returns the same list object the
 * constructor received, not a copy.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.util.List;

import org.cyvoza.vidanama.webservices.COMMENT_MODEL;

public class NotificationsCommentsVideos
{
    private List<COMMENT_MODEL> mData;

    public NotificationsCommentsVideos(List<COMMENT_MODEL> mData)
    {
        this.mData = mData;
    }

    public List<COMMENT_MODEL> getmData()
    {
        return mData;
    }
}
