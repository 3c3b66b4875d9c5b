package com.welvanex.pac.service;

import android.content.Context;
import android.util.Log;

import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.utils.LogUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the camera import on a single-thread scheduled executor. Each run schedules the next from
 * its finally block, so runs do not overlap and each starts importIntervalMs after the previous one
 * ends.
 */
public class ImportTaskScheduler {
    private boolean imported = false;
    private Context context;
    private volatile boolean stopped = false;

    /**
     * Each call queues one more delayed run. A call while runs are pending adds a second repeating
     * chain that shares the one thread.
     */
    public synchronized void startTask(Context context) {
        this.context = context;
        stopped = false;
        LogUtil.i("startTask");
        ExecutorHolder.getExecutorService().schedule(new Runnable() {
            @Override
            public void run() {
                Log.e("importer", "开始执行获取图片的线程池");
                runImport(context);
            }
        }, AppConfig.importIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Shuts the executor down and drops it. A later startTask creates a new one.
     */
    public void stopTask() {
        stopped = true;
        ExecutorHolder.closeExecutorService();
    }

    private void runImport(final Context context) {
        try {
            LogUtil.i("=====================importPicture=====================");
            AppConfig.logOut = CommonUtil.getSettingStatus(AppApplication.getInstance(), "LogOut");
            // Same condition as the polling service: the "LogOut" setting must not be "Y" and
            // isSelectLocation must be on.
            if (!AppConfig.logOut.equals("Y") && AppConfig.isSelectLocation) {
                List<PictureRecord> lists = CameraPictureImporter.pictureImport(context);
                if (null != lists && lists.size() > 0) {
                    LogUtil.i("importPicture lists====获取相机拍照的图片的数量为:" + lists.size());
                    DBManager.addPictures(lists);//保存到数据库
                    imported = true;
                } else {
                    LogUtil.i("importPicture lists: 0");
                    imported = false;
                }
                if (imported) {
                    imported = false;
                    PictureActivity.listener.importListener();//通知主界面
                }
            } else {
                LogUtil.i("不符合条件，无需导入");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("Exception: " + e.getMessage());
        } finally {
            // Runs even when the import throws, so one failed pass does not end the polling; a
            // stopTask during the pass ends it (else this would make a new executor).
            if (!stopped) {
                startTask(context);
            }
        }
    }

    private static final class ExecutorHolder {
        /**
         * Null until first use and after closeExecutorService. Both accessors take the
         * ImportTaskScheduler class lock before reading or replacing it.
         */
        private static ScheduledExecutorService EXECUTOR;

        /**
         * 获取线程池
         */
        public static synchronized ScheduledExecutorService getExecutorService() {
            synchronized (ImportTaskScheduler.class) {
                if (EXECUTOR == null) {
                    EXECUTOR = Executors.newScheduledThreadPool(1);
                }
            }
            return EXECUTOR;
        }

        public static synchronized void closeExecutorService() {
            synchronized (ImportTaskScheduler.class) {
                if (EXECUTOR != null && !EXECUTOR.isShutdown()) {
                    EXECUTOR.shutdownNow();
                }
                EXECUTOR = null;
            }
        }
    }
}
