/*
 * Stateless marker with no fields; its type alone is the message.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class ChannelDetailFollowedFragment_Update implements Serializable
{
    public ChannelDetailFollowedFragment_Update()
    {
    }
}
