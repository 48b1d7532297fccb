/*
 * Read-only video record that the JSON parser fills directly, as the class has only getters.
 * Counts and prices stay raw strings and need parsing before any numeric use.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * One video of a latest/favourite/tag list (GetLatest.items).
 */
public class Data_GetLastest {
    private String id;
    private String title;
    private String description;
    private String visited;
    private String followerCount;
    /**
     * Primitive long, unlike the boxed Long the sibling classes use, so an absent timestamp reads
     * as 0 rather than null.
     */
    private long timestamp;
    private String likes;
    private String duration;
    /**
     * Null when the key is absent, since nothing here defaults it to an empty list.
     */
    private List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots;
    private String financial_status;
    private String amount;
    private String purchased;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVisited() {
        return visited;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLikes() {
        return likes;
    }

    public String getDuration() {
        return duration;
    }

    public List<RESOLUTION_IMAGE_SCREEN_SHOT> getScreenshots() {
        return screenshots;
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
}
