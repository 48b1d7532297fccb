/*
 * Read-only record, filled from JSON, whose fields cover both item kinds at once. Whichever kind
 * is sent, the keys it lacks leave their fields null, so each field needs a null check.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * One item of a home/category module. Contents items carry screenshots, Channels items a photo and
 * Users; the capitalised Users is the JSON key as sent.
 */
public class Module_data_modules_page {
    private String id;
    private String title;
    private String description;
    private String financial_status;
    private String amount;
    private String purchased;
    private String duration;
    private List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots;
    /**
     * Boxed Long, so it is null when the key is absent. Check it before unboxing.
     */
    private Long timestamp;
    /**
     * A single image, unlike the screenshot list that Contents items carry.
     */
    private RESOLUTION_IMAGE_SCREEN_SHOT photo;
    private String likes;
    private String visited;
    private String payment_url;
    private String address;
    /**
     * A string flag rather than a boolean, so compare it by value.
     */
    private String isFollowed;
    private String followerCount;
    /**
     * Capitalised to match the JSON key. Since keys are matched by field name, renaming it would
     * leave it unset.
     */
    private USERS Users;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFinancial_status() {
        return financial_status;
    }

    public String getAmount() {
        return amount;
    }

    public String getPurchased() {
        return purchased;
    }

    public String getDuration() {
        return duration;
    }

    public List<RESOLUTION_IMAGE_SCREEN_SHOT> getScreenshots() {
        return screenshots;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public RESOLUTION_IMAGE_SCREEN_SHOT getPhoto() {
        return photo;
    }

    public String getLikes() {
        return likes;
    }

    public String getVisited() {
        return visited;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public String getAddress() {
        return address;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public USERS getUsers() {
        return Users;
    }
}
