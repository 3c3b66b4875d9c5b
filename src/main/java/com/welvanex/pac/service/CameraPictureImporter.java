/*
 * Moves pictures from a camera into the device: getPictureTime reads the newest picture creation
 * time over MTP, pictureImport lists the camera's pictures over MTP and saves each to the system
 * gallery, and importPictureFromFolder copies each .jpg in DCIM/Camera into the upload folder
 * under a generated name and deletes the source. The static fields carry state between calls:
 * createFile must set currentPicture before copyFile fills in its path, keys and statuses and adds
 * it to pictures. addPictureToDb saves one record unless an untagged record with the same key
 * exists, then notifies the picture screen.
 */
package com.welvanex.pac.service;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.mtp.MtpConstants;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FileUtils;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.mtp.MtpClient;
import com.welvanex.pac.utils.LogUtil;
import com.tools.util.Log2;
import com.tools.util.UriFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraPictureImporter {

    /**
     * Shared result list of importPictureFromFolder; it is cleared and refilled on each call, so a
     * list returned earlier is the same object and is emptied by the next call.
     */
    private static List<PictureRecord> pictures;
    /**
     * Record under construction; createFile replaces it and copyFile completes it and adds it to
     * pictures.
     */
    private static PictureRecord currentPicture;
    /**
     * Read once when the class loads and read again at the start of each importPictureFromFolder
     * call.
     */
    private static String uploadDir = CommonUtil.getUploadDir();
    private static File uploadDirFile = new File(uploadDir);
    /**
     * Set by pictureImport; getPictureTime uses its own local device instead.
     */
    private static MtpDevice device;

    /**
     * Returns the newest creation time among the camera's matching objects. It falls back to
     * AppState.lastPictureTime when there is no device, no storage or no match.
     */
    public static long getPictureTime(){
        LogUtil.i("ImportPicture", "MagicShootTimeTask getPictureTime()");
        // Unlike pictureImport, this does not call connectIfNeeded first, so it sees only a device
        // that is already connected.
        MtpDevice device = MtpClient.getInstance().getDevice();
        long lastPictureTime = AppState.lastPictureTime;
        if (device == null) {
            LogUtil.i("ImportPicture", "MagicShootTimeTask pictureImport()device == null");
            return AppState.lastPictureTime;
        } else {
            int[] storageIds =  MtpClient.getInstance().getStorageIdList(device);
            if (storageIds == null || storageIds.length == 0) return AppState.lastPictureTime;
            int storageId = 0;
            int dcimId = 0;
            for(int i = 0; i < storageIds.length; i++) {
                storageId = storageIds[i];
                dcimId = MtpClient.getInstance().getDCIMHandle(device, storageId);
                LogUtil.i("ImportPicture", "dcimId: " + dcimId);
                // Stops at the first storage whose DCIM handle is positive or -1; if none matches,
                // storageId is left as the last storage tried.
                if (dcimId > 0 || dcimId == -1) {
                    break;
                }
            }

            int[] pictureHandles = device.getObjectHandles(storageId, 0, dcimId > 0 ?dcimId : -1);
            if (pictureHandles == null) return lastPictureTime;
            for(int j = 0; j < pictureHandles.length; j++){
                MtpObjectInfo mtpObjectInfo = device.getObjectInfo(pictureHandles[j]);
                // An association object is a folder; when one is found, the handle list becomes
                // the EXIF JPEG objects inside it, and the loop goes on over that new list.
                if (mtpObjectInfo.getFormat() == MtpConstants.FORMAT_ASSOCIATION) {
                    pictureHandles = device.getObjectHandles(storageId, MtpConstants.FORMAT_EXIF_JPEG, mtpObjectInfo.getObjectHandle());
                }
            }

            List<Long> dateTimes = new ArrayList();
            for(int w = 0; w < pictureHandles.length; w++) {
                MtpObjectInfo mtpObjectInfo = device.getObjectInfo(pictureHandles[w]);
                // Only objects in these three formats count toward the newest time; other objects
                // are skipped.
                if (mtpObjectInfo.getFormat() == 47618 || mtpObjectInfo.getFormat() == MtpConstants.FORMAT_EXIF_JPEG
                        || mtpObjectInfo.getFormat() == MtpConstants.FORMAT_GIF) {
                    LogUtil.i("ImportPicture", "MagicShootTimeTask getPictureTime() name: " + mtpObjectInfo.getName());
                    LogUtil.i("ImportPicture", "MagicShootTimeTask getPictureTime() time: " + mtpObjectInfo.getDateCreated());
                    dateTimes.add(mtpObjectInfo.getDateCreated());
                }
            }

            if (dateTimes.size() == 0) return AppState.lastPictureTime;
            // Sorted ascending, so the last entry is the newest: times 100, 300, 200 sort to 100,
            // 200, 300 and 300 is returned.
            Collections.sort(dateTimes);
            LogUtil.i("ImportPicture", "MagicShootTimeTask getPictureTime() Collections.sort time: " + dateTimes.get(dateTimes.size() - 1));
            return dateTimes.get(dateTimes.size() - 1);
        }
    }

    /**
     * 图片导入操作
     */
    public static List<PictureRecord> pictureImport(final Context context) {
        List<PictureRecord> records = new ArrayList<>();

        LogUtil.i("ImportPicture", "pictureImport()从相机里面导入图片");

        try {
            // Each failure case below returns null rather than an empty list; the shown callers
            // check for both.
            if (MtpClient.getInstance() == null) return null;

            // Connects first so that getDevice can return a device on the first pass.
            MtpClient.getInstance().connectIfNeeded();
            device = MtpClient.getInstance().getDevice();
            if (device == null) {
                LogUtil.i("ImportPicture", "pictureImport() devicedevice == null");
                return null;
            }

            int storageIds[] = MtpClient.getInstance().getStorageIdList(device);

            if(storageIds == null || storageIds.length == 0) {
                LogUtil.i("ImportPicture", "pictureImport() storageIdsstorageIds == null");
                return null;
            }
            LogUtil.i("ImportPicture", "pictureImport() storageIds size " + storageIds.length);

            int storageId = 0;
            int dcimId = 0;
            for(int i = 0; i < storageIds.length; i++) {
                storageId = storageIds[i];
                dcimId = MtpClient.getInstance().getDCIMHandle(device, storageId);
                LogUtil.i("ImportPicture", "dcimId: " + dcimId);
                if (dcimId > 0 || dcimId == -1) {
                    break;
                }
            }
            // Uses the same storage and DCIM choice as getPictureTime.
            records = MtpClient.getInstance().getObjectList(device, storageId,dcimId);
            if (records == null || records.size() == 0) {
                LogUtil.i("ImportPicture", "mtpObjectInfos == null");
                return null;
            }

            importAll(context, records);

        } catch (Exception ex) {
            LogUtil.i("ImportPicture", "pictureImport() ex" + ex.toString());
        }

        return records;
    }

    /**
     * 全部导入操作
     */
    private static void importAll(Context context, List<PictureRecord> records) {
        // Saves in list order; a failure in one save is caught inside saveToGallery, so the loop
        // goes on with the next record.
        for (int i = 0; i < records.size(); i++) {
            PictureRecord pictureInfo = records.get(i);
            saveToGallery(context, pictureInfo.path, pictureInfo.name);
        }
    }

    /**
     * Decodes the file and writes it to the gallery by one of three routes chosen by SDK level:
     * insertImage before M, a JPEG at quality 100 in the public Pictures folder from M up to P,
     * and a new MediaStore row written at quality 90 from P onward.
     */
    private static void saveToGallery(Context context, String path, String filename) {
        File file = new File(path, filename);
        String filePath = file.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, filename, "description");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            FileOutputStream fos = null;
            try {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File imageFile = new File(dir, filename);
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // Scanning makes the new file visible to the media store; without it the gallery
                // may not list it.
                scanMedia(context, imageFile.getAbsolutePath());
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                try {
                    if(fos != null) {
                        fos.close();
                    }
                } catch (Throwable th) {
                }
            }
        } else {
            // Inserts an empty row to get a URI; the image bytes are written through that URI's
            // stream next.
            Uri insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            try {
                OutputStream outputStream = context.getContentResolver().openOutputStream(insertUri, "rw");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.close();
                scanMedia(context, UriFileUtils.getFilePath(insertUri, context));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private static void scanMedia(Context context, String filePath) {
        // The scan runs asynchronously, and its callback only logs the path.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                (path, uri) -> onScanCompleted(path, uri));
    }

    private static void onScanCompleted(String path, Uri uri) {
        Log2.d("MediaScanner", "Scan completed for path: " + path);
    }

    public static List<PictureRecord> importPictureFromFolder (){
        if(pictures == null){
            pictures = new ArrayList<>();
        }else{
            pictures.clear();
        }
        // Today's folder is taken on each call, so a station running past midnight fills the new day.
        uploadDir = CommonUtil.getUploadDir();
        uploadDirFile = new File(uploadDir);
        if (!uploadDirFile.exists()) {
            uploadDirFile.mkdirs();
        }
        String path = CommonUtil.getSdcardRoot() + "/DCIM/Camera";

        File cameraDir = new File(path);
        File[] cameraFiles = cameraDir.listFiles();
        // listFiles gives null when the folder is missing or unreadable; the cleared list is then
        // returned.
        if (cameraFiles == null) {
            return pictures;
        }
        for (int i = 0; i < cameraFiles.length; i++) {
            File file = cameraFiles[i];
            if(file.isFile()){
                String name = file.getName();
                // Takes the text after the last dot; a name without a dot yields the whole name.
                // The check is case sensitive: "IMG_1.jpg" passes and "IMG_1.JPG" is skipped.
                String suffix = name.substring(name.lastIndexOf(".") + 1);
                if(suffix.equals("jpg")){
                    Log2.i("camera image: " + name);
                    createFile(file);
                }
            }
        }
        return pictures;
    }

    public static void createFile(File file){
        // Marks the picture "1" if it was changed within (startTime, lastTime] while startTime is
        // positive, or after startTime while uploadFlag is "1"; otherwise "0". With startTime 1000
        // and lastTime 2000, a file at 1500 gets "1", and a file at 2500 gets "0" unless
        // uploadFlag is "1".
        currentPicture = new PictureRecord();
        //判断该条数据是否是当前数据
        if(AppState.startTime > 0L && (file.lastModified() > AppState.startTime && file.lastModified() <= AppState.lastTime)){
            currentPicture.magicShoot = "1";
        }else if(AppState.uploadFlag.equals("1") && file.lastModified() > AppState.startTime){
            currentPicture.magicShoot = "1";
        }else if(!AppState.uploadFlag.equals("1") && file.lastModified() > AppState.lastTime){
            currentPicture.magicShoot = "0";
        }else {
            currentPicture.magicShoot = "0";
        }
        //判断是否RealMagic照片
        String fileName = PictureFileHelper.getNewFileNameFromFile(currentPicture.magicShoot.equals("1"));
        currentPicture.name = fileName;

        //copy data to upload dir
        copyFile(file, uploadDirFile.getPath() + "/" + fileName);
    }
    /**
     * Copies the file to toFile, replacing any existing file there; after a successful copy it
     * fills in currentPicture, adds it to pictures and deletes the source. If the source is
     * missing or an exception is thrown, nothing is added and the source is kept.
     */
    public static void copyFile( File fromFile, String toFile){
        try {
            if (fromFile.exists()) {
                InputStream input = new FileInputStream(fromFile);
                //pre delete file when it exist
                File datafile = new File(toFile);
                if (datafile.exists()) {
                    datafile.delete();
                }
                //create the folder
                datafile.getParentFile().mkdirs();
                //create file
                datafile.createNewFile();
                FileOutputStream output = new FileOutputStream(datafile);

                byte buffer[] = new byte[1444];
                int c;
                int len = 0;
                while ((c = input.read(buffer)) != -1) {
                    len += c;
                    // Prints the running byte total after each chunk, for example 1444, then 2888.
                    System.out.println(len);
                    output.write(buffer, 0, c);
                }
                input.close();
                output.close();
                currentPicture.path = uploadDir;
                // Key is the day folder name plus "_" plus the file name; addPictureToDb looks
                // records up by this same form.
                currentPicture.nameKey = FileUtils.todayDir() + "_" + currentPicture.name;
                currentPicture.tagStatus = "N";
                currentPicture.uploadStatus = "N";
                // Records the source's change time, which getPictureTime returns when the camera
                // has no answer.
                AppState.lastPictureTime = fromFile.lastModified();
                pictures.add(currentPicture);
                fromFile.delete();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * 将导入的图片添加到数据库
     */
    public static void addPictureToDb(PictureRecord pictureRecord) {
        // Matches nameKey as copyFile builds it: todayDir + "_" + name.
        List<PictureRecord> samePictures = DBManager.queryByNameKey(FileUtils.todayDir() + "_" + pictureRecord.name);
        boolean canSave = true;
        // A null or empty result leaves canSave true. Any one record with the same key whose
        // tagStatus is not "Y" blocks the save.
        if (null != samePictures && samePictures.size() > 0) {
            LogUtil.i("ImportPicture", "barcodeBroadcastReceiver samePictures.size(): " + samePictures.size());
            for (PictureRecord picture : samePictures) {
                LogUtil.i("ImportPicture", "barcodeBroadcastReceiver picture1.tagStatus: " + picture.tagStatus);
                if (picture.tagStatus.equals("Y")) {//已被打标的
                    canSave = true;
                } else {//还没有被打标的
                    canSave = false;
                    break;//新获取到的一张图片，将不被保存到数据库
                }
            }
        }

        //同名图片都已被打标（或不存在）时才保存
        if (canSave) {
            DBManager.addPicture(pictureRecord);//保存到数据库
        }
        // Runs whether or not the record was saved.
        PictureActivity.listener.importListener();//通知主界面
    }
}
