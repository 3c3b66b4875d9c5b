/*
 * Builds the file name for a new picture from scene, PID, user, optional encounter and picture
 * number, and counts or lists the files in an upload folder. getCurrentSequence turns the entry
 * count of today's upload folder into a four-digit sequence.
 */
package com.welvanex.pac.service;

import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFileHelper {
    private static String logTag = "PictureNameRule";

    /**
     * Without the new API the name is scene_pid-user-num.JPG; with it, it is
     * scene_scene-pid-user-encounter-num.JPG, followed by a "v" before .JPG when isRealMagic is
     * true.
     */
    public static String getNewFileNameFromFile(boolean isRealMagic) {
        LogUtil.i(logTag, "picture name start");

        StringBuffer sb = new StringBuffer();

        sb.append(CommonUtil.getSceneId(AppApplication.getInstance()));
        sb.append("_");
        if(AppConfig.useNewApi) {
            sb.append(CommonUtil.getSceneId(AppApplication.getInstance()));
            sb.append("-");
        }
        sb.append(CommonUtil.getPID());
        sb.append("-");
        sb.append(CommonUtil.getUserId(AppApplication.getInstance()));
        sb.append("-");
        if(AppConfig.useNewApi) {
            sb.append(CommonUtil.getEncounter(AppApplication.getInstance()));
            sb.append("-");
        }
        sb.append(CommonUtil.getPictureNum());
        if(AppConfig.useNewApi && isRealMagic) sb.append("v");
        sb.append(".JPG");

        LogUtil.i(logTag, "picture name：" + sb.toString());
        LogUtil.i(logTag, "picture name end");

        return sb.toString();
    }

    public static int getUploadPictureCount() {
        File file = new File(CommonUtil.getUploadDir());
        LogUtil.i(logTag, "UploadDir=====" + CommonUtil.getUploadDir());
        // listFiles gives null when the path is not a folder or cannot be read, and that case
        // counts as 0; subfolders are counted as entries too.
        File[] files = file.listFiles();
        if (null != files) {
            return files.length;
        } else {
            return 0;
        }
    }

    public static int getUploadPictureCountByFileName(String path) {
        LogUtil.i(logTag, "getUploadPictureCountByFileName=====获取指定文件夹中文件个数");
        LogUtil.i(logTag, "getUploadPictureCountByFileName=====文件路径:" + path);
        File file = new File(path);
        File[] files = file.listFiles();
        if (null != files) {
            return files.length;
        } else {
            return 0;
        }
    }

    public static List<File> getUploadPictureFiles(String path) {
        List<File> fileList = new ArrayList<>();
        LogUtil.i(logTag, "getUploadPictureFiles=====获取指定文件夹中所有文件");
        LogUtil.i(logTag, "getUploadPictureFiles=====文件路径:" + path);
        File file = new File(path);
        //得到指定文件夹中的文件列表
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            LogUtil.i(logTag, "filename=====文件名称:" + files[i].getName().toString());
            // Keeps the order that listFiles returns, which is not sorted.
            fileList.add(i, files[i]);
        }
        return fileList;
    }

    /**
     * ex:0001
     */
    public static String getCurrentSequence() {
        int seq = getUploadPictureCount();
        // Pads to at least four digits: 1 entry gives "0001", 12 gives "0012", and 12345 stays
        // "12345".
        return String.format("%04d", seq);
    }
}
