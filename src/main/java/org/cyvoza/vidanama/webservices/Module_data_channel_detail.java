/*
 * Describes one channel in detail: owner, counts, photo, videos, comments, follow state and three
 * follower-related lists. All fields start unset, and every accessor stores or returns its field
 * directly, with nothing checked or derived.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

import org.cyvoza.vidanama.model.ChannelDetailFollowersModel;

public class Module_data_channel_detail {
    /**
     * Capitalised field name with lowercase accessors; the bean property seen through getUsers and
     * setUsers is users.
     */
    private USERS Users;
    private String id;
    private String title;
    private String visited;
    private String description;
    /**
     * Counts such as contentCount, followerCount, commentCount, likes and followerRequestCount are
     * Strings and need parsing before any numeric use; Integer.parseInt throws on null or
     * non-digit text.
     */
    private String contentCount;
    private String followerCount;
    private String financial_status;
    /**
     * One RESOLUTION_IMAGE_SCREEN_SHOT, which carries several sizes of the same photo.
     */
    private RESOLUTION_IMAGE_SCREEN_SHOT photo;
    private List<VIDEOS> videos;
    private String access;
    private String commentCount;
    private String date;
    private String reply;
    private String follow;
    private List<COMMENT_MODEL> comments;
    /**
     * A String, not a boolean, so callers compare its text rather than testing it directly.
     */
    private String isFollowed;
    private String likes;
    private String followerRequestCount;
    private String user_id;
    private String siteLink;
    /**
     * followers, requests and following share the ChannelDetailFollowersModel type but are kept
     * and set separately, so the same person may appear in more than one list.
     */
    private List<ChannelDetailFollowersModel> followers;
    private List<ChannelDetailFollowersModel> requests;
    private List<ChannelDetailFollowersModel> following;
    /**
     * The only primitive field, so it reads 0 when never set, whereas the String counts above read
     * null.
     */
    private int followingCount;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContentCount() {
        return contentCount;
    }

    public void setContentCount(String contentCount) {
        this.contentCount = contentCount;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public List<VIDEOS> getVideos() {
        return videos;
    }

    public void setVideos(List<VIDEOS> videos) {
        this.videos = videos;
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

    public RESOLUTION_IMAGE_SCREEN_SHOT getPhoto() {
        return photo;
    }

    public void setPhoto(RESOLUTION_IMAGE_SCREEN_SHOT photo) {
        this.photo = photo;
    }

    public String getFinancial_status() {
        return financial_status;
    }

    public void setFinancial_status(String financial_status) {
        this.financial_status = financial_status;
    }

    public String getVisited() {
        return visited;
    }

    public void setVisited(String visited) {
        this.visited = visited;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public USERS getUsers() {
        return Users;
    }

    /**
     * Writes the field without this. because the lowercase parameter does not shadow it; naming
     * the parameter Users would make the assignment a no-op.
     */
    public void setUsers(USERS users) {
        Users = users;
    }

    public List<COMMENT_MODEL> getComments() {
        return comments;
    }

    public void setComments(List<COMMENT_MODEL> comments) {
        this.comments = comments;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }

    public String getFollowerRequestCount() {
        return followerRequestCount;
    }

    public void setFollowerRequestCount(String followerRequestCount) {
        this.followerRequestCount = followerRequestCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public List<ChannelDetailFollowersModel> getFollowers() {
        return followers;
    }

    public void setFollowers(List<ChannelDetailFollowersModel> followers) {
        this.followers = followers;
    }

    public List<ChannelDetailFollowersModel> getRequests() {
        return requests;
    }

    public void setRequests(List<ChannelDetailFollowersModel> requests) {
        this.requests = requests;
    }

    public List<ChannelDetailFollowersModel> getFollowing() {
        return following;
    }

    public void setFollowing(List<ChannelDetailFollowersModel> following) {
        this.following = following;
    }

    public String getSiteLink() {
        return siteLink;
    }

    public void setSiteLink(String siteLink) {
        this.siteLink = siteLink;
    }
}
