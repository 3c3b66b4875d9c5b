package com.welvanex.pac.sftp;

import com.jcraft.jsch.SftpProgressMonitor;

/**
 * JSch progress monitor that hands start, progress and completion of a transfer, with the local
 * file's path, to a TransferCallback. JSch calls end() only after the last write was acknowledged,
 * so onCompleted means the file arrived; a failed transfer throws from put() instead.
 */
public class TransferProgressMonitor implements SftpProgressMonitor {
    private final TransferCallback callback;
    private String filePath;
    private long transferred;
    private long total;

    public TransferProgressMonitor(TransferCallback callback) {
        this.callback = callback;
    }

    @Override
    public void init(int op, String src, String dest, long max) {
        filePath = src;
        total = max;
        transferred = 0;
        callback.start(src);
    }

    @Override
    public boolean count(long count) {
        transferred += count;
        callback.onProgress(transferred, total);
        return true;
    }

    @Override
    public void end() {
        callback.onCompleted(filePath);
    }
}
