/*
 * Application class that keeps a static reference to itself and sets up shared services. onCreate
 * stores the instance and records the sdcard root, so both static getters depend on onCreate
 * having run. getApiService builds a PacService once, from AppConfig.apiBase, and caches it;
 * resetAPIService replaces it. initAllRootFolder derives the folder paths from the sdcard root,
 * creates the folders, prepares the upload directory, and then configures ImageLoader.
 */
package com.welvanex.pac.activity;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.welvanex.pac.api.PacService;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.FileUtils;

import java.io.File;

public class AppApplication extends Application {
	private String apiUrl;
	private static AppApplication instance;
	private PacService apiService;

	public static Context getInstance()
	{
		return instance;
	}

	public static AppApplication getApplication()
	{
		return (AppApplication) instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CommonUtil.setSdcardRoot(this);
	}

	/**
	 * Built only on the first call. A later change to AppConfig.apiBase takes effect only after
	 * resetAPIService.
	 */
	public PacService getApiService() {
		if (apiService == null) {
			apiUrl = AppConfig.apiBase;
			apiService = PacService.ServiceFactory.create(apiUrl);
		}
		return apiService;
	}

	/**
	 * Replaces the cached service with one for url; the apiUrl field keeps the URL from the first
	 * build.
	 */
	public void resetAPIService(String url) {
		apiService = PacService.ServiceFactory.create(url);
	}

	/**
	 * Paths are assigned before any folder is made. For a root of "/sdcard" this gives
	 * "/sdcard/WelvaNex", ".../Cache", ".../Config" and
	 * "/sdcard/WelvaNex/Config/location.json". This must run before initImageLoader, which uses
	 * cacheFolder as its disk cache.
	 */
	public void initAllRootFolder() {
		AppConfig.rootFolder = CommonUtil.getSdcardRoot() + "/WelvaNex";
		AppConfig.cacheFolder = AppConfig.rootFolder + "/Cache";
		AppConfig.configFolder = AppConfig.rootFolder + "/Config";
		AppConfig.locationJsonFile = AppConfig.configFolder + "/location.json";

		//始终创建出文件夹
		FileUtils.createDirFile(AppConfig.rootFolder);//图片存在的文件夹
		FileUtils.createDirFile(AppConfig.cacheFolder);//图片缓存
		FileUtils.createDirFile(AppConfig.configFolder);//配置缓存

		initUploadDir();

		initImageLoader();
	}

	/**
	 * Reads the upload directory from CommonUtil into AppState, then lets FileUtils check it.
	 */
	public void initUploadDir() {
		AppState.uploadDir = CommonUtil.getUploadDir();
		FileUtils.uploadDirCheck();
	}

	/**
	 * 初始化imageloader
	 */
	private void initImageLoader() {
		// Three loader threads run at priority NORM_PRIORITY - 2, which is 3. With LIFO order the
		// newest request is served first. Disk files are named by MD5 in cacheFolder, and that
		// cache has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new UnlimitedDiscCache(new File(AppConfig.cacheFolder)))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
}
