/*
 * Wraps a list of COMMENT_MODEL items; the constructor stores the caller's list reference itself,
 * so later changes to that list show through getmData.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.util.List;

import org.cyvoza.vidanama.webservices.COMMENT_MODEL;

public class NotificationsCommentsChannel
{
    private List<COMMENT_MODEL> mData;

    public NotificationsCommentsChannel(List<COMMENT_MODEL> mData)
    {
        this.mData = mData;
    }

    public List<COMMENT_MODEL> getmData()
    {
        return mData;
    }
}
