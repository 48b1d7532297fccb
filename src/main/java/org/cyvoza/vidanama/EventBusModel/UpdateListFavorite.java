/*
 * Stateless marker class; it has no fields to read.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class UpdateListFavorite implements Serializable
{
    public UpdateListFavorite()
    {
    }
}
