// Stand-in for the upload-service library (net.gotev.uploadservice), written from the app's callers:
// only the members PictureUploader and UploadDispatcher use.
package net.gotev.uploadservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the uploads under way by id, so they can be stopped. Stopping takes effect while bytes of
 * a file are still to be sent: that file is abandoned and the delegate gets onCancelled. A file
 * whose last byte was already sent is finished and reported as completed.
 */
public class UploadService {
    private static final Map<String, AtomicBoolean> running = new ConcurrentHashMap<>();

    private UploadService() {
    }

    public static void stopUpload(String uploadId) {
        AtomicBoolean stop = running.get(uploadId);
        if (stop != null) {
            stop.set(true);
        }
    }

    public static void stopAllUploads() {
        for (AtomicBoolean stop : running.values()) {
            stop.set(true);
        }
    }

    /**
     * Called by a request when its transfer starts; the returned flag turns true once it is stopped.
     */
    public static AtomicBoolean register(String uploadId) {
        AtomicBoolean stop = new AtomicBoolean(false);
        running.put(uploadId, stop);
        return stop;
    }

    /**
     * Called by a request when its transfer has ended, however it ended.
     */
    public static void unregister(String uploadId) {
        running.remove(uploadId);
    }
}
