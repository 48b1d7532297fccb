/*
 * Describes one channel in search results: its id, title, financial status and follower count as
 * Strings, the owning USERS record and a list of VIDEOS.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

public class Module_data_SearchChannel {
    private String id;
    private String title;
    private String financial_status;
    /**
     * Held as a String, so numeric use needs parsing, and Integer.parseInt throws on null or
     * non-digit text.
     */
    private String followerCount;
    private USERS Users;
    private List<VIDEOS> videos;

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

    public String getFinancial_status() {
        return financial_status;
    }

    public void setFinancial_status(String financial_status) {
        this.financial_status = financial_status;
    }


    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public USERS getUsers() {
        return Users;
    }

    /**
     * The field is written without this. because the parameter is lowercase; naming the parameter
     * Users would shadow the field and turn this into a self-assignment.
     */
    public void setUsers(USERS users) {
        Users = users;
    }

    public List<VIDEOS> getVideos() {
        return videos;
    }

    public void setVideos(List<VIDEOS> videos) {
        this.videos = videos;
    }
}
