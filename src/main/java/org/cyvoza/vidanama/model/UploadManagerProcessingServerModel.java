package org.cyvoza.vidanama.model;

/**
 * A row of the upload manager's processing tab: a video the server is still converting.
 */
public class UploadManagerProcessingServerModel {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
