/*
 * No fields: an instance signals by its type alone.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class DownloadManagerService_UpdateData implements Serializable
{
    public DownloadManagerService_UpdateData()
    {
    }
}
