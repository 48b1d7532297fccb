/*
 * Mutable holder for an upload entry with id, title, description, picture and video URIs, a second
 * description field and an encrypt string; each has a plain getter and setter. Unlike
 * UploadManagerUploadingModel it does not implement Serializable, so Java object serialization of
 * it throws NotSerializableException.
 */
package org.cyvoza.vidanama.model;

public class UploadManagerNotConfirmedModel {
    private String ID;
    private String title;
    private String description;
    /**
     * PicUri and VideoUri are plain strings; nothing here parses them into URI objects or checks
     * their format.
     */
    private String PicUri;
    private String VideoUri;
    /**
     * InfoDescription is separate from description; setting one leaves the other untouched.
     */
    private String InfoDescription;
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

    public void setPicUri(String picUri) {
        PicUri = picUri;
    }

    public String getVideoUri() {
        return VideoUri;
    }

    public void setVideoUri(String videoUri) {
        VideoUri = videoUri;
    }

    public String getInfoDescription() {
        return InfoDescription;
    }

    public void setInfoDescription(String infoDescription) {
        InfoDescription = infoDescription;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }
}
