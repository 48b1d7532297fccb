/*
 * Describes one video in detail: identity, screenshots and playback info, demo settings,
 * engagement counts and flags, comments and tags, channel, payment data, Subscriptions and an
 * optional Advertisement. Every accessor stores or returns its field directly, so no value is
 * validated or derived here, and parsing the String-typed numbers and flags is left to the caller.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

import org.cyvoza.vidanama.model.TagModel;

public class Module_data_video_detail {

    private String id;
    private String title;
    private List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots;
    private String address;
    /**
     * demo, demo_start and demo_duration are Strings, so any playback timing built from them needs
     * parsing, and Integer.parseInt throws on null or non-digit text.
     */
    private String demo;
    private String demo_start;
    private String demo_duration;
    private String duration;
    private String visited;
    /**
     * likes, visited, download and commentCount hold numbers as text and read null until set.
     */
    private String likes;
    private String download;
    private String date;
    private String commentCount;
    private String description;
    private List<COMMENT_MODEL> comments;
    private String reply;
    /**
     * Capitalised field read and written through getChannels and setChannels.
     */
    private CHANNELS Channels;
    /**
     * isFavorited, isLiked and isFollowed are Strings, not booleans, so callers compare their
     * text.
     */
    private String isFavorited;
    private String isLiked;
    private String isFollowed;
    /**
     * Tags use TagModel from the model package, not a webservices type.
     */
    private List<TagModel> tags;
    private String waitingForApplyChanges;
    private String status;
    private String siteLink;
    /**
     * The only primitive field, so it reads 0 when never set, while every other field reads null.
     */
    private long timestamp;
    private String financial_status;
    private String amount;
    private String purchased;
    private String payment_url;
    /**
     * Field and type names differ in case, Subscriptions against SubScriptions.
     */
    private SubScriptions Subscriptions;
    private String encrypt;
    private String category_id;
    /**
     * Advertisement is Serializable, but this class is not, so holding one does not make the video
     * serializable.
     */
    private Advertisement advertisement;

    public String getPayment_url() {
        return payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    public String getIsFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(String isFavorited) {
        this.isFavorited = isFavorited;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list, so adding or removing entries through it changes this object.
     */
    public List<RESOLUTION_IMAGE_SCREEN_SHOT> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots) {
        this.screenshots = screenshots;
    }

    public List<COMMENT_MODEL> getComments() {
        return comments;
    }

    public void setComments(List<COMMENT_MODEL> comments) {
        this.comments = comments;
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

    public String getDemo_start() {
        return demo_start;
    }

    public void setDemo_start(String demo_start) {
        this.demo_start = demo_start;
    }

    public String getDemo_duration() {
        return demo_duration;
    }

    public void setDemo_duration(String demo_duration) {
        this.demo_duration = demo_duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public CHANNELS getChannels() {
        return Channels;
    }

    /**
     * Writes the field without this. because the parameter is lowercase and does not shadow it.
     */
    public void setChannels(CHANNELS channels) {
        Channels = channels;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }

    public List<TagModel> getTags() {
        return tags;
    }

    public void setTags(List<TagModel> tags) {
        this.tags = tags;
    }

    public String getWaitingForApplyChanges() {
        return waitingForApplyChanges;
    }

    public void setWaitingForApplyChanges(String waitingForApplyChanges) {
        this.waitingForApplyChanges = waitingForApplyChanges;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSiteLink() {
        return siteLink;
    }

    public void setSiteLink(String siteLink) {
        this.siteLink = siteLink;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFinancial_status()
    {
        return financial_status;
    }

    public void setFinancial_status(String financial_status)
    {
        this.financial_status = financial_status;
    }

    public String getAmount()
    {
        return amount;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public String getPurchased()
    {
        return purchased;
    }

    public void setPurchased(String purchased)
    {
        this.purchased = purchased;
    }

    public SubScriptions getSubscriptions() {
        return Subscriptions;
    }

    /**
     * Here the parameter has the same name as the field, so this. is required; without it the
     * parameter would be assigned to itself.
     */
    public void setSubscriptions(SubScriptions Subscriptions) {
        this.Subscriptions = Subscriptions;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

}
