/*
 * Sends the server the pictures whose barcode status is "F", batching the records that share the
 * first record's barcode. Each pass checks the same logout, location, offline and network
 * conditions as the picture uploader. Whether a pass skips, finds nothing, sends data or throws,
 * the finally block notifies the listener and, while running, starts a thread that waits
 * AppConfig.tagFailIntervalMs and calls uploadTagFail again. stopService clears the shared running
 * flag so that no further round is started.
 */
package com.welvanex.pac.service;

import android.text.TextUtils;

import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.api.ServerApi;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上传未上传的打标失败数据
 */
public class TagFailUploader {

    private AtomicBoolean running = new AtomicBoolean(true);

    public void stopService() {
        running.set(false);
    }

    /**
     * Retry threads call this form, so a looped round keeps running set to true.
     */
    public void uploadTagFail() {
        uploadTagFail(true);
    }

    /**
     * Passing false runs one pass and schedules nothing after it.
     */
    public void uploadTagFail(boolean keepRunning) {
        running.set(keepRunning);
        LogUtil.i("UploadTagFail", "==============3.uploadTagFail===============");
        try {
            if (!TextUtils.isEmpty(CommonUtil.getSettingStatus(AppApplication.getInstance(), "LogOut"))) {
                AppConfig.logOut = CommonUtil.getSettingStatus(AppApplication.getInstance(), "LogOut");
            }
            if (!AppConfig.logOut.equals("N") || !AppConfig.isSelectLocation || AppConfig.offlineMode || !CommonUtil.isNetworkConnected(AppApplication.getInstance())) {
                LogUtil.i("UploadTagFail", "uploadTagFail 不符合条件，无需TAG。。。");
                // This return still goes through finally, so the next round is scheduled after the
                // usual interval.
                return;
            }
            List<PictureRecord> failQueryList = DBManager.queryPictureBarcodeByStatus("F");
            if (failQueryList != null && failQueryList.size() > 0) {
                LogUtil.i("UploadTagFail", "uploadTagFail图片数量为：" + failQueryList.size());
                List<PictureRecord> failPicList = new ArrayList<PictureRecord>();
                // Only records with the first record's barcode go into the batch. For example,
                // barcodes A, B, A put the two A records in the batch, and the B record is not
                // sent this round.
                for (PictureRecord failPic : failQueryList) {
                    if (failPic.barcode.equals(failQueryList.get(0).barcode)) {
                        failPicList.add(failPic);
                    }
                }
                if (failPicList.size() > 0) {
                    // With tagFailByGroup the batch is sent in one grouped call; otherwise tagFail()
                    // runs without it.
                    if (AppConfig.tagFailByGroup) {
                        ServerApi.tagFailByGroup(failPicList);
                    } else {
                        ServerApi.tagFail();
                    }
                }
            } else {
                LogUtil.i("UploadTagFail", "没有数据");
            }
        } finally {
            LogUtil.i("UploadTagFail", "=====================3.finally=====================");
            // The listener is called on every pass, including skipped and empty ones, but only
            // when it has been set.
            if (PictureActivity.listener != null) {
                PictureActivity.listener.tagListener();
            }
            // once stopped, no retry is scheduled and any pending error is dropped
            if (!running.get()) {
                return;
            }
            // Each round starts a new thread that waits tagFailIntervalMs. An interrupted sleep still
            // triggers the next round through finally, unless stopService was called during the wait.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(AppConfig.tagFailIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        if (running.get()) {
                            uploadTagFail();
                        }
                    }
                }
            });
            thread.start();
        }
    }
}
