package com.welvanex.pac.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.tools.util.PreferenceUtils;
import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.service.PictureFileHelper;
import com.welvanex.pac.utils.DeviceUtils;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Storage folders, the saved login, scene and server settings (all in the "welvaNexSeting"
 * preferences), and small helpers shared by the screens and services.
 */
public class CommonUtil {
	static final String KEY_USER = "USER_ID";
	static final String KEY_PASSWORD = "PASSWORD";
	static final String KEY_LOGOUT = "LogOut";
	static final String KEY_SESSION = "SESSION_ID";
	static final String KEY_OFFLINE = "IS_OFFLINE";
	static final String KEY_API = "API_URL";
	static final String KEY_AUTO_API = "AUTO_API_URL";
	static final String KEY_FTP_URL = "FTP_URL";
	static final String KEY_FTP_USER = "FTP_USER";
	static final String KEY_FTP_PASSWORD = "FTP_PASSWORD";
	static final String KEY_SCENE_ID = "SCENCE_ID";
	static final String KEY_SCENE_NAME = "SCENCE_NAME";
	static final String KEY_PREFIX = "PREFIX";
	static final String KEY_OPERATION_FLOW = "OPERATION_FLOW";

	private static String sdcardRoot;

	/**
	 * The app's external files folder, or its internal files folder when there is no external
	 * storage.
	 */
	public static void setSdcardRoot(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		sdcardRoot = dir.getAbsolutePath();
	}

	public static String getSdcardRoot() {
		if (sdcardRoot == null && AppApplication.getInstance() != null) {
			setSdcardRoot(AppApplication.getInstance());
		}
		return sdcardRoot;
	}

	/**
	 * Holds one folder per day (yyyy-MM-dd) with that day's pictures.
	 */
	public static String getUploadRoot() {
		return getSdcardRoot() + "/WelvaNex/Upload";
	}

	public static String getUploadDir() {
		return getUploadRoot() + "/" + FileUtils.todayDir();
	}

	private static void put(Context context, String key, String value) {
		PreferenceUtils.put(context, AppConfig.SETTINGS, key, value);
	}

	private static String get(Context context, String key) {
		return PreferenceUtils.getString(context, AppConfig.SETTINGS, key, "");
	}

	/**
	 * A saved string setting, "" when none is saved (e.g. "LogOut").
	 */
	public static String getSettingStatus(Context context, String key) {
		return get(context, key);
	}

	public static void saveUser(String userId, String passwordMd5, Context context) {
		put(context, KEY_USER, userId);
		put(context, KEY_PASSWORD, passwordMd5);
	}

	public static String getUserId(Context context) {
		return get(context, KEY_USER);
	}

	public static String getPassword(Context context) {
		return get(context, KEY_PASSWORD);
	}

	/**
	 * "Y" logged out, "N" logged in; read back with getSettingStatus(context, "LogOut").
	 */
	public static void saveLogOut(String flag, Context context) {
		put(context, KEY_LOGOUT, flag);
	}

	public static void saveSessionId(String sessionId, Context context) {
		put(context, KEY_SESSION, sessionId);
	}

	public static String getSessionId(Context context) {
		return get(context, KEY_SESSION);
	}

	public static void saveIsOffline(boolean offline, Context context) {
		PreferenceUtils.put(context, AppConfig.SETTINGS, KEY_OFFLINE, offline);
	}

	public static boolean getIsOffline(Context context) {
		return PreferenceUtils.getBoolean(context, AppConfig.SETTINGS, KEY_OFFLINE, false);
	}

	public static void saveAPI(String url, Context context) {
		put(context, KEY_API, url);
	}

	public static String getAPI(Context context) {
		return get(context, KEY_API);
	}

	public static void saveAutoAPI(String url, Context context) {
		put(context, KEY_AUTO_API, url);
	}

	public static String getAutoAPI(Context context) {
		return get(context, KEY_AUTO_API);
	}

	public static void saveFTP(String url, String user, String password, Context context) {
		put(context, KEY_FTP_URL, url);
		put(context, KEY_FTP_USER, user);
		put(context, KEY_FTP_PASSWORD, password);
	}

	public static String getFtpUrl(Context context) {
		return get(context, KEY_FTP_URL);
	}

	public static String getFtpUser(Context context) {
		return get(context, KEY_FTP_USER);
	}

	public static String getFtpPassword(Context context) {
		return get(context, KEY_FTP_PASSWORD);
	}

	/**
	 * Saves the chosen scene id and its display name. A non-empty id counts as a chosen scene
	 * (AppConfig.isSelectLocation), an empty one as none.
	 */
	public static void saveScene(String sceneId, String sceneName, Context context) {
		put(context, KEY_SCENE_ID, sceneId);
		put(context, KEY_SCENE_NAME, sceneName);
		AppConfig.isSelectLocation = !TextUtils.isEmpty(sceneId);
	}

	public static String getSceneId(Context context) {
		return get(context, KEY_SCENE_ID);
	}

	public static void savePrefix(String prefix, Context context) {
		put(context, KEY_PREFIX, prefix);
	}

	public static String getPrefix(Context context) {
		return get(context, KEY_PREFIX);
	}

	public static void saveOperationFlow(String mode, Context context) {
		put(context, KEY_OPERATION_FLOW, mode);
	}

	public static String getOperationFlow(Context context) {
		return get(context, KEY_OPERATION_FLOW);
	}

	/**
	 * Takes the chosen location's app server as the auto API and its FTP server and login as the
	 * FTP settings, saves them and applies them.
	 */
	public static void updateAutoData(String appServerIp, String ftpServerIp, String ftpUser, String ftpPwd, Context context) {
		AppConfig.autoApiBase = appServerIp;
		AppConfig.ftpUrl = ftpServerIp;
		AppConfig.ftpUser = ftpUser;
		AppConfig.ftpPassword = ftpPwd;
		saveAutoAPI(appServerIp, context);
		saveFTP(ftpServerIp, ftpUser, ftpPwd, context);
		AppConfig.UpdateData();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device's PID: the last four characters of its IMEI, "" when there is none.
	 */
	public static String getPID() {
		String imei = DeviceUtils.getDeviceImei(AppApplication.getInstance());
		if (TextUtils.isEmpty(imei) || imei.length() < 4) {
			return imei == null ? "" : imei;
		}
		return imei.substring(imei.length() - 4);
	}

	/**
	 * Number the next camera picture of today gets (four digits, from the count of today's upload
	 * folder).
	 */
	public static String getPictureNum() {
		return PictureFileHelper.getCurrentSequence();
	}

	/**
	 * The current encounter: the picture number the next picture of today gets. Barcodes scanned
	 * now are stored under it (barcode.picNum), so a barcode counts once per encounter.
	 */
	public static String getEncounter(Context context) {
		return getPictureNum();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Time stamp sent in tag strings, e.g. 20240131235959.
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * Time stamp stored with pictures, e.g. 2024-01-31 23:59:59.
	 */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Drops line breaks (\r and \n); null gives "".
	 */
	public static String RemoveEnter(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("\r", "").replace("\n", "");
	}

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A message box with an OK button.
	 */
	public static void showDialog(String message, Context context) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).create().show();
	}
}
