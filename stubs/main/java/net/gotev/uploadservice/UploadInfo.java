// Stand-in for the upload-service library (net.gotev.uploadservice), written from the app's callers:
// only the members PictureUploader and UploadDispatcher use.
package net.gotev.uploadservice;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of one upload when an event is reported.
 */
public class UploadInfo {
    private final String uploadId;
    private final long uploadedBytes;
    private final long totalBytes;
    private final List<String> successfullyUploadedFiles;

    public UploadInfo(String uploadId, long uploadedBytes, long totalBytes, List<String> successfullyUploadedFiles) {
        this.uploadId = uploadId;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
        this.successfullyUploadedFiles = new ArrayList<>(successfullyUploadedFiles);
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Local paths of the files the server has confirmed as stored.
     */
    public List<String> getSuccessfullyUploadedFiles() {
        return successfullyUploadedFiles;
    }
}
