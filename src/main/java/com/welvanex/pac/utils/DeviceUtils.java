package com.welvanex.pac.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

    /**
     * The device's IMEI (or MEID/device id) from the TelephonyManager. Where the phone service or
     * the READ_PHONE_STATE permission is missing, or the device has no IMEI (Wi-Fi only, or
     * Android 10 and later for ordinary apps), the ANDROID_ID of this device stands in, so callers
     * still get an id that belongs to this device. May be null when neither is known.
     */
    public static String getDeviceImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei();
                }
                if (TextUtils.isEmpty(imei)) {
                    imei = tm.getDeviceId();
                }
            }
        } catch (SecurityException e) {
            LogUtil.e("getDeviceImei: " + e.getMessage());
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
