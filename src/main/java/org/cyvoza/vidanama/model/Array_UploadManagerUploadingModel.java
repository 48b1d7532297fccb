/*
 * Wraps a serializable, string-keyed map of upload entries; the getter returns the live map, so
 * callers edit it in place.
 */
package org.cyvoza.vidanama.model;

import java.io.Serializable;
import java.util.HashMap;

public class Array_UploadManagerUploadingModel implements Serializable {

    public HashMap<String, UploadManagerUploadingModel> getmListItems_Uploading() {
        return mListItems_Uploading;
    }

    private HashMap<String, UploadManagerUploadingModel> mListItems_Uploading = new HashMap<>();

}
