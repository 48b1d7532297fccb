/*
 * Plain data holder filled from JSON, with a getter and setter per field. It nests the channel
 * owner's USERS record.
 */
package org.cyvoza.vidanama.webservices;

/**
 * The channel a video belongs to. followerCount is an integer string.
 */
public class CHANNELS {

    private String id;
    /**
     * Capitalised to match the JSON key "Users", since the key is matched by field name.
     */
    private USERS Users;
    private String followerCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public USERS getUsers() {
        return Users;
    }

    public void setUsers(USERS Users) {
        this.Users = Users;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }
}
