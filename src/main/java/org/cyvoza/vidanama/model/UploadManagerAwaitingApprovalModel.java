/*
 * Plain holder of six text fields, each set and read only through its setter and getter, with no
 * checks.
 */
package org.cyvoza.vidanama.model;

/**
 * A row of the upload manager's awaiting-approval tab, taken from a pending video.
 */
public class UploadManagerAwaitingApprovalModel {
    private String ID;
    private String title;
    private String description;
    /**
     * Both URIs are kept as Strings; nothing here parses them or checks that they are well formed.
     */
    private String PicUri;
    private String VideoUri;
    private String encrypt;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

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

    public String getPicUri() {
        return PicUri;
    }

    public void setPicUri(String PicUri) {
        this.PicUri = PicUri;
    }

    public String getVideoUri() {
        return VideoUri;
    }

    public void setVideoUri(String VideoUri) {
        this.VideoUri = VideoUri;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }
}
