/*
 * Carries one string, DATA, fixed at construction and returned unchanged by getDATA.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class ChannelDetailActivity_UpdateDescription implements Serializable
{
    private String DATA;

    public ChannelDetailActivity_UpdateDescription(String DATA)
    {
        this.DATA = DATA;
    }

    public String getDATA()
    {
        return DATA;
    }
}
