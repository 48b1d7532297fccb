/*
 * Plain holder whose values are stored exactly as set, with no checks or conversions; every field
 * is null until its setter runs.
 */
package org.cyvoza.vidanama.model;

/**
 * A row of a channel's video list, built from VIDEOS or FragmentChannelDetail_data. txt1 is the
 * title, txt2 the description, time the formatted duration and url the thumbnail.
 */
public class ChannelDetailDetailModel {

    private String id;
    private String txt1;
    private String txt2;
    private String url;
    private String time;
    /**
     * A boxed Long that stays null when unset, so unboxing it to long in a caller would throw.
     */
    private Long timestamp;
    /**
     * Counts kept as text; nothing here parses them or checks that they hold numbers.
     */
    private String visited;
    private String likes;
    /**
     * Stored and returned as given; this class gives these values no meaning of its own.
     */
    private String financial_status;
    private String amount;
    private String purchased;
    /**
     * Kept as a plain String; nothing here checks that it is a well-formed address.
     */
    private String payment_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTxt1() {
        return txt1;
    }

    public void setTxt1(String txt1) {
        this.txt1 = txt1;
    }

    public String getTxt2() {
        return txt2;
    }

    public void setTxt2(String txt2) {
        this.txt2 = txt2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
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

    public String getPayment_url() {
        return payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }
}
