/*
 * Describes one content item in search results: identifiers, text, playback and payment details,
 * screenshots and an optional Advertisement. Every accessor simply returns or stores its field, so
 * no value is checked or derived here.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

public class Module_data_SearchContent {
    /**
     * Advertisement is Serializable, but this class is not, so holding one does not make the item
     * itself serializable.
     */
    private Advertisement advertisement;
    private String financial_status;
    private String id;
    private String encrypt;
    private String title;
    private String address;
    private String description;
    /**
     * Duration and visit count are Strings, so any arithmetic needs parsing first, and
     * Integer.parseInt throws on null or non-numeric text.
     */
    private String duration;
    private String visited;
    private String channel_id;
    /**
     * Each screenshot entry offers several image sizes through RESOLUTION_IMAGE_SCREEN_SHOT.
     */
    private List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots;
    /**
     * The only primitive field, so it reads 0 when never set, while every other field reads null.
     */
    private long timestamp;
    private String payment_url;
    /**
     * Amount, purchased and demo are Strings, so any comparison or arithmetic on them needs
     * explicit parsing by the caller.
     */
    private String amount;
    private String purchased;
    private String demo;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * Returns the stored list, so changes made through it show up in this item.
     */
    public List<RESOLUTION_IMAGE_SCREEN_SHOT> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots) {
        this.screenshots = screenshots;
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

    public String getDemo() {return demo;}

    public void setDemo(String demo) {this.demo = demo;}

    public String getPayment_url()
    {
        return payment_url;
    }

    public void setPayment_url(String payment_url)
    {
        this.payment_url = payment_url;
    }
    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

}
