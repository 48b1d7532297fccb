/*
 * Stateless marker; receivers can only tell it apart by its type.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class ForceUpdate implements Serializable
{
    public ForceUpdate()
    {
    }
}
