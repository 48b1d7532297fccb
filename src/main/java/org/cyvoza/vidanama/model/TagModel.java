package org.cyvoza.vidanama.model;

/**
 * A tag of a video; id "0" means the tag still waits for approval.
 */
public class TagModel {

    private String id;
    private String title;

    public TagModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
