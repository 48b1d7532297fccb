/*
 * Mutable record of an upload's state: an int status, the UploadInfo, and either an exception or a
 * server response. Each constructor sets only its own fields and leaves the rest null or zero.
 * Each setter returns this so calls can be chained, e.g. new
 * UploadLibraryModel().setStatus(UploadStatus.STATE_FAILED).setException(e).
 */
package org.cyvoza.vidanama.EventBusModel;

import java.io.Serializable;

import org.cyvoza.vidanama.upload_library.ServerResponse;
import org.cyvoza.vidanama.upload_library.UploadInfo;

public class UploadLibraryModel implements Serializable {
    /**
     * Holds one of the UploadStatus codes 1 to 4 when set from them; no setter or constructor
     * checks the value, and the no-argument constructor leaves it 0, which matches none of them.
     */
    private int status;
    private Exception exception;
    private UploadInfo uploadInfo;
    private ServerResponse serverResponse;

    public UploadLibraryModel() {
    }

    public UploadLibraryModel(int status, UploadInfo uploadInfo) {
        this.status = status;
        this.uploadInfo = uploadInfo;
    }

    public UploadLibraryModel(int status, UploadInfo uploadInfo, Exception exception) {
        this.status = status;
        this.uploadInfo = uploadInfo;
        this.exception = exception;
    }

    public UploadLibraryModel(int status, UploadInfo uploadInfo, ServerResponse serverResponse) {
        this.status = status;
        this.uploadInfo = uploadInfo;
        this.serverResponse = serverResponse;
    }


    public int getStatus() {
        return status;
    }

    public UploadLibraryModel setStatus(int status) {
        this.status = status;
        return this;
    }

    public Exception getException() {
        return exception;
    }

    public UploadLibraryModel setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public UploadLibraryModel setUploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
        return this;
    }

    public ServerResponse getServerResponse() {
        return serverResponse;
    }

    public UploadLibraryModel setServerResponse(ServerResponse serverResponse) {
        this.serverResponse = serverResponse;
        return this;
    }


    public static final class UploadStatus {
        public static final int STATE_IDLE = 1;
        public static final int STATE_UPLOADING = 2;
        public static final int STATE_SUCCESS = 3;
        public static final int STATE_FAILED = 4;
        private static final int[] STATES = new int[]{STATE_IDLE, STATE_UPLOADING, STATE_SUCCESS, STATE_FAILED};

        /**
         * Returns a copy of STATES, so callers cannot change the shared array; the order is idle,
         * uploading, success, failed.
         */
        public static int[] values() {
            return STATES.clone();
        }

        /**
         * Protected, and with the class final, only code in this package can create an instance;
         * all its other members are static.
         */
        protected UploadStatus() {
        }
    }

}
