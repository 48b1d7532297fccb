package org.cyvoza.vidanama.webservices;

/**
 * A user found by the search, with the follow state of the viewer.
 */
public class Module_data_SearchUsers {

    private String channel_id;
    private String name;
    private String family;
    private String nickname;
    private RESOLUTION_IMAGE_SQUARE avatar;
    /**
     * "1" followed, "0" not followed, "-1" request pending.
     */
    private String isFollowed;

    public String getChannel_id() {
        return channel_id;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getNickname() {
        return nickname;
    }

    public RESOLUTION_IMAGE_SQUARE getAvatar() {
        return avatar;
    }

    public String getIsFollowed() {
        return isFollowed;
    }
}
