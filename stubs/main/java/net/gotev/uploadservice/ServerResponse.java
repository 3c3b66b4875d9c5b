// Stand-in for the upload-service library (net.gotev.uploadservice), written from the app's callers:
// only the members PictureUploader and UploadDispatcher use.
package net.gotev.uploadservice;

/**
 * The server's final reply to a finished upload (for FTP: the reply code and text of the last
 * transfer).
 */
public class ServerResponse {
    private final int code;
    private final String body;

    public ServerResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public String toString() {
        return code + " " + body;
    }
}
