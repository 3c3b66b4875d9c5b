package com.welvanex.pac.service;

import android.content.Context;

import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.utils.LogUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Polls the camera for new pictures. Each pass imports, notifies the picture screen if anything
 * was saved, then starts a new thread that waits importIntervalMs and runs the next pass while
 * running is still set.
 */
public class PictureImportService {

    private boolean imported = false;
    private AtomicBoolean running = new AtomicBoolean(true);

    public void stopService() {
        running.set(false);
    }

    public void importPicture(final Context context) {
        importPicture(context, true);
    }

    public void importPicture(final Context context, boolean keepRunning) {
        // Every call resets the flag, so calling importPicture after stopService starts the loop
        // again. Passing false runs one pass and does not schedule another.
        running.set(keepRunning);
        try {
            LogUtil.i("ImportPicture", "=====================1.importPicture=====================");
            AppConfig.logOut = CommonUtil.getSettingStatus(AppApplication.getInstance(), "LogOut");
            // Import runs only while the "LogOut" setting is not "Y" and isSelectLocation is on. Otherwise
            // the pass only logs and still schedules the next one.
            if (!AppConfig.logOut.equals("Y") && AppConfig.isSelectLocation) {
                List<PictureRecord> lists = CameraPictureImporter.pictureImport(context);
                if (null != lists && lists.size() > 0) {
                    LogUtil.i("ImportPicture", "importPicture lists====获取相机拍照的图片的数量为:" + lists.size());
                    DBManager.addPictures(lists);//保存到数据库
                    imported = true;
                } else {
                    LogUtil.i("ImportPicture", "importPicture lists: 0");
                    imported = false;
                }
            } else {
                LogUtil.i("ImportPicture", "不符合条件，无需导入。 AppConfig.LogOut>" + AppConfig.logOut + "  AppConfig.isSelectLocation>" + AppConfig.isSelectLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("ImportPicture", "Exception: " + e.getMessage());
        } finally {
            LogUtil.i("ImportPicture", "=====================1.finally=====================");
            if (imported) {
                imported = false;
                PictureActivity.listener.importListener();//通知主界面
            }

            // This is checked after the notify step, so a stop still lets the current pass report
            // its import.
            if(!running.get()){
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(AppConfig.importIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Checked again after the sleep, so a stop during the wait ends the loop
                        // without another pass.
                        if (running.get()) {
                            importPicture(context);
                        }
                    }
                }
            }).start();
        }
    }

}
