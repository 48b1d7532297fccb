/*
 * Mutable item with text, two image references, a button label, a payment URL, a counter, visit
 * and duration strings, pricing strings and a video id; ViewPagerModel groups lists of these per
 * page. Every field has a plain getter and setter, and nothing is checked or derived, so any field
 * left unset reads as null, or 0 for Counter.
 */
package org.cyvoza.vidanama.model;

public class ThirdComponentModel {
    private String title;
    private String subtitle;
    /**
     * image and imageUri are two independent strings; setting one leaves the other unchanged.
     */
    private String image;
    private String imageUri;
    private String buttonLable;
    private String payment_url;

    /**
     * These payment URL accessors sit between field declarations; member order does not matter in
     * Java, so moving them changes nothing.
     */
    public String getPayment_url() {
        return payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    /**
     * Counter is an int defaulting to 0, while visitCounts holds its count as a String; the two
     * are not linked.
     */
    private int Counter;
    private String visitCounts;
    private String video_duration;
    private String purchased;
    private String amount;
    private String financial_status;
    /**
     * Video id string; null until setVideo_id is called.
     */
    private String video_id;

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getButtonLable() {
        return buttonLable;
    }

    public void setButtonLable(String buttonLable) {
        this.buttonLable = buttonLable;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCounter() {
        return Counter;
    }

    public void setCounter(int counter) {
        Counter = counter;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVisitCounts() {
        return visitCounts;
    }

    public void setVisitCounts(String visitCounts) {
        this.visitCounts = visitCounts;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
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

    public String getFinancial_status() {
        return financial_status;
    }

    public void setFinancial_status(String financial_status) {
        this.financial_status = financial_status;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }
}
