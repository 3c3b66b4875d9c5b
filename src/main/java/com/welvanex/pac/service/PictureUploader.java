/*
 * Uploads pictures that the local database lists as not yet uploaded, one at a time, over FTP or
 * SFTP. uploadFile checks the upload conditions, takes the head of a cached list that it refills
 * from DBManager.queryByUnUpload, and passes the record to uploadByFtp or uploadBySftp depending
 * on the port. When conditions fail, when nothing is pending, when an exception is caught, and in
 * the upload callbacks, the code writes a delay into the shared AppConfig.uploadIntervalMs and
 * calls scheduleNextUpload, which calls uploadFile again on a new thread. The delays are 1 s after
 * a completed upload, 2 s with nothing pending and 5 s otherwise. The running flag, set by
 * uploadFile and cleared by stopService, ends the loop.
 */
package com.welvanex.pac.service;

import android.text.TextUtils;

import com.jcraft.jsch.ChannelSftp;
import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FileUtils;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.sftp.SftpConnection;
import com.welvanex.pac.sftp.TransferCallback;
import com.welvanex.pac.sftp.TransferProgressMonitor;
import com.tools.util.Log2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.ftp.FTPUploadRequest;

public class PictureUploader {
    /**
     * Created on the first SFTP upload and then reused; its channel is closed after each put and
     * in the error path.
     */
    private SftpConnection sftpHelper;
    /**
     * Starts true, is overwritten on each uploadFile call, and is read both before a retry thread
     * is created and again after that thread's sleep.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private FTPUploadRequest ftpUploader;
    /**
     * Cached queue of pending records. One record is taken from the head per call, and the queue
     * is re-read from the database only once it is empty, so records added meanwhile wait until
     * the cache drains.
     */
    private List<PictureRecord> pictures;
    /**
     * Record currently being sent; the upload methods read its path and name from here, so it must
     * be set before either is called.
     */
    private PictureRecord pictureRecord;

    /**
     * Only clears the flag: an upload in progress still finishes, but its callbacks then schedule
     * nothing, and a thread that is still sleeping does not call uploadFile.
     */
    public void stopService() {
        running.set(false);
    }

    /**
     * Retry threads call this form, so every looped round sets running back to true.
     */
    public void uploadFile() {
        uploadFile(true);
    }

    /**
     * Passing false gives a single pass: this round still uploads one record, but
     * scheduleNextUpload then returns without starting a thread.
     */
    public void uploadFile(boolean keepRunning) {
        running.set(keepRunning);
        Log2.i("--------------------start upload--------------------");
        // A non-empty stored "LogOut" setting replaces AppConfig.logOut; an empty one leaves the
        // previous value in place.
        if (!TextUtils.isEmpty(CommonUtil.getSettingStatus(AppApplication.getInstance(), "LogOut"))) {
            AppConfig.logOut = CommonUtil.getSettingStatus(AppApplication.getInstance(), "LogOut");
        }
        // Uploads run only when logOut is "N", isSelectLocation is true, offline mode is off and a network
        // is connected; otherwise the check repeats after 5 s.
        if (!AppConfig.logOut.equals("N")
                || !AppConfig.isSelectLocation
                || AppConfig.offlineMode
                || !CommonUtil.isNetworkConnected(AppApplication.getInstance())) {
            Log2.i("不符合条件，无需上传。 AppConfig.LogOut>" + AppConfig.logOut + "  AppConfig.isSelectLocation>" + AppConfig.isSelectLocation);
            AppConfig.uploadIntervalMs = 5_000L;
            scheduleNextUpload();
            return;
        }
        try {
            AppConfig.isReady = true;
            String host;
            int port;
            if (pictures == null || pictures.size() <= 0) {
                pictures = DBManager.queryByUnUpload();
            }
            if (pictures != null && pictures.size() > 0) {
                // The record leaves the cache before the upload starts. If anything below throws,
                // it is not marked "Y" in the database, so it comes back only when the cache is
                // refilled.
                pictureRecord = pictures.get(0);
                pictures.remove(0);
                Log2.i("upload name: " + pictureRecord.name);
                String[] arr = pictureRecord.ftpIp.split(":");
                if (arr.length == 2) {
                    host = arr[0];
                    port = Integer.valueOf(arr[1]);
                } else {
                    host = AppConfig.ftpHost;
                    port = AppConfig.ftpPort;
                }
                // Only port 21 selects FTP; any other port goes to SFTP. sftpOpen records the
                // branch so the catch block knows which connection to release.
                if (port == 21) {
                    AppConfig.sftpOpen = false;
                    uploadByFtp(host, port, pictureRecord.ftpUser, pictureRecord.ftpPassword);
                } else {
                    AppConfig.sftpOpen = true;
                    uploadBySftp(host, port, pictureRecord.ftpUser, pictureRecord.ftpPassword);
                }
            } else {
                Log2.i("没有需要上传的照片");
                AppConfig.uploadIntervalMs = 2_000L;
                scheduleNextUpload();
            }
        } catch (Exception e) {
            Log2.e(e.getMessage());
            Log2.e(e.toString());
            e.printStackTrace();
            // The retry is scheduled before cleanup. The new thread first sleeps the 5 s, and the
            // cleanup runs on this thread.
            AppConfig.uploadIntervalMs = 5_000L;
            scheduleNextUpload();
            if (AppConfig.sftpOpen) {
                sftpHelper.closeChannel();
            } else {
                ftpUploader = null;
                UploadService.stopAllUploads();
            }
        }
    }

    /**
     * Opens or reuses a channel and puts the local file path/name to the remote name, which is
     * relative to the channel's current remote directory. Scheduling the next round happens inside
     * onCompleted, not after put returns.
     */
    private void uploadBySftp(String host, int port, String user, String pass) throws Exception {
        Log2.i("SFTP: ");
        if (sftpHelper == null) {
            sftpHelper = new SftpConnection();
        }
        ChannelSftp sftpChannel = sftpHelper.getChannel(host, port, user, pass);
        sftpChannel.put(pictureRecord.path + "/" + pictureRecord.name, pictureRecord.name
                , new TransferProgressMonitor(new TransferCallback() {
            @Override
            public void start(String filename) {
                Log2.i("fileName: " + filename);
            }

            @Override
            public void onProgress(long transferred, long total) {
                // Integer division by 1000, so 2,500 bytes is logged as "2 k".
                Log2.i("transferred size: " + transferred / 1000 + " k" + " total size: " + total / 1000 + " k");
            }

            @Override
            public void onCompleted(String filePath) {
                Log2.i(filePath);
                // The database row is found by the bare file name taken from filePath, not by the
                // pictureRecord field.
                DBManager.updatePictureByName(FileUtils.getFile(filePath).getName(), "Y", "");
                PictureActivity.listener.uploadListener();
                AppConfig.uploadIntervalMs = 1_000L;
                scheduleNextUpload();
            }
        }));
        // Runs after put returns, so the channel is released whether or not onCompleted was
        // called.
        sftpChannel.quit();
        sftpHelper.closeChannel();
    }

    /**
     * startUpload queues the request with the upload service and returns at once, so this method
     * returning does not mean the transfer is done. The next round is scheduled only from the
     * delegate callbacks.
     */
    private void uploadByFtp(String host, int port, String user, String pass) throws Exception {
        Log2.i("FTP: ");
        Log2.i(host + " " + port + " " + user);
        ftpUploader = new FTPUploadRequest(AppApplication.getInstance(), host, port);
        ftpUploader.setUsernameAndPassword(user, pass)
                .useCompressedFileTransferMode(true)
                .addFileToUpload(pictureRecord.path + "/" + pictureRecord.name)
                .setDelegate(new UploadStatusDelegate() {
                    @Override
                    public void onProgress(UploadInfo uploadInfo) {
                        Log2.i("transferred size: " + uploadInfo.getUploadedBytes() / 1000 + " k"
                                + " total size: " + uploadInfo.getTotalBytes() / 1000 + " k");
                        // When the uploaded bytes reach the total, for example 1,200 of 1,200, the
                        // request is stopped by its id.
                        if (uploadInfo.getUploadedBytes() >= uploadInfo.getTotalBytes()) {
                            Log2.i("upload id: " + uploadInfo.getUploadId());
                            UploadService.stopUpload(uploadInfo.getUploadId());
                        }
                    }

                    @Override
                    public void onError(UploadInfo uploadInfo, Exception exception) {
                        Log2.e("upload id: " + uploadInfo.getUploadId());
                        Log2.e(exception.toString());
                        Log2.e(exception.getMessage());
                        UploadService.stopUpload(uploadInfo.getUploadId());
                        AppConfig.uploadIntervalMs = 5_000L;
                        scheduleNextUpload();
                    }

                    @Override
                    public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
                        Log2.i("upload id: " + uploadInfo.getUploadId());
                        List<String> files = uploadInfo.getSuccessfullyUploadedFiles();
                        // When no file is reported as uploaded, the next attempt comes after 5 s.
                        if (files != null && files.size() > 0) {
                            // Every file the service reports as uploaded is marked "Y" by its
                            // name, and the listener is notified once per file.
                            for (String filePath : files) {
                                Log2.i("transferred size: " + uploadInfo.getUploadedBytes() / 1000 + " k"
                                        + " total size: " + uploadInfo.getTotalBytes() / 1000 + " k");
                                Log2.i("picture name: " + FileUtils.getFile(filePath).getName());
                                DBManager.updatePictureByName(FileUtils.getFile(filePath).getName(), "Y", "");
                                PictureActivity.listener.uploadListener();
                            }
                            AppConfig.uploadIntervalMs = 1_000L;
                            scheduleNextUpload();
                        } else {
                            Log2.i("files == null");
                            AppConfig.uploadIntervalMs = 5_000L;
                            scheduleNextUpload();
                        }
                    }

                    @Override
                    public void onCancelled(UploadInfo uploadInfo) {
                        Log2.e("upload id: " + uploadInfo.getUploadId());
                        AppConfig.uploadIntervalMs = 5_000L;
                        scheduleNextUpload();
                    }
                }).startUpload();
    }

    /**
     * Each call starts a new thread that sleeps and then calls uploadFile(). The delay is read
     * from the shared AppConfig.uploadIntervalMs when the thread runs, so a later write made before
     * that moment wins.
     */
    private void scheduleNextUpload() {
        // Returning here without a thread is what ends the loop after stopService or
        // uploadFile(false).
        if (!running.get()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log2.i("finally sleep: " + AppConfig.uploadIntervalMs);
                    Thread.sleep(AppConfig.uploadIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log2.e(e.getMessage());
                } finally {
                    // Because this is in finally, an interrupted sleep still leads to the next
                    // attempt, unless stopService was called during the wait.
                    if (running.get()) {
                        uploadFile();
                    }
                }
            }
        }).start();
    }
}
