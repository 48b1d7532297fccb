package org.cyvoza.vidanama.model;

import java.io.Serializable;

import org.cyvoza.vidanama.webservices.Advertisement;

import unnamed.AdaptationSetConfig;

/**
 * One row of a video playlist/pager, filled in app from a module item: its video, channel, payment
 * state and the player item (content) built for it. Serializable, without a serialVersionUID, like
 * the other models.
 */
public class VideoListModel implements Serializable {
    private final boolean item;
    private final boolean footer;
    private String video_id;
    private String title;
    private String screenshot;
    private String duration;
    private String timerecorded;
    private String likes;
    private String fullname;
    private String nickname;
    private String avatar;
    private String channel_id;
    private String isLike;
    private String isFavorite;
    private String financial_status;
    private String amount;
    private String purchased;
    private String payment_url;
    private Advertisement advertisement;
    /**
     * The player item is built again whenever the row is played, so it is not kept when the model
     * is serialized (PlayerFragment passes the model in its arguments).
     */
    private transient AdaptationSetConfig content;
    private String contentUri;
    private String demo;
    private String encrypt;

    /**
     * item is true for a video row; footer is true for the "loading more" row that a list appends
     * while its next page loads (its other fields stay null).
     */
    public VideoListModel(boolean item, boolean footer) {
        this.item = item;
        this.footer = footer;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTimerecorded() {
        return timerecorded;
    }

    public void setTimerecorded(String timerecorded) {
        this.timerecorded = timerecorded;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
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

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public AdaptationSetConfig getContent() {
        return content;
    }

    public void setContent(AdaptationSetConfig content) {
        this.content = content;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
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

    public boolean isFooter() {
        return footer;
    }
}
