package org.cyvoza.vidanama.webservices;

/**
 * The user behind a channel or a comment. The JSON key of this object is "Users" in its
 * containers.
 */
public class USERS {

    private RESOLUTION_IMAGE_SQUARE avatar;
    private String name;
    private String family;
    private String nickname;
    private String channel_id;

    public RESOLUTION_IMAGE_SQUARE getAvatar() {
        return avatar;
    }

    public void setAvatar(RESOLUTION_IMAGE_SQUARE avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getNickname() {
        return nickname;
    }

    public String getChannel_id() {
        return channel_id;
    }
}
