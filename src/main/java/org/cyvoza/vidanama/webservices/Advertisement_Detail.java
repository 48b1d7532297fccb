package org.cyvoza.vidanama.webservices;

import java.io.Serializable;

/**
 * One ad slot. data_type is "video" (id names the VAST ad) or "image" (data is the image URL and
 * url the page a tap opens). Serializable because Advertisement travels in an Intent.
 */
public class Advertisement_Detail implements Serializable {

    private String id;
    private String data_type;
    private String data;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
