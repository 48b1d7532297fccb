/*
 * Sorts a user's VIDEOS into three separate lists, processing, pending and deactive, each set and
 * read independently.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

public class UploadManagerActivityModel_data {
    /**
     * Each list is null until set and is returned by reference, so callers must null-check and can
     * change it in place.
     */
    private List<VIDEOS> processing;
    private List<VIDEOS> pending;
    private List<VIDEOS> deactive;

    public List<VIDEOS> getProcessing() {
        return processing;
    }

    public void setProcessing(List<VIDEOS> processing) {
        this.processing = processing;
    }

    public List<VIDEOS> getPending() {
        return pending;
    }

    public void setPending(List<VIDEOS> pending) {
        this.pending = pending;
    }

    public List<VIDEOS> getDeactive() {
        return deactive;
    }

    public void setDeactive(List<VIDEOS> deactive) {
        this.deactive = deactive;
    }

}
