package org.cyvoza.vidanama.model;

import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SQUARE;

/**
 * A channel in a followers, following or follow-request list. id is the follower's id (sent as
 * follower_id); channel_id opens the channel.
 */
public class ChannelDetailFollowersModel {

    private String id;
    private String channel_id;
    /**
     * "1" followed, "0" not followed, "-1" request pending.
     */
    private String isFollowed;
    private String name;
    private String family;
    private String nickname;
    private RESOLUTION_IMAGE_SQUARE avatar;

    public String getId() {
        return id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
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
}
