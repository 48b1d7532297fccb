/*
 * Holds a boolean status and a result string, both set at construction and only read afterwards
 * through isStatus and getResult.
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

public class UploadManagerService_UploadManagerUploading implements Serializable {

    private boolean Status;
    private String Result;

    public UploadManagerService_UploadManagerUploading(boolean status, String result) {
        Status = status;
        Result = result;
    }

    public boolean isStatus() {
        return Status;
    }

    public String getResult() {
        return Result;
    }

}
