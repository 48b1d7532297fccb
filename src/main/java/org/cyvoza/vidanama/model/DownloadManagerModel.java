/*
 * Serializable record of one downloaded video: identifiers, title, quality, duration, the original
 * and selected URLs, local paths, status and progress, pricing strings, a timestamp, an
 * advertisement and screenshots. Each of the 23 fields has a plain getter and setter pair with no
 * validation, so nulls and any values pass through unchanged. Serializing an instance, for example
 * inside DownloadManagerList, writes every non-transient field. The Advertisement object and each
 * element in the screenshot list must therefore be serializable at runtime, or writing fails.
 */
package org.cyvoza.vidanama.model;

import java.io.Serializable;
import java.util.List;

import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.webservices.Advertisement;
import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SCREEN_SHOT;

public class DownloadManagerModel implements Serializable {
    private String ID;
    private String Channel_id;
    private String Video_id;
    private String Video_title;
    private String Video_quality;
    private String Video_duration;
    /**
     * Two URL slots kept side by side, the original one and the selected one; no setter derives
     * one from the other, so each must be set on its own.
     */
    private String Video_url_original;
    private String Video_url_selected;
    /**
     * Root_path and Destination_path are independent strings; nothing in this class joins or
     * checks them.
     */
    private String Root_path;
    private String Destination_path;
    /**
     * Folder_size is text, so any arithmetic on it needs parsing by the reader.
     */
    private String Folder_size;
    /**
     * Video_status is null until setVideo_status is called; a switch on a null enum value throws
     * NullPointerException.
     */
    private Enums.Download Video_status;
    /**
     * Download_percent defaults to 0 and its setter does no clamping, so values such as -1 or 150
     * are stored as given.
     */
    private int Download_percent;
    private String Video_Url_Local;
    private String Image_Local_Path;
    /**
     * financial_status, demo, amount and purchased are all plain strings with no parsing, so their
     * format is whatever the setter receives.
     */
    private String financial_status;
    private String demo;
    private String amount;
    private String purchased;
    /**
     * Boxed Long, null until set; unboxing it into a long before a setter call throws
     * NullPointerException.
     */
    private Long currentTimeMillis;
    private Advertisement advertisement;
    private String encrypt;
    /**
     * setScreenshots stores the caller's list reference and getScreenshots returns that same
     * reference, so later changes made through either side show here.
     */
    private List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getVideo_id() {
        return Video_id;
    }

    public void setVideo_id(String video_id) {
        Video_id = video_id;
    }

    public String getVideo_title() {
        return Video_title;
    }

    public void setVideo_title(String video_title) {
        Video_title = video_title;
    }

    public String getVideo_quality() {
        return Video_quality;
    }

    public void setVideo_quality(String video_quality) {
        Video_quality = video_quality;
    }

    public String getVideo_duration() {
        return Video_duration;
    }

    public void setVideo_duration(String video_duration) {
        Video_duration = video_duration;
    }

    public String getVideo_url_original() {
        return Video_url_original;
    }

    public void setVideo_url_original(String video_url_original) {
        Video_url_original = video_url_original;
    }

    public String getVideo_url_selected() {
        return Video_url_selected;
    }

    public void setVideo_url_selected(String video_url_selected) {
        Video_url_selected = video_url_selected;
    }

    public Enums.Download getVideo_status() {
        return Video_status;
    }

    public void setVideo_status(Enums.Download video_status) {
        Video_status = video_status;
    }

    public int getDownload_percent() {
        return Download_percent;
    }

    public void setDownload_percent(int download_percent) {
        Download_percent = download_percent;
    }

    public String getVideo_Url_Local() {
        return Video_Url_Local;
    }

    public void setVideo_Url_Local(String video_Url_Local) {
        Video_Url_Local = video_Url_Local;
    }

    public String getDestination_path() {
        return Destination_path;
    }

    public void setDestination_path(String destination_path) {
        Destination_path = destination_path;
    }

    public String getFolder_size() {
        return Folder_size;
    }

    public void setFolder_size(String folder_size) {
        Folder_size = folder_size;
    }

    public String getRoot_path() {
        return Root_path;
    }

    public void setRoot_path(String root_path) {
        Root_path = root_path;
    }

    public String getImage_Local_Path() {
        return Image_Local_Path;
    }

    public void setImage_Local_Path(String image_Local_Path) {
        Image_Local_Path = image_Local_Path;
    }

    public List<RESOLUTION_IMAGE_SCREEN_SHOT> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<RESOLUTION_IMAGE_SCREEN_SHOT> screenshots) {
        this.screenshots = screenshots;
    }

    public String getDemo() {
        return demo;
    }

    public void setDemo(String demo) {
        this.demo = demo;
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

    public Long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(Long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public String getChannel_id() {
        return Channel_id;
    }

    public void setChannel_id(String channel_id) {
        Channel_id = channel_id;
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
