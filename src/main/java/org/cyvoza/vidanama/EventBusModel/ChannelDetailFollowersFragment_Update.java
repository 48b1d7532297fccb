/*
 * Empty marker object: it carries no data, only its type.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class ChannelDetailFollowersFragment_Update implements Serializable
{
    public ChannelDetailFollowersFragment_Update()
    {
    }
}
