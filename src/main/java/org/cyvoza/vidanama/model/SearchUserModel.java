/*
 * Mutable holder for one user found by search: channel id, avatar, nickname, full name and follow
 * state, each with a plain getter and setter.
 */
package org.cyvoza.vidanama.model;

public class SearchUserModel {
    private String ChannelId;
    private String Avatar;
    private String Nickname;
    private String FullName;
    /**
     * Follow state is a String rather than a boolean, so readers compare text, and null means it
     * was never set.
     */
    private String isFollowed;

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }
}
