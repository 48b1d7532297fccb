/*
 * Row item for a list, filled once: the constructor takes all eight values and there are no
 * setters, so an item is replaced rather than edited.
 */
package org.cyvoza.vidanama.model;

public class SecondComponent_RecyclerView_ItemModel {
    private String id;
    private String pics;
    private String titles;
    private String video_duration;
    private String financial_status;
    private String amount;
    private String purchased;
    /**
     * publish_date is a boxed Long and may be null, so unboxing it in a caller can throw
     * NullPointerException.
     */
    private Long publish_date;

    /**
     * Parameter order is id, picture, title, duration, financial status, amount, purchased,
     * publish date; seven are Strings, so swapped arguments still compile.
     */
    public SecondComponent_RecyclerView_ItemModel(String ID,String Pics, String Titles,  String Video_duration, String financial_status, String amount, String purchased, Long publish_date){
        this.id = ID;
        this.pics = Pics;
        this.titles = Titles;
        this.video_duration = Video_duration;
        this.financial_status = financial_status;
        this.amount = amount;
        this.purchased = purchased;
        this.publish_date = publish_date;
    }

    public String getPics(){
        return pics;
    }

    public String getTitles() {
        return titles;
    }
    public String getVideo_duration(){
        return video_duration;
    }

    public String getFinancial_status(){
        return financial_status;
    }

    public String getAmount(){
        return amount;
    }
    public String getPurchased(){
        return purchased;
    }
    public Long getPublish_date(){ return publish_date; }

    public String getId() {
        return id;
    }
}
