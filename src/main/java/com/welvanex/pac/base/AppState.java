package com.welvanex.pac.base;

import android.content.Context;

import com.welvanex.pac.activity.AppApplication;

/**
 * Session state of the running app: the logged-in user, the chosen location and scene, the
 * server session, today's upload folder and the camera import window.
 */
public class AppState {
	public static String userId = "";
	public static String passwordMd5 = "";
	public static String sessionId = "";
	/** parkId the server answered at login */
	public static String parkId = "";
	public static String loginStatus = "";
	/** display name of the chosen scene */
	public static String sceneName = "";
	public static String sceneId = "";
	/** today's upload folder (set by AppApplication.initUploadDir) */
	public static String uploadDir = "";
	/** "1" while the import window starting at startTime is open */
	public static String uploadFlag = "0";
	public static long startTime = 0L;
	public static long lastTime = 0L;
	/** time of the last imported picture */
	public static long lastPictureTime = 0L;

	/**
	 * The application; null until AppApplication.onCreate has run.
	 */
	public static Context getContext() {
		return AppApplication.getInstance();
	}
}
