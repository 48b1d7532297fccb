/*
 * Empty marker: only the type of an instance carries meaning.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class SearchActivity_SearchInModulesAndChannels implements Serializable
{
    public SearchActivity_SearchInModulesAndChannels()
    {
    }
}
