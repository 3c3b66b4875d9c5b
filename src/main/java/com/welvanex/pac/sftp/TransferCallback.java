package com.welvanex.pac.sftp;

/**
 * Progress of one SFTP transfer, reported by TransferProgressMonitor.
 */
public interface TransferCallback {
    /**
     * The transfer of this file begins.
     */
    void start(String filename);

    /**
     * transferred bytes of total have been sent so far.
     */
    void onProgress(long transferred, long total);

    /**
     * Every byte of the file was sent and acknowledged by the server.
     */
    void onCompleted(String filePath);
}
