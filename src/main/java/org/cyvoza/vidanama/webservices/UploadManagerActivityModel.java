package org.cyvoza.vidanama.webservices;

/**
 * Reply of the upload manager's list request: {"code": int, "data": {processing, pending, deactive}}.
 */
public class UploadManagerActivityModel {
    private int code;
    private UploadManagerActivityModel_data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public UploadManagerActivityModel_data getData() {
        return data;
    }

    public void setData(UploadManagerActivityModel_data data) {
        this.data = data;
    }
}
