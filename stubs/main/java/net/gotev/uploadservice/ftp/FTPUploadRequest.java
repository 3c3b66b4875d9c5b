// Stand-in for the upload-service library (net.gotev.uploadservice.ftp), written from the app's
// callers: only the members PictureUploader and UploadDispatcher use. The transfer is done by
// Apache commons-net's FTPClient.
package net.gotev.uploadservice.ftp;

import android.content.Context;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends files to an FTP server under their own names, into the login directory, on a background
 * thread, and reports progress, completion, errors and cancellation to the delegate on that thread.
 */
public class FTPUploadRequest {
    private static final int TIMEOUT_MS = 15_000;
    private final String host;
    private final int port;
    private String username = "anonymous";
    private String password = "";
    private final List<String> files = new ArrayList<>();
    private UploadStatusDelegate delegate;

    /**
     * The context is taken as the callers pass it; the transfer needs no Android service here.
     */
    public FTPUploadRequest(Context context, String host, int port) {
        this.host = host;
        this.port = port;
    }

    public FTPUploadRequest setUsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    /**
     * Files always go in plain stream mode: commons-net does not encode MODE Z itself, and a server
     * may accept MODE Z without decoding it (Apache FtpServer 1.2.1 then stores the deflated bytes),
     * so compression could corrupt the picture. Kept for the callers' chain.
     */
    public FTPUploadRequest useCompressedFileTransferMode(boolean compressed) {
        return this;
    }

    public FTPUploadRequest addFileToUpload(String filePath) throws FileNotFoundException {
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        files.add(filePath);
        return this;
    }

    public FTPUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * Starts the transfer and returns its id at once.
     */
    public String startUpload() {
        final String uploadId = UUID.randomUUID().toString();
        final AtomicBoolean stopped = UploadService.register(uploadId);
        Thread worker = new Thread(() -> transfer(uploadId, stopped), "FTPUpload-" + uploadId);
        worker.setDaemon(true);
        worker.start();
        return uploadId;
    }

    private void transfer(String uploadId, AtomicBoolean stopped) {
        FTPClient ftp = new FTPClient();
        List<String> done = new ArrayList<>();
        long total = 0;
        long sent = 0;
        for (String path : files) {
            total += new File(path).length();
        }
        try {
            ftp.setConnectTimeout(TIMEOUT_MS);
            ftp.setDefaultTimeout(TIMEOUT_MS);
            ftp.setDataTimeout(Duration.ofMillis(TIMEOUT_MS));
            ftp.connect(host, port);
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                throw new IOException("FTP server refused connection: " + ftp.getReplyString().trim());
            }
            if (!ftp.login(username, password)) {
                throw new IOException("FTP login refused: " + ftp.getReplyString().trim());
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            for (String path : files) {
                File file = new File(path);
                if (stopped.get()) {
                    delegate.onCancelled(new UploadInfo(uploadId, sent, total, done));
                    return;
                }
                OutputStream out = ftp.storeFileStream(file.getName());
                if (out == null) {
                    throw new IOException("FTP server refused " + file.getName() + ": " + ftp.getReplyString().trim());
                }
                boolean abandoned = false;
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (stopped.get()) {
                            abandoned = true;
                            break;
                        }
                        out.write(buffer, 0, n);
                        sent += n;
                        delegate.onProgress(new UploadInfo(uploadId, sent, total, done));
                    }
                } finally {
                    out.close();
                }
                if (!ftp.completePendingCommand()) {
                    throw new IOException("FTP upload of " + file.getName() + " failed: " + ftp.getReplyString().trim());
                }
                if (abandoned) {
                    ftp.deleteFile(file.getName());
                    delegate.onCancelled(new UploadInfo(uploadId, sent, total, done));
                    return;
                }
                done.add(path);
            }
            ServerResponse response = new ServerResponse(ftp.getReplyCode(), ftp.getReplyString().trim());
            delegate.onCompleted(new UploadInfo(uploadId, sent, total, done), response);
        } catch (Exception e) {
            delegate.onError(new UploadInfo(uploadId, sent, total, done), e);
        } finally {
            UploadService.unregister(uploadId);
            try {
                if (ftp.isConnected()) {
                    ftp.logout();
                }
            } catch (IOException ignored) {
                // the connection is dropped below anyway
            }
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }
}
