/*
 * Serializable wrapper around a list of download entries; getData returns the live list, which
 * starts empty, so callers add to it directly.
 */
package org.cyvoza.vidanama.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerList implements Serializable {
    private List<DownloadManagerModel> data = new ArrayList<>();

    public List<DownloadManagerModel> getData() {
        return data;
    }
}
