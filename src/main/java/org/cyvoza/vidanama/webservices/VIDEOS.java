package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * A video as listed in a channel panel, a channel search result or the upload manager.
 * Counts and the duration are numeric strings; the timestamp is a JSON number.
 */
public class VIDEOS {

    private String id;
    private String title;
    private String description;
    private String likes;
    private String visited;
    private Long timestamp;
    /**
     * "monetary" for a paid video.
     */
    private String financial_status;
    private String amount;
    /**
     * "no", "yes" or "waiting".
     */
    private String purchased;
    private String payment_url;
    private String duration;
    private List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots;
    /**
     * Stream address of the video.
     */
    private String address;
    private String encrypt;
    /**
     * Reviewer's note on a video that was not approved.
     */
    private String review_description;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLikes() {
        return likes;
    }

    public String getVisited() {
        return visited;
    }

    public Long getTimestamp() {
        return timestamp;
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

    public String getPayment_url() {
        return payment_url;
    }

    public String getDuration() {
        return duration;
    }

    public List<RESOLUTION_IMAGE_SCREEN_SHOT> getScreenshots() {
        return screenshots;
    }

    public String getAddress() {
        return address;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public String getReview_description() {
        return review_description;
    }
}
