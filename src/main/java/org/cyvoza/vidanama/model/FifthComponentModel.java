/*
 * Mutable holder for one display item: two labels, an image reference, a duration, three pricing
 * strings and a publish date. Values are stored and returned as given, with no parsing or checks.
 */
package org.cyvoza.vidanama.model;

public class FifthComponentModel {
    private String lable_1;
    private String lable_2;
    private String image_view;
    private String duration;
    private String financial_status;
    private String purchased;
    private String amount;
    /**
     * publish_date is a primitive long, so it reads 0 until set, while every String field reads
     * null.
     */
    private long publish_date;

    /**
     * Explicit no-argument constructor; all fields are filled afterwards through setters.
     */
    public FifthComponentModel() {
    }

    public String getLable_1() {
        return lable_1;
    }

    public void setLable_1(String lable_1) {
        this.lable_1 = lable_1;
    }

    public String getLable_2() {
        return lable_2;
    }

    public void setLable_2(String lable_2) {
        this.lable_2 = lable_2;
    }

    public String getImage_view() {
        return image_view;
    }

    public void setImage_view(String image_view) {
        this.image_view = image_view;
    }

    public long getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(long publish_date) {
        this.publish_date = publish_date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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
}
