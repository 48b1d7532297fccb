/*
 * Row item for a list, filled once by the constructor and read through getters only; there are no
 * setters.
 */
package org.cyvoza.vidanama.model;

public class SixthComponent_RecyclerView_ItemModel {
    private String image;
    private String title;
    /**
     * like_count is held as text, so a caller parses it before doing arithmetic.
     */
    private String like_count;
    private String video_durations;
    private String financialStatus;
    private String Amount;
    private String Purchased;
    private String id_list;

    /**
     * Order is image, title, like count, duration, financial status, amount, purchased, id. All
     * eight are Strings, so a swapped pair still compiles, and the id comes last here but first in
     * SecondComponent_RecyclerView_ItemModel.
     */
    public SixthComponent_RecyclerView_ItemModel(String Image, String Title, String Like_count, String Video_durations, String FinancialStatus, String amount, String purchase, String Id_list){
        this.image = Image;
        this.title = Title;
        this.like_count = Like_count;
        this.video_durations = Video_durations;
        this.financialStatus = FinancialStatus;
        this.Amount = amount;
        this.Purchased = purchase;
        this.id_list = Id_list;
    }

    public String getImage(){
        return image;
    }

    public String getTitle(){
        return title;
    }

    public String getLike_count(){
        return like_count;
    }

    public String getVideo_durations(){
        return video_durations;
    }

    public  String getFinancialStatus(){
        return financialStatus;
    }

    public String getAmount(){
        return Amount;
    }

    public String getPurchased(){
        return Purchased;
    }
    public String getId_list(){ return id_list;}

}
