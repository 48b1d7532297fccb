package org.cyvoza.vidanama.upload_library;

import java.io.Serializable;

/**
 * State of one upload as told in its UploadLibraryModel events. uploadId is the id
 * UploadService.startUpload returned.
 */
public class UploadInfo implements Serializable {
    public final String uploadId;
    public final long startTime;
    public final long uploadedBytes;
    public final long totalBytes;

    public UploadInfo(String uploadId, long startTime, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.startTime = startTime;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Percent of the file sent so far, 0..100 (0 while the size is unknown).
     */
    public int getProgressPercent() {
        if (totalBytes <= 0) {
            return 0;
        }
        return (int) (uploadedBytes * 100 / totalBytes);
    }
}
