/*
 * Mutable record of one feed video, with a getter and setter per field. It nests the publishing
 * channel, an optional advertisement and a screenshot list. Price, purchase and like state are all
 * kept as strings.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * One video of the following feed. Field names are the JSON keys; the publishing channel comes
 * under "Channels". Counts and the duration are numeric strings, the timestamp a JSON number,
 * isLiked and isFavorited "0" or "1".
 */
public class FragmentPlayListVideo_data_items {
    private String id;
    private String title;
    private String channel_id;
    /**
     * Capitalised to match the JSON key "Channels". The key is matched by field name, so renaming
     * the field would leave it null after parsing.
     */
    private CHANNELS Channels;
    /**
     * Boxed Long, so it is null when the key is absent, and unboxing it without a check would
     * throw.
     */
    private Long timestamp;
    /**
     * The price and purchase fields stay raw strings, so any numeric use must parse them first.
     */
    private String financial_status;
    private String purchased;
    private String amount;
    private String payment_url;
    private String duration;
    private String likes;
    /**
     * Null when the server sends no ad for this video.
     */
    private Advertisement advertisement;
    /**
     * Null when the key is absent, because nothing here substitutes an empty list.
     */
    private List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots;
    private String address;
    private String demo;
    private String encrypt;
    /**
     * Held as "0"/"1" strings, so compare them with equals rather than treating them as booleans.
     */
    private String isLiked;
    private String isFavorited;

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

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public CHANNELS getChannels() {
        return Channels;
    }

    public void setChannels(CHANNELS Channels) {
        this.Channels = Channels;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFinancial_status() {
        return financial_status;
    }

    public void setFinancial_status(String financial_status) {
        this.financial_status = financial_status;
    }

    public String getPurchased() {
        return purchased;
    }

    public void setPurchased(String purchased) {
        this.purchased = purchased;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public List<RESOLUTION_IMAGE_SCREEN_SHOT> getScreenshots() {
        return screenshots;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getScreenshots.
     */
    public void setScreenshots(List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots) {
        this.screenshots = screenshots;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDemo() {
        return demo;
    }

    public void setDemo(String demo) {
        this.demo = demo;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public String getIsFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(String isFavorited) {
        this.isFavorited = isFavorited;
    }
}
