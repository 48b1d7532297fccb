package org.cyvoza.vidanama.upload_library;

import org.cyvoza.vidanama.EventBusModel.UploadLibraryModel;

/**
 * The status numbers of the UploadLibraryModel events (UploadLibraryModel.getStatus()), under
 * the names the screens' case labels use (import static ...UploadState.*). The values are those
 * of UploadLibraryModel.UploadStatus; each event is posted by UploadService:
 * <ul>
 * <li>STATE_IDLE: progress (UploadInfo.getProgressPercent()),</li>
 * <li>STATE_UPLOADING = STATUS_UPLOAD_ERROR: the upload failed (no answer, or an HTTP error; the
 * event carries the exception or the server's answer),</li>
 * <li>STATE_SUCCESS = STATUS_UPLOAD_COMPLETED: the server answered 2xx (with its ServerResponse),</li>
 * <li>STATE_FAILED: the upload was stopped by UploadService.stopUpload.</li>
 * </ul>
 */
public final class UploadState {
    public static final int STATE_IDLE = UploadLibraryModel.UploadStatus.STATE_IDLE;
    public static final int STATE_UPLOADING = UploadLibraryModel.UploadStatus.STATE_UPLOADING;
    public static final int STATE_SUCCESS = UploadLibraryModel.UploadStatus.STATE_SUCCESS;
    public static final int STATE_FAILED = UploadLibraryModel.UploadStatus.STATE_FAILED;

    public static final int STATUS_UPLOAD_ERROR = STATE_UPLOADING;
    public static final int STATUS_UPLOAD_COMPLETED = STATE_SUCCESS;

    private UploadState() {
    }
}
