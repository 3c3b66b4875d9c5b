/*
 * Finds a USB camera among the attached devices, gets the user's permission for it, opens it as an
 * MTP device, and pulls still pictures from it into the app's upload directory. One shared
 * instance holds the USB manager, the chosen device, the open connection and the MTP session.
 * connect or connectIfNeeded fill these in, getDevice hands the session out, and destroy closes
 * and clears them. getObjectList takes a session, a storage id and a folder handle, copies each
 * new picture through importFile, records it in importedFiles, builds a PictureRecord and deletes
 * the object from the camera. Permission is asynchronous: a connect call without permission only
 * asks, and a later call opens the device.
 */
package com.welvanex.pac.mtp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.mtp.MtpConstants;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;

import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.FileUtils;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.service.PictureFileHelper;
import com.welvanex.pac.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MtpClient {

    /**
     * The PendingIntent in requestPermission and the filter in registerPermissionReceiver both use
     * this action, so changing one without the other means the receiver never fires.
     */
    private static final String ACTION_USB_PERMISSION = "android.mtp.MtpClient.action.USB_PERMISSION";

    /**
     * Camera picked by getUsbDevice. connect keeps it across calls, while connectIfNeeded rescans
     * whenever it has no connection.
     */
    private UsbDevice usbDevice;
    /**
     * MTP session over usbConnection. It is created only once permission is held and the device is
     * open, and it is null before that and after destroy.
     */
    private MtpDevice mtpDevice;
    private UsbManager usbManager;
    /**
     * A non-null value is what connectIfNeeded treats as already connected.
     */
    private UsbDeviceConnection usbConnection;

    /**
     * 已导入的文件：文件名 -> 文件大小
     */
    public Map<String, String> importedFiles = new HashMap<>();

    /**
     * 广播接收器，用户接收用户允许连接USB事件
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // The receiver removes itself on the first matching broadcast, so each request
                // needs a fresh registration, which requestPermission performs.
                unregisterPermissionReceiver(context);
                synchronized (this) {
                    // The granted flag is read here but not stored. Access is checked again
                    // through hasPermission on the next connect call.
                    intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                }
            }
        }
    };

    /**
     * 注册连接用户回话事件监听广播
     *
     * @param context
     */
    private void registerPermissionReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(permissionReceiver, filter);
    }

    /**
     * 注销连接用户回话事件监听广播
     *
     * @param context
     */
    private void unregisterPermissionReceiver(Context context) {
        context.unregisterReceiver(permissionReceiver);
    }

    private Context context;

    public MtpClient() {
        // Needs AppState.getContext to be non-null. destroy clears usbManager, so the connect
        // methods fetch it again before use.
        context = AppState.getContext();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static MtpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 静态内部类单例(线程安全单例)
     */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, which needs AppState.getContext() to be available
         * at that point.
         */
        private static MtpClient INSTANCE = new MtpClient();
    }

    /**
     * 判断usb设备是不是相机
     *
     * @param usbDevice
     */
    public boolean isCamera(UsbDevice usbDevice) {
        boolean result = false;
        if (usbDevice == null) {
            LogUtil.info("device == null");
            return false;
        }
        LogUtil.info("device interface count: " + usbDevice.getInterfaceCount());
        // Scans interfaces in order and stops at the first one of the still-image class with
        // subclass 1 and protocol 1. A device with no such interface, or with zero interfaces,
        // gives false.
        for (int i = 0, count = usbDevice.getInterfaceCount(); i < count; i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_STILL_IMAGE
                    && usbInterface.getInterfaceSubclass() == 1
                    && usbInterface.getInterfaceProtocol() == 1) {
                LogUtil.info("isCamera");
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 请求用户许可
     *
     * @param usbDevice
     */
    public void requestPermission(UsbDevice usbDevice) {
        Intent usbIntent = new Intent(ACTION_USB_PERMISSION);
        // An equal intent with request code 0 yields the same PendingIntent, so repeated requests
        // reuse one broadcast target.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppState.getContext(), 0, usbIntent, PendingIntent.FLAG_MUTABLE);// mutable: the system adds the grant to it (required from targetSdk 31)
        usbManager.requestPermission(usbDevice, pendingIntent);
        // The receiver is registered after the request is sent, and the user's answer arrives
        // later as a broadcast with this action.
        registerPermissionReceiver(context);
    }

    /**
     * Returns at once when a connection exists, so repeated calls are cheap. Otherwise it rescans
     * for a device and checks its class and permission. Without permission it only asks and
     * returns, so the caller must call again after the user answers.
     */
    public void connectIfNeeded() {
        if (usbConnection != null) {
            return;
        }
        // Fetched again because destroy nulls the manager and getUsbDevice dereferences it.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        usbDevice = getUsbDevice();
        LogUtil.error("mUsbManager: " + usbManager);
        LogUtil.error("mUsbDevice: " + usbDevice);
        // isCamera returns false for a null device, so finding no matching device also ends here
        // with only a log line.
        if (!isCamera(usbDevice)) {
            LogUtil.error("is not Camera ");
            return;
        } else {
            if (!usbManager.hasPermission(usbDevice)) {
                LogUtil.error("not Permission");
                requestPermission(usbDevice);
            } else {
                LogUtil.error("Permission");
                usbConnection = usbManager.openDevice(usbDevice);  //get the connect
                if (usbConnection == null) {
                    LogUtil.error("openDevice failed");
                    return;
                }
                // Interface 0 is claimed with force and released straight away, before MtpDevice
                // opens the same connection.
                usbConnection.claimInterface(usbDevice.getInterface(0), true);// occupy the usb interface
                usbConnection.releaseInterface(usbDevice.getInterface(0));// release the interface
                mtpDevice = new MtpDevice(usbDevice);
                mtpDevice.open(usbConnection);// open the device
                LogUtil.info("mDevice: " + mtpDevice);

            }
        }
    }

    /**
     * Fields that are already set are reused, and only missing ones are filled in. This means a
     * device picked earlier stays selected until destroy clears it.
     */
    public void connect() {
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        if (usbDevice == null) {
            usbDevice = getUsbDevice();
        }
        LogUtil.error("mUsbDevice: " + usbDevice);
        // Without a manager or a device, nothing is opened and the state is only logged.
        if (usbManager != null && usbDevice != null) {
            if (!isCamera(usbDevice)) {
                // the device isn't camera
                LogUtil.error("is not Camera ");
                return;
            } else {
                if (!usbManager.hasPermission(usbDevice)) {
                    LogUtil.error("not Permission");
                    requestPermission(usbDevice);
                } else {
                    LogUtil.error("Permission");
                    // An existing connection is reused, so only the first successful call opens
                    // one and claims interface 0.
                    if (usbConnection == null) {
                        usbConnection = usbManager.openDevice(usbDevice);  //get the connect
                        if (usbConnection == null) {
                            LogUtil.error("openDevice failed");
                            return;
                        }
                        usbConnection.claimInterface(usbDevice.getInterface(0), true);// occupy the usb interface
                        usbConnection.releaseInterface(usbDevice.getInterface(0));// release the interface
                    }
                    if (mtpDevice == null) {
                        mtpDevice = new MtpDevice(usbDevice);
                    }
                    // open runs on every call that reaches this point, including when the session
                    // was already opened by an earlier call.
                    mtpDevice.open(usbConnection);// open the device
                    LogUtil.info("mDevice: " + mtpDevice);
                }
            }
        } else {
            LogUtil.error("mUsbManager: " + usbManager + "   mUsbDevice: " + usbDevice);
        }
    }

    /**
     * Closes the MTP session first, then releases every interface of the device before closing the
     * USB connection.
     */
    public void destroy() {
        if (mtpDevice != null) {
            mtpDevice.close();// close the mtpDevice
            mtpDevice = null;
        }

        if (usbConnection != null && usbDevice != null) {
            for (int i = 0, count = usbDevice.getInterfaceCount(); i < count; i++) {
                usbConnection.releaseInterface(usbDevice.getInterface(i));//release the usbconnection interface and close the usb connection
            }
            usbConnection.close();
            usbConnection = null;
            // usbDevice is cleared only inside this branch. When no connection was open, a
            // previously chosen device stays for the next connect call.
            usbDevice = null;
        }
        if (usbManager != null) {
            // After this, getDeviceCount reports 0 until a connect method fetches the manager
            // again.
            usbManager = null;
        }
    }

    /**
     * 获取usb设备
     */
    public UsbDevice getUsbDevice() {
        // Requires usbManager to be non-null. The connect methods set it before calling here.
        LogUtil.info("MtpClient", "获取连接设备");
        LogUtil.info("MtpClient", "size" + usbManager.getDeviceList().size());
        // The field is reset first, so when nothing matches, both the field and the return value
        // are null and connect will scan again next time.
        usbDevice = null;
        Iterator<UsbDevice> deviceIterator = usbManager.getDeviceList()
                .values().iterator();

        // When several matching devices are attached, the first one in the device list's iteration
        // order wins.
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            LogUtil.info("MtpClient", "mUsbManager.getDeviceList().size()" + usbManager
                    .getDeviceList().size());
            LogUtil.info("MtpClient", "usbDevice: " + device);
            int vendorId = device.getVendorId();
            LogUtil.info("MtpClient", "vendorId: " + vendorId);
            // only devices with one of these vendor ids are accepted
            if (vendorId == 1200 || vendorId == 1193 || vendorId == 1227) {
                usbDevice = device;
                break;
            }
        }
        return usbDevice;
    }


    /**
     * 获取设备数量
     */
    public int getDeviceCount() {
        // Counts every attached USB device, not only cameras.
        if (usbManager != null && usbManager.getDeviceList() != null) {
            return usbManager.getDeviceList().size();
        } else {
            return 0;
        }
    }


    /**
     * 获取存储卡列表
     *
     * @param device MtpDevice
     * @return 存储卡列表
     */
    public List<MtpStorageInfo> getStorageList(MtpDevice device) {

        // Returns null for a null device or an unreadable id list. Otherwise the list has one
        // entry per id, in the same order, each being whatever getStorageInfo returned, added
        // without a check.
        if (device == null) {
            return null;
        }

        int[] storageIds = device.getStorageIds();
        if (storageIds == null) {
            return null;
        }

        int length = storageIds.length;
        List<MtpStorageInfo> list = new ArrayList<MtpStorageInfo>(length);
        for (int i = 0; i < length; i++) {
            LogUtil.info("MtpClient", "storageIds_Source=======" + storageIds[i]);
            MtpStorageInfo storageInfo = device.getStorageInfo(storageIds[i]);
            list.add(storageInfo);
        }

        return list;
    }

    /***
     * 获取存储卡标识列表
     *
     * @param device device MtpDevice
     * @return 存储卡标识列表
     */
    public int[] getStorageIdList(MtpDevice device) {

        LogUtil.info("MtpClient", "getStorageIdList()=======获取存储卡ID");
        LogUtil.info("MtpClient", "getStorageIdList()=======获取设备:" + device);

        if (device == null) {
            LogUtil.info("MtpClient", "getStorageIdList()=======device == null");
            return null;
        }
        // The device's array is returned as is, and it may be empty when the camera reports no
        // storage.
        int[] storageIds = device.getStorageIds();

        if (storageIds == null) {
            LogUtil.info("MtpClient", "getStorageIdList()=======storageIds == null");
            return null;
        }
        LogUtil.info("MtpClient", "getStorageIdList()=======storageIds长度为:" + storageIds.length);
        return storageIds;
    }

    /**
     * 获取文件信息
     *
     * @param device       MtpDevice
     * @param objectHandle 文件在手机中的标识
     */
    public MtpObjectInfo getObjectInfo(MtpDevice device, int objectHandle) {
        if (device == null) {
            return null;
        }
        return device.getObjectInfo(objectHandle);
    }

    /**
     * 删除文件
     *
     * @param device       MtpDevice
     * @param objectHandle 文件在手机中的标识
     * @return true 删除成功； false 删除失败；
     */
    public boolean deleteObject(MtpDevice device, int objectHandle) {
        if (device == null) {
            return false;
        }
        // Returns false for a null device, otherwise the device's own result.
        return device.deleteObject(objectHandle);
    }


    /**
     * Returns the handle of the top-level "DCIM" folder, -1 if a JPEG lies at the top level, else 0.
     */
    public int getDCIMHandle(MtpDevice device, int storageId) {
        LogUtil.info("MtpClient", "getDCIMHandle()");

        if (device == null) {
            return 0;
        }

        int[] handles = device.getObjectHandles(storageId, 0, 0);
        if (handles == null) {
            return 0;
        }
        LogUtil.info("MtpClient", "getDCIMHandle()handles :" + handles.length);
        if (handles.length <= 0) {
            LogUtil.info("MtpClient", "getDCIMHandle()handles is Empty!");
            return 0;
        }
        // Objects are checked in device order, and the first decisive one wins. With handles
        // [JPEG, DCIM] the result is -1 even though DCIM exists, and with [DCIM, JPEG] it is the
        // DCIM handle.
        for (int handle : handles) {
            MtpObjectInfo info = device.getObjectInfo(handle);
            if (info == null) {
                LogUtil.info("MtpClient", "getDCIMHandle()info == null");
            } else {
                LogUtil.info("MtpClient", "info name：" + info.getName());
                LogUtil.info("MtpClient", "info format：" + info.getFormat());

                if (info.getFormat() == MtpConstants.FORMAT_ASSOCIATION && "DCIM".equals(info.getName())) {
                    return info.getObjectHandle();
                } else if (info.getFormat() == MtpConstants.FORMAT_EXIF_JPEG) {
                    return -1;
                }
            }
        }

        // A null device, an unreadable or empty root, and no match all give 0, so a caller cannot
        // tell these cases apart.
        return 0;
    }

    /**
     * 获取图片列表
     *
     * @param device       MtpDevice
     * @param storageId    存储卡标识
     * @param objectHandle 文件在手机中的标识
     */
    public List<PictureRecord> getObjectList(MtpDevice device, int storageId, int objectHandle) {
        LogUtil.info("MtpClient", "getObjectList()" + "=====device 设备 :" + device + "storageId 存储标识:" + storageId + "objectHandle " + objectHandle);
        if (device == null) {
            return null;
        }

        // A handle of 0 is turned into 0xFFFFFFFF, the MTP value for the storage root, so 0 lists
        // the top level. Any other value lists the children of that folder. A format of 0 asks for
        // every format.
        int[] handles = device.getObjectHandles(storageId, 0, objectHandle == 0 ? 0xFFFFFFFF : objectHandle);
        if (handles == null) {
            return null;
        }
        // Each folder (format 0x3001) in the list is replaced by the 0x3801 objects inside it; the
        // other objects stay, so pictures of every folder and beside them are listed.
        List<Integer> listed = new ArrayList<Integer>();
        // Only one level is opened. Children are requested with the JPEG format, so folders nested
        // inside a folder are never entered. An object whose info cannot be read is kept as a
        // handle and skipped in the second loop.
        for (int i = 0; i < handles.length; i++) {
            MtpObjectInfo info = device.getObjectInfo(handles[i]);
            if (info != null && info.getFormat() == MtpConstants.FORMAT_ASSOCIATION) {
                int[] children = device.getObjectHandles(storageId, MtpConstants.FORMAT_EXIF_JPEG, info.getObjectHandle());
                for (int j = 0; children != null && j < children.length; j++) {
                    listed.add(children[j]);
                }
            } else {
                listed.add(handles[i]);
            }
        }
        // The collected handles are copied back into an int array for the import loop.
        handles = new int[listed.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = listed.get(i);
        }
        LogUtil.info("MtpClient", "getObjectList() handles.length=====" + handles.length);
        List<PictureRecord> objectList = new ArrayList<PictureRecord>();

        PictureRecord pictureRecord;
        try {
            for (int i = 0; i < handles.length; i++) {

                MtpObjectInfo info = device.getObjectInfo(handles[i]);
                if (info == null) {
                    LogUtil.info("MtpClient", "getObjectList() getObjectInfo failed");
                    continue;
                }
                // Each object gets the first branch that matches. An unaccepted format is left on
                // the camera. A size under 10 bytes is deleted from it. A name already in
                // importedFiles with the same size string is deleted as a repeat: with
                // IMG_0001.JPG mapped to 2048 and reported at 2048 bytes, the object is removed
                // without being copied. Only what remains is imported.
                LogUtil.info("MtpClient", "info=====" + info.getName());
                //只下载图片
                if (info.getFormat() != 0xBA02
                        && info.getFormat() != MtpConstants.FORMAT_EXIF_JPEG
                        && info.getFormat() != MtpConstants.FORMAT_GIF) {
                    LogUtil.info("MtpClient", "getObjectList() getformate==========图片导入失败");
                } else if (info.getCompressedSize() < 10) {
                    //无效图片
                    deleteObject(device, info.getObjectHandle());
                } else if (importedFiles.containsKey(info.getName()) && importedFiles.get(info.getName()).equals(String.valueOf(info.getCompressedSize()))) {
                    LogUtil.info("MtpClient", "getObjectList() ==========重复照片");
                    deleteObject(device, info.getObjectHandle());
                } else {
                    pictureRecord = new PictureRecord();
                    // With startTime 100, lastTime 200 and a creation time of 150, the first test
                    // gives 1. With uploadFlag 1 and a creation time of 250, the second gives 1.
                    // Every other case, the third branch included, gives 0. The value chooses the
                    // naming passed to getNewFileNameFromFile.
                    if ((AppState.startTime > 0) && (info.getDateCreated() > AppState.startTime) && (info.getDateCreated() <= AppState.lastTime)) {
                        //sync pictures in the time span
                        pictureRecord.magicShoot = "1";
                    } else if ((AppState.uploadFlag.equals("1")) && (info.getDateCreated() > AppState.startTime)) {
                        //sync all pictures after this time
                        pictureRecord.magicShoot = "1";
                    } else if ((!AppState.uploadFlag.equals("1")) && info.getDateCreated() > AppState.lastTime) {
                        pictureRecord.magicShoot = "0";

                    } else {
                        pictureRecord.magicShoot = "0";
                    }

                    // The destination directory is created on demand. The stored name comes from
                    // PictureFileHelper rather than the camera, so importedFiles is the only link
                    // back to the camera's file name.
                    String uploadDir = CommonUtil.getUploadDir();
                    File file = new File(uploadDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String newFileName = PictureFileHelper.getNewFileNameFromFile(pictureRecord.magicShoot.equals("1"));
                    File destFile = new File(file, newFileName);
                    if (importFile(device, info.getObjectHandle(), destFile.getAbsolutePath())) {
                        LogUtil.info("MtpClient", "getObjectList() ==========图片导入成功");
                        File importedFile = new File(uploadDir + "/" + newFileName);

                        // A copy shorter than the size the camera reported is deleted and the
                        // object stays on the camera, so a later pass tries it again. Only a full
                        // copy is recorded, turned into a record and removed from the camera.
                        if (importedFile.length() < info.getCompressedSize()) {
                            LogUtil.info("MtpClient", "getObjectList() handles.length=====图片小于原始图片");
                            importedFile.delete();
                            continue;

                        } else {
                            // This entry makes later passes treat a same-named, same-sized object
                            // as a repeat and delete it without copying.
                            importedFiles.put(info.getName(), String.valueOf(info.getCompressedSize()));
                            pictureRecord.name = newFileName;
                            pictureRecord.path = uploadDir;
                            // Joins today's directory name and the new file name with an
                            // underscore.
                            pictureRecord.nameKey = FileUtils.todayDir() + "_" + newFileName;
                            pictureRecord.uploadStatus = "N";
                            pictureRecord.tagStatus = "N";
                            // Holds the creation time of the last picture imported in handle
                            // order, which need not be the newest one.
                            AppState.lastPictureTime = info.getDateCreated();
                            objectList.add(pictureRecord);
                            deleteObject(device, info.getObjectHandle());
                        }


                    } else {
                        // Removes any partial file. The camera object is not deleted, so it is
                        // tried again on the next pass.
                        destFile.delete();
                        LogUtil.info("MtpClient", "getObjectList() importFile() ==========图片导入失败");
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.info("MtpClient", "getObjectList() Exception=======" + e);
            // Closes the device passed in and resets the client, so the next pass connects again.
            // The records of pictures already imported and removed from the camera are returned.
            device.close();
            destroy();
            return objectList;
        }
        return objectList;
    }

    /**
     * 导入文件
     *
     * @param device       MtpDevice
     * @param objectHandle 文件在手机中的标识
     * @param destPath     目的路径
     * @return true 导入成功
     */
    public boolean importFile(MtpDevice device, int objectHandle, String destPath) {
        LogUtil.info("MtpClient", "importFile() =====" + "device :" + device
                + "objectHandle :" + objectHandle + "destPath :" + destPath);
        if (device == null) {
            return false;
        }

        // Returns false for a null device, otherwise the result of the device's own copy to
        // destPath.
        return device.importFile(objectHandle, destPath);
    }

    /**
     * 获取设备
     */
    public MtpDevice getDevice() {
        // Null until a connect call has opened a session, and again after destroy.
        return mtpDevice;
    }
}
