package org.cyvoza.vidanama.model;

/**
 * One row of an overflow popup menu: its action id, title, icon-font glyph and the video or user
 * the action applies to.
 */
public class PopupModel {

    private Integer id;
    private String title;
    private String icon;
    private String video_or_user_id;

    public PopupModel() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVideo_or_user_id() {
        return video_or_user_id;
    }

    public void setVideo_or_user_id(String video_or_user_id) {
        this.video_or_user_id = video_or_user_id;
    }
}
