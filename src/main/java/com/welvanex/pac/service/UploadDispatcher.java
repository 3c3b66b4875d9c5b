/*
 * Uploads a caller-chosen set of pictures in parallel, in one pass per call. startUploadFile
 * checks the upload conditions and runs a QueryTask on a three-thread pool. The task loads every
 * picture record into the shared pictures list when that list is empty, then posts the selected
 * paths to uiHandler on the main thread. handleMessage empties the list, submits an FTP or SFTP
 * job with a fresh UploadWorker for each selected record, and shuts the pool down;
 * getExecutorService builds a new pool on the next call. Unlike the picture uploader, nothing is
 * retried or rescheduled here.
 */
package com.welvanex.pac.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.ftp.FTPUploadRequest;

public class UploadDispatcher {

    private AtomicInteger counter;
    /**
     * Shared by QueryTask and the upload jobs, and replaced once handleMessage has shut it down.
     */
    private ScheduledExecutorService executorService;
    /**
     * Filled by QueryTask on a pool thread under the QueryTask.class lock, and emptied by
     * handleMessage on the main thread.
     */
    private List<PictureRecord> pictures;

    public UploadDispatcher() {
        counter = new AtomicInteger(0);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the main thread once for each QueryTask
     * that found records.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public synchronized void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The key must match the one QueryTask puts into the bundle.
            List<String> selectedFileList = bundle.getStringArrayList
                    ("selectedFileList");
            Iterator<PictureRecord> itr = pictures.iterator();
            while (itr.hasNext()) {
                final PictureRecord picture = itr.next();
                final String absolutePath = new File(picture.path,
                        picture.name).getAbsolutePath();
                try {
                    // Every record is removed before the selection check, so the list ends up
                    // empty. For example, with 10 records and 2 selected, 2 jobs are submitted,
                    // and the next call re-reads the database.
                    itr.remove();
                    // Entries must match File(path, name).getAbsolutePath() exactly; for
                    // example, path "/sdcard/pics" and name "a.jpg" give
                    // "/sdcard/pics/a.jpg".
                    if (!selectedFileList.contains(absolutePath)) {
                        continue;
                    }
                    Log2.i("upload name: " + picture.name);
                    String[] arr = picture.ftpIp.split(":");
                    String targetHost;
                    int targetPort;
                    if (arr.length == 2) {
                        targetHost = arr[0];
                        targetPort = Integer.valueOf(arr[1]);
                    } else {
                        targetHost = AppConfig.ftpHost;
                        targetPort = AppConfig.ftpPort;
                    }
                    // Copied into final locals so the anonymous jobs can capture them.
                    final String host = targetHost;
                    final int port = targetPort;
                    // Only port 21 selects FTP; any other port selects SFTP.
                    if (port == 21) {
                        getExecutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                // A new worker per job keeps each job's connection objects
                                // separate.
                                UploadWorker uploader = new UploadWorker();
                                try {
                                    uploader.uploadByFtp(picture, host, port,
                                            picture.ftpUser, picture.ftpPassword);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    uploader.closeFTP();
                                    // stopAllUploads acts on the whole upload service, so it also
                                    // stops FTP requests started by other jobs.
                                    UploadService.stopAllUploads();
                                }
                            }
                        });
                    } else {
                        getExecutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                UploadWorker uploader = new UploadWorker();
                                try {
                                    uploader.uploadBySftp(picture, host, port,
                                            picture.ftpUser, picture.ftpPassword);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    uploader.closeSFTP();
                                    UploadService.stopAllUploads();
                                }
                            }
                        });
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Jobs already submitted still run, but the pool takes no new tasks, which is why
            // getExecutorService checks isShutdown.
            executorService.shutdown();
        }
    };

    /**
     * Lazily creates the three-thread pool, and a new one once a handled batch has shut the last
     * down; synchronized so concurrent first callers get the same instance.
     */
    public synchronized ScheduledExecutorService getExecutorService() {
        if (this.executorService == null || this.executorService.isShutdown()) {
            this.executorService = Executors.newScheduledThreadPool(3);
        }

        return this.executorService;
    }

    /**
     * Synchronized on the dispatcher and returns right after handing the work to the pool. A null
     * or empty selection returns at once.
     */
    public synchronized void startUploadFile(List<String> selectedFileList) {
        Log2.i("--------------------start upload--------------------");
        if (!TextUtils.isEmpty(CommonUtil.getSettingStatus(AppApplication.getInstance(), "LogOut"))) {
            AppConfig.logOut = CommonUtil.getSettingStatus(AppApplication.getInstance(), "LogOut");
        }
        if (selectedFileList == null
                || selectedFileList.size() <= 0
                || !AppConfig.logOut.equals("N")
                || !AppConfig.isSelectLocation
                || AppConfig.offlineMode
                || !CommonUtil.isNetworkConnected(AppApplication.getInstance())) {
            Log2.i("不符合条件，无需上传。 AppConfig.LogOut>" + AppConfig.logOut
                    + "  AppConfig.isSelectLocation>" + AppConfig.isSelectLocation);
            return;
        }

        getExecutorService().execute(new QueryTask(selectedFileList));
    }

    /**
     * Loads the records off the main thread and forwards the selection to uiHandler.
     */
    class QueryTask implements Runnable {
        List<String> selectedFiles;

        public QueryTask(List<String> selectedFileList) {
            this.selectedFiles = selectedFileList;
        }

        @Override
        public void run() {
            // Locks on the class object, so tasks from every dispatcher instance run one at a time
            // here.
            synchronized (QueryTask.class) {
                if (pictures == null || pictures.size() <= 0) {
                    // Loads every record, not only the unuploaded ones. A failed query yields
                    // null, and then nothing is posted.
                    pictures = PictureQuery.queryAllPictures();
                }

                if (pictures != null && pictures.size() > 0) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // The caller's list must be an ArrayList; otherwise this cast throws on the
                    // pool thread and nothing is posted.
                    bundle.putStringArrayList("selectedFileList", (ArrayList) selectedFiles);
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }


    /**
     * Static database reads that hold the class monitor and the lock object, and return null
     * instead of throwing.
     */
    static final private class PictureQuery {
        private static Object lock = new Object();

        public synchronized static List<PictureRecord> queryPictures() {
            synchronized (lock) {
                try {
                    return DBManager.queryByUnUpload();
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        public synchronized static List<PictureRecord> queryAllPictures() {
            synchronized (lock) {
                try {
                    return DBManager.queryAllPicture();
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    /**
     * Holds one job's connection objects; each submitted job creates its own.
     */
    class UploadWorker {

        private SftpConnection sftpHelper;
        private FTPUploadRequest ftpUploader;

        /**
         * Works like the picture uploader's SFTP path, but takes the record as an argument and
         * schedules nothing on completion.
         */
        private void uploadBySftp(PictureRecord pictureRecord, String host, int port,
                                  String user, String pass) throws Exception {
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
                    Log2.i("transferred size: " + transferred / 1000 + " k" + " total size: " + total / 1000 + " k");
                }

                @Override
                public void onCompleted(String filePath) {
                    Log2.i(filePath);
                    DBManager.updatePictureByName(FileUtils.getFile(filePath).getName(), "Y", "");
                    PictureActivity.listener.uploadListener();
                }
            }));

            // Runs after put returns, so the channel is released once the transfer ends.
            sftpChannel.quit();
            sftpHelper.closeChannel();
        }

        /**
         * The null check covers a failure that happens before the helper is created.
         */
        public void closeSFTP() {
            if (sftpHelper != null) {
                sftpHelper.closeChannel();
            }
        }

        /**
         * startUpload queues the request and returns, so the job ends before the transfer does.
         * Failures during the transfer reach onError instead of the job's catch block.
         */
        private void uploadByFtp(PictureRecord pictureRecord, String host, int port, String user, String pass) throws Exception {
            Log2.i("FTP: ");
            Log2.i(host + " " + port + " " + user);
            ftpUploader = new FTPUploadRequest(AppApplication.getInstance(), host, port);
            ftpUploader.setUsernameAndPassword(user, pass)
                    .useCompressedFileTransferMode(true)
                    .addFileToUpload(pictureRecord.path + File.separator + pictureRecord.name)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(UploadInfo uploadInfo) {
                            Log2.i("transferred size: " + uploadInfo.getUploadedBytes() / 1000 + " k"
                                    + " total size: " + uploadInfo.getTotalBytes() / 1000 + " k");

                        }

                        @Override
                        public void onError(UploadInfo uploadInfo, Exception exception) {
                            // Errors are only logged, and the record stays unmarked in the
                            // database.
                            Log2.e("upload id: " + uploadInfo.getUploadId());
                            Log2.e(exception.toString());
                            Log2.e(exception.getMessage());
                        }

                        @Override
                        public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
                            Log2.i("upload id: " + uploadInfo.getUploadId());
                            List<String> files = uploadInfo.getSuccessfullyUploadedFiles();
                            // Each file the service reports as uploaded is marked "Y" by its name,
                            // with one listener call per file.
                            if (files != null && files.size() > 0) {
                                for (String filePath : files) {
                                    Log2.i("transferred size: " + uploadInfo.getUploadedBytes() / 1000 + " k"
                                            + " total size: " + uploadInfo.getTotalBytes() / 1000 + " k");
                                    Log2.i("picture name: " + FileUtils.getFile(filePath).getName());
                                    DBManager.updatePictureByName(FileUtils.getFile(filePath).getName(), "Y", "");
                                    PictureActivity.listener.uploadListener();
                                }
                            } else {
                                Log2.i("files == null");
                            }
                        }

                        @Override
                        public void onCancelled(UploadInfo uploadInfo) {
                            Log2.e("upload id: " + uploadInfo.getUploadId());
                        }
                    }).startUpload();
        }

        /**
         * Only drops the reference; stopping the request is left to the caller's stopAllUploads.
         */
        public void closeFTP() {
            ftpUploader = null;
        }
    }
}
