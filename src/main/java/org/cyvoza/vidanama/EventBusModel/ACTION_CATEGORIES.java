/*
 * Stateless marker: an instance carries no data, so only its type means anything.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class ACTION_CATEGORIES implements Serializable
{
    public ACTION_CATEGORIES()
    {
    }
}
