package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * One video of a channel's video page. Counts and the duration are numeric strings; the
 * timestamp is a JSON number.
 */
public class FragmentChannelDetail_data {

    private String id;
    private String title;
    private String description;
    private String likes;
    private Long timestamp;
    /**
     * Length as a numeric string, passed to Long.valueOf.
     */
    private String duration;
    /**
     * Visit count as a numeric string.
     */
    private String visited;
    /**
     * Callers call size() on it, so the server sends an empty list rather than none.
     */
    private List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots;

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

    public Long getTimestamp() {
        return timestamp;
    }

    public String getDuration() {
        return duration;
    }

    public String getVisited() {
        return visited;
    }

    public List<RESOLUTION_IMAGE_SCREEN_SHOT> getScreenshots() {
        return screenshots;
    }
}
