/*
 * Flat result row for a channel search: channel id, name, follower count and avatar, plus three
 * fixed slots for preview videos numbered 1 to 3. Each slot spreads one video over nine fields
 * sharing a numeric suffix: name, id, screenshot, visit count, duration, publish date, financial
 * status, amount and purchased. Every field has its own getter and setter with no checks. Counts
 * and dates are held as strings, so readers parse them if needed.
 */
package org.cyvoza.vidanama.model;

public class SearchChannelModel {

    /**
     * Channel-level data; CountFollow is a String, so a number arrives as text.
     */
    private String ChannelId;
    private String NameChannel;
    private String CountFollow;
    private String UserAvatat;
    /**
     * First preview slot; slots 2 and 3 below repeat the same four fields, and their other five
     * fields sit further down, grouped by kind.
     */
    private String NameVideo1;
    private String VideoId1;
    private String ScreenShotvideo1;
    private String CountVisit1;
    private String NameVideo2;
    private String VideoId2;
    private String ScreenShotvideo2;
    private String CountVisit2;
    private String NameVideo3;
    private String VideoId3;
    private String ScreenShotvideo3;
    private String CountVisit3;
    /**
     * countvideo is a separate int defaulting to 0; no method here keeps it in step with how many
     * of the three slots hold values, so a slot may be null whatever countvideo says.
     */
    private int countvideo;

    /**
     * Durations and publish dates for slots 1 to 3; the dates are strings here, unlike the numeric
     * publish dates in FifthComponentModel and SecondComponent_RecyclerView_ItemModel.
     */
    private String duration1;
    private String duration2;
    private String duration3;
    private String PublishDate1;
    private String PublishDate2;
    private String PublishDate3;

    /**
     * Pricing for slot 1; slot 2 lists the same three fields in a different order, which changes
     * nothing because fields are accessed by name.
     */
    private String financial_status1;
    private String amount1;
    private String purchased1;

    private String purchased2;
    private String amount2;
    private String financial_status2;

    /**
     * Pricing for slot 3; adding a fourth slot would mean nine more fields and eighteen more
     * accessors following the same suffix pattern.
     */
    private String financial_status3;
    private String amount3;
    private String purchased3;

    /**
     * Plain accessors follow; reading a slot that was never filled returns null for its strings,
     * or 0 for countvideo.
     */
    public int getCountvideo() {
        return countvideo;
    }

    public void setCountvideo(int countvideo) {
        this.countvideo = countvideo;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getNameChannel() {
        return NameChannel;
    }

    public void setNameChannel(String nameChannel) {
        NameChannel = nameChannel;
    }

    public String getCountFollow() {
        return CountFollow;
    }

    public void setCountFollow(String countFollow) {
        CountFollow = countFollow;
    }

    public String getUserAvatat() {
        return UserAvatat;
    }

    public void setUserAvatat(String userAvatat) {
        UserAvatat = userAvatat;
    }

    /**
     * Slot accessors come in sets per suffix; a caller that mixes up suffix numbers silently pairs
     * a video id with another slot's title or screenshot.
     */
    public String getVideoId1() {
        return VideoId1;
    }

    public void setVideoId1(String videoId1) {
        VideoId1 = videoId1;
    }

    public String getNameVideo1() {
        return NameVideo1;
    }

    public void setNameVideo1(String nameVideo1) {
        NameVideo1 = nameVideo1;
    }

    public String getCountVisit1() {
        return CountVisit1;
    }

    public void setCountVisit1(String countVisit1) {
        CountVisit1 = countVisit1;
    }

    public String getScreenShotvideo1() {
        return ScreenShotvideo1;
    }

    public void setScreenShotvideo1(String screenShotvideo1) {
        ScreenShotvideo1 = screenShotvideo1;
    }

    public String getVideoId2() {
        return VideoId2;
    }

    public void setVideoId2(String videoId2) {
        VideoId2 = videoId2;
    }

    public String getNameVideo2() {
        return NameVideo2;
    }

    public void setNameVideo2(String nameVideo2) {
        NameVideo2 = nameVideo2;
    }

    public String getCountVisit2() {
        return CountVisit2;
    }

    public void setCountVisit2(String countVisit2) {
        CountVisit2 = countVisit2;
    }

    public String getScreenShotvideo2() {
        return ScreenShotvideo2;
    }

    public void setScreenShotvideo2(String screenShotvideo2) {
        ScreenShotvideo2 = screenShotvideo2;
    }

    public String getVideoId3() {
        return VideoId3;
    }

    public void setVideoId3(String videoId3) {
        VideoId3 = videoId3;
    }

    public String getNameVideo3() {
        return NameVideo3;
    }

    public void setNameVideo3(String nameVideo3) {
        NameVideo3 = nameVideo3;
    }

    public String getCountVisit3() {
        return CountVisit3;
    }

    public void setCountVisit3(String countVisit3) {
        CountVisit3 = countVisit3;
    }

    public String getScreenShotvideo3() {
        return ScreenShotvideo3;
    }

    public void setScreenShotvideo3(String screenShotvideo3) {
        ScreenShotvideo3 = screenShotvideo3;
    }

    public String getDuration1() {
        return duration1;
    }

    public void setDuration1(String duration1) {
        this.duration1 = duration1;
    }

    public String getDuration2() {
        return duration2;
    }

    public void setDuration2(String duration2) {
        this.duration2 = duration2;
    }

    public String getDuration3() {
        return duration3;
    }

    public void setDuration3(String duration3) {
        this.duration3 = duration3;
    }

    public String getPublishDate1() {
        return PublishDate1;
    }

    public void setPublishDate1(String publishDate1) {
        PublishDate1 = publishDate1;
    }

    public String getPublishDate2() {
        return PublishDate2;
    }

    public void setPublishDate2(String publishDate2) {
        PublishDate2 = publishDate2;
    }

    public String getPublishDate3() {
        return PublishDate3;
    }

    public void setPublishDate3(String publishDate3) {
        PublishDate3 = publishDate3;
    }

    /**
     * The pricing accessors for slots 1 to 3 end the class; each returns the stored string with no
     * default.
     */
    public String getFinancial_status1() {
        return financial_status1;
    }

    public void setFinancial_status1(String financial_status1) {
        this.financial_status1 = financial_status1;
    }

    public String getAmount1() {
        return amount1;
    }

    public void setAmount1(String amount1) {
        this.amount1 = amount1;
    }

    public String getPurchased1() {
        return purchased1;
    }

    public void setPurchased1(String purchased1) {
        this.purchased1 = purchased1;
    }

    public String getPurchased2() {
        return purchased2;
    }

    public void setPurchased2(String purchased2) {
        this.purchased2 = purchased2;
    }

    public String getAmount2() {
        return amount2;
    }

    public void setAmount2(String amount2) {
        this.amount2 = amount2;
    }

    public String getFinancial_status2() {
        return financial_status2;
    }

    public void setFinancial_status2(String financial_status2) {
        this.financial_status2 = financial_status2;
    }

    public String getFinancial_status3() {
        return financial_status3;
    }

    public void setFinancial_status3(String financial_status3) {
        this.financial_status3 = financial_status3;
    }

    public String getAmount3() {
        return amount3;
    }

    public void setAmount3(String amount3) {
        this.amount3 = amount3;
    }

    public String getPurchased3() {
        return purchased3;
    }

    public void setPurchased3(String purchased3) {
        this.purchased3 = purchased3;
    }
}
