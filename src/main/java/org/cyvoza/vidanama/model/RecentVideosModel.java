/*
 * Plain holder whose values are stored exactly as set; getters return them unchanged and every
 * field is null until its setter runs.
 */
package org.cyvoza.vidanama.model;

/**
 * One row of a video list (feed, favourites, search). time is the formatted duration.
 */
public class RecentVideosModel {
    private String id;
    private String title;
    private String description;
    private String image;
    /**
     * Counts kept as text; nothing here parses them or checks that they hold numbers.
     */
    private String visited;
    private String likes;
    private String countFollow;
    /**
     * A boxed Long that stays null when unset, so a caller unboxing it to long would throw.
     */
    private Long timestamp;
    private String time;
    /**
     * Stored and returned as given; this class gives these values no meaning of its own.
     */
    private String financial_status;
    private String amount;
    private String purchased;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVisited() {
        return visited;
    }

    public void setVisited(String visited) {
        this.visited = visited;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getCountFollow() {
        return countFollow;
    }

    public void setCountFollow(String countFollow) {
        this.countFollow = countFollow;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFinancial_status() {
        return financial_status;
    }

    public void setFinancial_status(String financial_status) {
        this.financial_status = financial_status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPurchased() {
        return purchased;
    }

    public void setPurchased(String purchased) {
        this.purchased = purchased;
    }
}
