// Stand-in for the upload-service library (net.gotev.uploadservice), written from the app's callers:
// only the members PictureUploader and UploadDispatcher use.
package net.gotev.uploadservice;

/**
 * Receives the events of one upload. The callbacks run on the upload's own background thread;
 * the app's delegates touch no views (they update the database and the static listener).
 */
public interface UploadStatusDelegate {
    void onProgress(UploadInfo uploadInfo);

    void onError(UploadInfo uploadInfo, Exception exception);

    void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(UploadInfo uploadInfo);
}
