package com.welvanex.pac.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tools.util.PreferenceUtils;
import com.welvanex.pac.activity.AppApplication;

/**
 * App-wide settings. The switches and URLs are saved in the "welvaNexSeting" preferences by the
 * settings screens and CommonUtil, and read back by loadSharedPreferences after a restart.
 */
public class AppConfig {
	public static final String SETTINGS = "welvaNexSeting";

	/** the app's server, e.g. http://127.0.0.1:8080/ (ends with "/") */
	public static String apiBase = "http://127.0.0.1:8080/";
	/** the chosen location's app server (tag, bad pictures) */
	public static String autoApiBase = "";
	/** derived by UpdateData */
	public static String tagUrl = "";
	public static String plusInfoUrl = "";
	/** FTP server as "host" or "host:port"; ftpHost and ftpPort are split from it */
	public static String ftpUrl = "";
	public static String ftpHost = "";
	public static int ftpPort = 21;
	public static String ftpUser = "";
	public static String ftpPassword = "";
	/** upload prefix of the chosen scene */
	public static String filePrefix = "";
	/** saved as "LogOut": "Y" logged out, "N" logged in */
	public static String logOut = "Y";
	public static boolean offlineMode = false;
	/** true once a scene is chosen, false while none is */
	public static boolean isSelectLocation = false;
	public static boolean isReady = false;
	public static boolean isUploading = false;
	public static boolean useNewApi = true;
	/** re-tag failed bindings grouped by barcode (ServerApi.tagFailByGroup) instead of all at once */
	public static boolean tagFailByGroup = true;
	public static boolean autoUpload = true;
	public static boolean sftpOpen = false;
	public static boolean nfcOpen = false;
	public static boolean bluetoothOpen = false;
	public static boolean scanOpen = false;
	public static boolean scanBind = false;
	public static boolean longClickEnabled = false;
	/** NFC card id as hex (16) or decimal (10) */
	public static int decodeType = 16;
	/** language: 1 Chinese, anything else English */
	public static int language = 0;
	/** operation flow, one of ScanModeNames.englishScanModes; operationFlowIndex is its position */
	public static String operationFlow = ScanModeNames.englishScanModes[0];
	public static int operationFlowIndex = 0;
	/** number of days listed for re-tagging */
	public static int reTagDays = 7;
	/** "Pending" or "ALL": the history tab shown first */
	public static String historyTab = "Pending";
	public static long importIntervalMs = 3_000L;
	public static long uploadIntervalMs = 5_000L;
	public static long tagFailIntervalMs = 60_000L;
	/** folders set by AppApplication.initAllRootFolder: root, image cache, config, location json */
	public static String rootFolder;
	public static String cacheFolder;
	public static String configFolder;
	public static String locationJsonFile;

	/**
	 * Applies the current URLs: splits ftpUrl into ftpHost/ftpPort (port 21 when none is given),
	 * derives the tag and P+ info URLs, and rebuilds the API service so the next request uses
	 * apiBase.
	 */
	public static void UpdateData() {
		String[] arr = ftpUrl == null ? new String[0] : ftpUrl.split(":");
		ftpHost = arr.length > 0 ? arr[0] : "";
		ftpPort = 21;
		if (arr.length == 2) {
			try {
				ftpPort = Integer.parseInt(arr[1].trim());
			} catch (NumberFormatException e) {
				Log.e("AppConfig", "bad FTP port: " + ftpUrl);
			}
		}
		String tagBase = TextUtils.isEmpty(autoApiBase) ? apiBase : autoApiBase;
		tagUrl = tagBase + "api/tag";
		plusInfoUrl = apiBase + "api/getPPCodeInfo";
		Context app = AppApplication.getInstance();
		if (app != null) {
			try {
				AppApplication.getApplication().resetAPIService(apiBase);
			} catch (RuntimeException e) {
				Log.e("AppConfig", "API URL not usable: " + apiBase + " " + e.getMessage());
			}
		}
	}

	/**
	 * Restores every saved setting (switches, URLs, FTP, scene, prefix, operation flow, language,
	 * login) into AppConfig and AppState, then applies them with UpdateData. A value never saved
	 * keeps its current one.
	 */
	public static void loadSharedPreferences(Context context) {
		longClickEnabled = PreferenceUtils.getBoolean(context, SETTINGS, "IS_LONG_CLICK", longClickEnabled);
		decodeType = PreferenceUtils.getInt(context, SETTINGS, "DECODE_TYPE", decodeType);
		nfcOpen = PreferenceUtils.getBoolean(context, SETTINGS, "IS_OPEN_NFC", nfcOpen);
		bluetoothOpen = PreferenceUtils.getBoolean(context, SETTINGS, "IS_OPEN_BLUETOOTH", bluetoothOpen);
		scanOpen = PreferenceUtils.getBoolean(context, SETTINGS, "IS_OPEN_SCAN", scanOpen);
		scanBind = PreferenceUtils.getBoolean(context, SETTINGS, "IS_SCAN_BIND", scanBind);
		autoUpload = PreferenceUtils.getBoolean(context, SETTINGS, "IS_AUTO_UPLOAD", autoUpload);
		sftpOpen = PreferenceUtils.getBoolean(context, SETTINGS, "IS_OPEN_SFTP", sftpOpen);
		language = PreferenceUtils.getInt(context, SETTINGS, "LANGUAGE", language);
		offlineMode = PreferenceUtils.getBoolean(context, SETTINGS, CommonUtil.KEY_OFFLINE, offlineMode);

		apiBase = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_API, apiBase);
		autoApiBase = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_AUTO_API, autoApiBase);
		ftpUrl = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_FTP_URL, ftpUrl);
		ftpUser = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_FTP_USER, ftpUser);
		ftpPassword = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_FTP_PASSWORD, ftpPassword);
		filePrefix = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_PREFIX, filePrefix);
		operationFlow = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_OPERATION_FLOW, operationFlow);
		for (int i = 0; i < ScanModeNames.englishScanModes.length; i++) {
			if (ScanModeNames.englishScanModes[i].equals(operationFlow)) {
				operationFlowIndex = i;
			}
		}

		AppState.sceneId = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_SCENE_ID, AppState.sceneId);
		AppState.sceneName = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_SCENE_NAME, AppState.sceneName);
		isSelectLocation = !TextUtils.isEmpty(AppState.sceneId);
		AppState.userId = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_USER, AppState.userId);
		AppState.passwordMd5 = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_PASSWORD, AppState.passwordMd5);
		AppState.sessionId = PreferenceUtils.getString(context, SETTINGS, CommonUtil.KEY_SESSION, AppState.sessionId);
		String savedLogOut = CommonUtil.getSettingStatus(context, CommonUtil.KEY_LOGOUT);
		if (!TextUtils.isEmpty(savedLogOut)) {
			logOut = savedLogOut;
		}
		UpdateData();
	}
}
