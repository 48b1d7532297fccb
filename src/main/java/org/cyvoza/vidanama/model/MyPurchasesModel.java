package org.cyvoza.vidanama.model;

import org.cyvoza.vidanama.webservices.VIDEOS;

/**
 * One purchase of the user: data_id is the purchased video's id, status "verified", "waiting" or
 * "error", and data_info the video itself.
 */
public class MyPurchasesModel {
    private String data_id;
    private String status;
    private VIDEOS data_info;

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public VIDEOS getData_info() {
        return data_info;
    }

    public void setData_info(VIDEOS data_info) {
        this.data_info = data_info;
    }
}
