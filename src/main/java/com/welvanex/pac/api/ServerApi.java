/*
 * Talks to the picture backend through the app's Retrofit service with blocking execute() calls,
 * so the network methods block their caller and belong off the UI thread. Login, by the old or new
 * endpoint, stores user and session values in AppState and AppConfig, then fetches location data
 * and rewrites it into DBManager. Tag methods build comma-separated rows (barcode, picture name,
 * time, scene name, scene id and, with the new API, user id), join them with URL-encoded newlines
 * and post them; picture names the server reports back are marked as bad in the database.
 * Exceptions are caught and turned into a false, failed or null result rather than rethrown.
 */
package com.welvanex.pac.api;

import retrofit2.Response;

import android.text.TextUtils;
import android.util.Log;

import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FtpConfig;
import com.welvanex.pac.base.LocationInfo;
import com.welvanex.pac.base.LoginInfo;
import com.welvanex.pac.base.PPCodeInfo;
import com.welvanex.pac.base.PictureRecord;
import com.welvanex.pac.base.PinyinUtils;
import com.welvanex.pac.base.SceneInfo;
import com.tools.util.JsonUtils;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApi {

	/**
	 * Set by tagStringGroupByList to the last list passed in; it is static, so it is shared by all
	 * callers.
	 */
	private static List<PictureRecord> pictures;

	/**
	 * 获取用户信息接口
	 * return 信息实体
	 */
	public static LoginInfo login(String userId, String passwordMd5) {
		Log.v("API", "login() userId: " + userId);
        LoginInfo result = new LoginInfo();
		try {

			// The key is the MD5 of local host address, millisecond time, user id and password MD5
			// joined together, and time and host are also sent in the query so the server can
			// rebuild the same key.
			long time = new Date().getTime();
			String host = InetAddress.getLocalHost().getHostAddress();
			String key = CommonUtil.getMD5(host + time + userId + passwordMd5);
			String url = AppConfig.apiBase + "api/user_login.php?uid=" + userId + "&time=" + String.valueOf(time)
					+ "&key=" + key +"&ip=" + host;
			Log.i("API", "url: " + url);
			Response<String> response = AppApplication.getApplication().getApiService().loginByPost(url).execute();
			if (response.isSuccessful()) {
				Log.v("API", "result: " + response.body().toString());
				JSONObject mainObject = new JSONObject(response.body().toString());
				// camera_prefix and location are read with getString before status is checked, so
				// a reply missing them throws and ends as "Server Error".
				String status = String.valueOf(mainObject.getInt("status"));
				String cameraPrefix = mainObject.getString("camera_prefix");
				String location = mainObject.getString("location");
				if("200".equals(status)) {
					AppState.userId = userId;
					AppState.passwordMd5 = passwordMd5;
					AppConfig.filePrefix = cameraPrefix;
					AppState.sceneId = location;

					result.setStatus(true);
					//获取location数据
					Location();
					FtpConfig config = DBManager.queryLocation(location);
					AppState.sceneName = config.name;
					AppState.sceneId = config.id;
				} else {
					result.setStatus(false);
					result.setErrorInfo(mainObject.getString("error"));
				}

			} else {
				result.setStatus(false);
				result.setErrorInfo("Server Error");
			}
		} catch (Exception e){
			e.printStackTrace();
			result.setStatus(false);
			result.setErrorInfo("Server Error");
		}
		return result;
	}

	/***
	 * 获取用户信息接口---新版
	 * @param userId
	 * @param passwordMd5
	 * @return
	 */
	public static LoginInfo loginByNewAPI(String userId, String passwordMd5) {
		Log.v("API", "loginByNewAPI() userId: " + userId);
		LoginInfo result = new LoginInfo();
		try {
			// Key is MD5(MD5(passwordMd5) + today's date as yyyy-MM-dd in the device's default
			// time zone + userId), so the same credentials give a different key each calendar day.
			String key = CommonUtil.getMD5(CommonUtil.getMD5(passwordMd5) +  new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + userId);
			String url = AppConfig.apiBase + "api/loginPDA?user=" + userId + "&key=" + key;
			Log.v("API", "url: " + url);
			Response<String> response = AppApplication.getApplication().getApiService().login(url).execute();
			// Retrofit leaves body() null on a non-2xx reply, so this log line throws before
			// isSuccessful is checked and the catch reports "Server Error".
			Log.v("API", "result: " + response.body().toString());
			if (response.isSuccessful()) {
				JSONObject mainObject = new JSONObject(response.body().toString());
				String status = String.valueOf(mainObject.getInt("status"));
				if("200".equals(status)) {

					// optString gives "" when parkId is absent, and that empty value is still
					// stored and sent to the location request.
					String parkId = mainObject.optString("parkId");
					AppState.sessionId = mainObject.getString("sessionId");
					AppState.parkId = parkId;
					AppState.loginStatus = status;
					AppState.userId = userId;
					AppState.passwordMd5 = passwordMd5;

					result.setStatus(true);
					//获取location数据
					LocationByNewAPIByGroup(parkId);
				} else {
					result.setStatus(false);
					result.setErrorInfo(mainObject.getString("info"));
				}
			} else {
				result.setStatus(false);
				result.setErrorInfo("Server Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("API", "Exception" + e.getMessage());
			result.setStatus(false);
			result.setErrorInfo("Server Error");
		}

		return result;
	}

	/**
	 * 登录之后，调用location接口，获取新版本的环境和拍摄点数据
	 * 根据返回值，判断是否获取到了数据
	 */
	public static boolean LocationByNewAPIByGroup(String parkId) {
		Log.v("API", "LocationByNewAPIByGroup()  parkId:" + parkId);
		boolean result = false;
		try {
			// Uses the sessionId stored by loginByNewAPI as the token, so that login must have run
			// first.
			String uri = "api/getOrderByLocationByParkId?parkId=" + parkId + "&token=" + AppState.sessionId;
			String url = AppConfig.apiBase + uri;
			Log.v("API", "url: " + uri);
			Response<String> response = AppApplication.getApplication().getApiService().getLocation(url).execute();
			Log.v("API", "result: " + response.body().toString());
			if (response.isSuccessful()) {
				result = parseLocationJson(response.body().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("API", "Exception" + e.getMessage());
		}
		return result;
	}

	/**
	 * 处理location接口返回的json数据
	 * @param jsonString
	 * @return
	 */
	public static boolean parseLocationJson(String jsonString) {
		Log.v("API", "parseLocationJson() ");
		boolean result = false;

		try {
			JSONObject mainObject = new JSONObject(jsonString);
			// optInt returns 0 when status is missing, giving "0", so the method returns false
			// without touching the database.
			String status = String.valueOf(mainObject.optInt("status"));
			List<LocationInfo> locationGroup = new ArrayList<>();
			List<SceneInfo> scenes = new ArrayList<>();

			if ("200".equals(status)) {
				JSONArray jsonArray_parent = mainObject.optJSONArray("info");
				// A reply with no info array returns false and leaves the stored groups as they
				// were.
				if (jsonArray_parent == null) {//如果jsonArray_parent为空
					return false;
				}
				for(int i=0;i<jsonArray_parent.length();i++){
					LocationInfo locationInfo = new LocationInfo();
					JSONObject firstObject = jsonArray_parent.getJSONObject(i);
					locationInfo.setId(firstObject.optString("locationId"));
					locationInfo.setName(firstObject.optString("location"));
					locationInfo.setNameEN(firstObject.optString("location_EN"));
					locationInfo.setPrefix(firstObject.optString("cameralPrefixes"));
					locationInfo.setLetter(PinyinUtils.getPinyin(firstObject.optString("location")));//获取全文拼音
					locationInfo.setFirst_letter(PinyinUtils.getFirstLetters(firstObject.optString("location")));//获取地址的首字母
					locationInfo.setFirstLetterEn(PinyinUtils.getFirstLetters(firstObject.optString("location_EN")));

					locationInfo.setAppServerIp(firstObject.optString("appServerIp"));
					locationInfo.setFtpServerIp(firstObject.optString("ftpServerIp"));
					locationInfo.setFtpUser(firstObject.optString("ftpUser"));
					locationInfo.setFtpPwd(firstObject.optString("ftpPwd"));
					locationGroup.add(locationInfo);

					// Each top-level entry becomes a LocationInfo; its children feed the scene
					// list, and a top-level entry with no children adds no scene.
					JSONArray scenesArray = firstObject.optJSONArray("child");
					if (scenesArray != null && scenesArray.length() > 0) {
						for (int j=0;j<scenesArray.length();j++) {
							SceneInfo sceneInfo = new SceneInfo();

							JSONObject secondObject = scenesArray.getJSONObject(j);
							sceneInfo.setId(secondObject.optString("locationId"));
							sceneInfo.setName(secondObject.optString("location"));
							sceneInfo.setNameEN(secondObject.optString("location_EN"));
							sceneInfo.setPrefix(secondObject.optString("cameralPrefixes"));
							// Scenes record the top-level locationId as their location_id, not the
							// id of their direct parent.
							sceneInfo.setLocation_id(firstObject.optString("locationId"));

							sceneInfo.setAppServerIp(secondObject.optString("appServerIp"));
							sceneInfo.setFtpServerIp(secondObject.optString("ftpServerIp"));
							sceneInfo.setFtpUser(secondObject.optString("ftpUser"));
							sceneInfo.setFtpPwd(secondObject.optString("ftpPwd"));

							// A second-level entry with children is replaced by those children, so
							// only leaves are stored: for A with child B holding C and D, scenes C
							// and D are saved under A and B is not.
							JSONArray subScenesArray = secondObject.optJSONArray("child");
							if (subScenesArray != null && subScenesArray.length() > 0) {
								for (int k=0;k<subScenesArray.length();k++) {
									SceneInfo subScenesInfo = new SceneInfo();
									JSONObject thirdObject = subScenesArray.getJSONObject(k);
									subScenesInfo.setId(thirdObject.optString("locationId"));
									subScenesInfo.setName(thirdObject.optString("location"));
									subScenesInfo.setNameEN(thirdObject.optString("location_EN"));
									subScenesInfo.setPrefix(thirdObject.optString("cameralPrefixes"));
									subScenesInfo.setLocation_id(firstObject.optString("locationId"));

									subScenesInfo.setAppServerIp(thirdObject.optString("appServerIp"));
									subScenesInfo.setFtpServerIp(thirdObject.optString("ftpServerIp"));
									subScenesInfo.setFtpUser(thirdObject.optString("ftpUser"));
									subScenesInfo.setFtpPwd(thirdObject.optString("ftpPwd"));

									scenes.add(subScenesInfo);

								}
							} else {
								scenes.add(sceneInfo);
							}

						}
					}

				}

				// The delete runs only after the whole array has parsed, so a malformed entry
				// throws before the table is touched and the old rows stay.
				DBManager.deleteLocationByGroup();
				DBManager.addLocationByGroup(locationGroup);

				DBManager.addScenes(scenes);

				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("API", "Exception: " + e.getMessage());
		}

		return result;
	}

	/**
	 * 获取location
	 */
	public static void Location() {
		Log.v("API", "Location()");
		try {
			// The old endpoint returns a bare JSON array of objects with name and id.
			String url = AppConfig.apiBase + "api/locations.php";
			Log.i("API", "url: " + url);
			Response<String> response = AppApplication.getApplication().getApiService().getLocationByPost(url).execute();
			Log.i("API", "result: " + response.body().toString());
			if (response.isSuccessful()) {

				JSONArray jsonArray_parent = new JSONArray(response.body().toString());
				// The table is cleared before the loop, so an exception partway through leaves
				// only the rows added so far.
				DBManager.deleteLocation();
				for(int i=0;i<jsonArray_parent.length();i++){
					JSONObject firstObject = jsonArray_parent.getJSONObject(i);
					FtpConfig config = new FtpConfig();
					config.name = firstObject.getString("name");
					config.id = firstObject.getString("id");
					// Every row gets the current AppConfig.filePrefix, which login sets from
					// camera_prefix before calling this.
					config.prefix = AppConfig.filePrefix;
					DBManager.addLocation(config);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 条形码绑定图片
	 */
	public static boolean tagItem(String tagStr) {
		Log.i("API", "tagItem() tagParams: " + tagStr);
		boolean result = false;
		try {
			// A null or empty string returns false without any request.
			if (TextUtils.isEmpty(tagStr)) {
				return false;
			}
			String url = CommonUtil.RemoveEnter(AppConfig.tagUrl);
			Log.v("API", "url: " + url);
			Response<String> response = AppApplication.getApplication().getApiService().tag(url, CommonUtil.RemoveEnter(tagStr)).execute();
			Log.v("API", "result: " + response.body().toString());
			// For the old API, success means only a 2xx HTTP status; the body is not read.
			if (response.isSuccessful()) {
				Log.i("API", "tag 成功");
				result = true;
			}
		} catch (Exception e) {
			Log.e("API", "Exception" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * tag新api
	 * @param tagStr
	 * @return
	 */
	public static boolean tagItemByNewAPI(String tagStr) {
		Log.i("API", "tagItemByNewAPI() tagParams: " + tagStr);
		boolean result = false;
		try {
			if (TextUtils.isEmpty(tagStr)) {
				return false;
			}
			String url = CommonUtil.RemoveEnter(AppConfig.tagUrl);
			Log.v("API", "url: " + url);
			Response<String> response = AppApplication.getApplication().getApiService().tag(url, CommonUtil.RemoveEnter(tagStr), AppState.userId).execute();
			Log.v("API", "result: " + response.body().toString());
			if (!response.isSuccessful()) {
				return false;
			}
			JSONObject mainObject = new JSONObject(response.body().toString());
			boolean isSuccess = false;
			// Success needs status "200" in the body; optString yields "" when it is missing.
			if (!TextUtils.isEmpty(mainObject.optString("status")) && mainObject.optString("status").equals("200")) {
				Log.i("API", "tag成功:");
				isSuccess = true;
			}
			// info is handled whatever the status; if it is present but not an array, getJSONArray
			// throws and the method returns false even when status was "200".
			if (!TextUtils.isEmpty(mainObject.optString("info"))) {
				JSONArray badJsonArray =  mainObject.getJSONArray("info");
				if (badJsonArray != null && badJsonArray.length() > 0) {
					for (int i = 0; i < badJsonArray.length(); i++) {
						//将图片是坏的都更改
						DBManager.updatePictureByName(badJsonArray.getString(i), "N", "Bad Picture");
					}
				}
			}
			//坏图片处理完成后才返回tag结果
			result = isSuccess;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("API", "Exception: " + e.getMessage());
		}

		return result;
	}


	/**
	 * tag绑定图片
	 * @param tagParams
	 * @param pictureRecord
	 */
	public static boolean tagItemByNewAPI(String tagParams, PictureRecord pictureRecord) {
		Log.v("API", "tagItemByNewAPI() tagParams" + tagParams);
		boolean result = false;
		try {
			if (TextUtils.isEmpty(tagParams)) {
				return false;
			}
			String token;
			String apiBase;
			// With no record, the current user id and autoApiBase are used; otherwise the record's
			// own userId and tagApi decide where the whole batch is sent.
			if (pictureRecord == null) {
				token = AppState.userId;
				apiBase = AppConfig.autoApiBase;
			} else {
				token = pictureRecord.userId;
				apiBase = pictureRecord.tagApi;
			}

			String url = apiBase + "api/tag";
			Log.v("API", "url: " + url);
			Response<String> response = AppApplication.getApplication().getApiService().tag(url, CommonUtil.RemoveEnter(tagParams), token).execute();
			Log.v("API", "result: " + response.body().toString());
			if (!response.isSuccessful()) {
				return result;
			}
			JSONObject mainObject = new JSONObject(response.body().toString());
			if (!TextUtils.isEmpty(mainObject.optString("status")) && mainObject.optString("status").equals("200")) {
				// Set before info is processed, so an exception in the bad-picture loop still
				// returns true when status was "200", unlike the one-argument overload.
				result = true;
			}
			if (!TextUtils.isEmpty(mainObject.optString("info"))) {
				JSONArray badJsonArray =  mainObject.getJSONArray("info");
				if (badJsonArray != null && badJsonArray.length() > 0) {
					for (int i = 0; i < badJsonArray.length(); i++) {
						//将图片是坏的都更改
						DBManager.updatePictureByName(badJsonArray.getString(i), "N", "Bad Picture");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("API", "Exception: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 获取服务器返回的坏图片，并标记其状态
	 */
	public static void uploadBadPicture() {
		Log.v("API", "uploadBadPicture()");

		try {
			String url = AppConfig.autoApiBase + "api/getBadPicture";
			Log.v("API", "url: " + url);
			// The request carries CommonUtil.getPID(), and names come back only under status
			// "200".
			Response<String> response = AppApplication.getApplication().getApiService().getBadPicture(url, CommonUtil.getPID()).execute();
			Log.v("API", "result: " + response.body().toString());
			if (!response.isSuccessful()) {
				return;
			}
			JSONObject mainObject = new JSONObject(response.body().toString());
			if (!TextUtils.isEmpty(mainObject.optString("status")) && mainObject.optString("status").equals("200") ) {
				if (!TextUtils.isEmpty(mainObject.optString("info"))) {
					JSONArray badJsonArray =  mainObject.getJSONArray("info");
					if (badJsonArray != null && badJsonArray.length() > 0) {
						for (int i = 0; i < badJsonArray.length(); i++) {
							//将图片是坏的都更改
							Log.v("API", "uploadBadPicture name: " + badJsonArray.getString(i));
							DBManager.updatePictureByName(badJsonArray.getString(i), "N", "Bad Picture");
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 条形码绑定Tag失败
	 * 重新获取tag string
	 * 重新tag
	 * 成功则修改状态
	 */
	public static void tagFail() {
		Log.i("API", "tagFail()Tag失败的");
		// Every picture with barcode status F goes into one string, with no 50-record chunking.
		String tagString = tagStringByStatus("F");

		boolean isTag = false;
		// An empty string means no pictures were found, so nothing is sent and nothing is updated.
		if (!tagString.equals("")) {
			if(AppConfig.useNewApi){
				isTag = tagItemByNewAPI(tagString);
			} else {
				isTag = tagItem(tagString);
			}
		}
		if (isTag) {//成功
			Log.i("API", "tag success重新Tag成功");
			// On success, barcode status F is changed to Y through DBManager.
			DBManager.updatePictureBarcodeStatus("F", "Y");
		} else {
			Log.i("API", "tag failed重新Tag失败");
		}
	}

	/**
	 * 重新Tag失败的数据，50条一个包处理
	 * @param pictures
	 */
	public static void tagFailByGroup(List<PictureRecord> pictures) {
		Log.v("API", "tagFailByGroup()");
		// Builds strings of 50 records each, but only the first one is sent: for 120 pictures, 3
		// strings are built and only records 0 to 49 are tagged and updated.
		List<String> tagString = tagStringGroupByList(pictures);

		boolean isTag = false;
		if (tagString != null && tagString.size() > 0) {
			if (tagString.size() >0) {
				if(AppConfig.useNewApi){
					// Both the endpoint and the token come from the first record, even though the
					// string may hold up to 50 records.
					isTag = tagItemByNewAPI(tagString.get(0), pictures.get(0));
				} else {
					isTag = tagItem(tagString.get(0));
				}
				if (isTag) {
					Log.i("API", "tag success重新Tag成功");
					Log.i("API", "tagStringList()" + " + 请求成功 :"  + 0);
					// Updates the first min(50, size) records by name and barcode, which are
					// exactly the records in string 0.
					for (int j = 0; j< 50;j++) {
						if (pictures.size() > j) {
							DBManager.updatePictureBarcodeStatusByBarcode(pictures.get(j).name, pictures.get(j).barcode, "Y");
						}
					}

				} else {
					Log.i("API", "tag failed重新Tag失败");
				}
			}

		}
	}

	/**
	 * 重新拼接失败的包
	 * @param pictures
	 * @return
	 */
	public static List<String> tagStringGroupByList(List<PictureRecord> pictures) {
		List<String> tagStrings = new ArrayList<>();
		Log.i("API", "tagStringList()分组封装数据");
		if (pictures == null || pictures.size() == 0) {
			return tagStrings;
		}
		Log.i("API", "tagStringList()pictures总数" + pictures.size());
		ServerApi.pictures = pictures;
		PictureRecord record;
		StringBuffer stringBuffer;
		// One timestamp is shared by every record in every chunk.
		String dateTime = CommonUtil.getDateTime();
		// count becomes the ceiling of size / 50: for 120 pictures, 120 / 50 = 2 with remainder
		// 20, so count is 3.
		int count = ServerApi.pictures.size() / 50;
		int remainder = ServerApi.pictures.size() % 50;
		Log.i("API", "tagStringList()整数为: " + count + "余数为: " + remainder);
		if (remainder > 0) {//有余数
			count = count + 1;
		}

		for (int i = 0; i < count; i++) {//循环次数
			stringBuffer = new StringBuffer();
			// j runs from i*50 up to the smaller of (i+1)*50 and size, minus one; for 120 pictures
			// the last chunk covers indices 100 to 119.
			for (int j = i * 50; j < (i+1) * 50 && j <= ServerApi.pictures.size() - 1 ; j++) {
				record = new PictureRecord();
				record = ServerApi.pictures.get(j);
				stringBuffer.append(record.barcode);
				stringBuffer.append(",");
				stringBuffer.append(record.name);
				stringBuffer.append(",");
				stringBuffer.append(dateTime);//原数据即可
				stringBuffer.append(",");
				// Scene name comes from the current AppState for every record, while scene id
				// comes from each record itself.
				stringBuffer.append(AppState.sceneName);
				stringBuffer.append(",");//拼接请求sceneId
				stringBuffer.append(record.sceneId);
				//新接口附加token字段
				if (AppConfig.useNewApi) {
					stringBuffer.append(",");
					stringBuffer.append(record.userId);
				}

				// A separator goes between records of one chunk only, never after a chunk's last
				// slot or the list's last record; with 51 pictures, chunk 0 has 49 separators and
				// chunk 1 has none.
				if (j < ServerApi.pictures.size() - 1 && j != (i+1) * 50 - 1) {
					stringBuffer.append("%0A");
				}
			}
			tagStrings.add(i, stringBuffer.toString());
		}

		return tagStrings;
	}

	/**
	 * 通过状态，拼接上传字符串
	 * @param status
	 * @return
	 */
	public static String tagStringByStatus(String status) {
		Log.i("API", "tagString()条形码绑定的图片");
		// Returns "" when no picture has this status, and callers treat "" as nothing to send.
		List<PictureRecord> pictures = DBManager.queryPictureBarcodeByStatus(status);
		if (pictures == null || pictures.size() == 0) {
			return "";
		}
		Log.i("API", "tagString()条形码绑定的图片数量: " + pictures.size());
		PictureRecord record;
		StringBuffer stringBuffer = new StringBuffer();
		String dateTime = CommonUtil.getDateTime();
		for (int i = 0; i < pictures.size() ; i++) {
			record = new PictureRecord();
			record = pictures.get(i);
			stringBuffer.append(record.barcode);
			stringBuffer.append(",");
			stringBuffer.append(record.name);
			stringBuffer.append(",");
			stringBuffer.append(dateTime);//原数据即可
			stringBuffer.append(",");
			stringBuffer.append(AppState.sceneName);
			//拼接请求sceneId
			stringBuffer.append(",");
			stringBuffer.append(record.sceneId);
			//新接口附加token字段
			if (AppConfig.useNewApi) {
				stringBuffer.append(",");
				stringBuffer.append(record.userId);
			}

			// The "%0A" (URL-encoded line feed) separator is skipped after the last record, so n
			// records get n-1 separators.
			if (i < pictures.size() - 1) {
				stringBuffer.append("%0A");
			}
		}
		Log.i("API", "tagString()条形码绑定的图片字符串为 : " + stringBuffer.toString());
		return stringBuffer.toString();
	}

	public static PPCodeInfo getPPlusUser(String photoCode, String token) {
		Log.i("API", "getPPlusUser()");
		//组装请求参数
		String url = AppConfig.plusInfoUrl + "?photoCode=" + photoCode + "&token=" + token;
		Log.i("API", "getPPlusUser url: " + url);
		PPCodeInfo ppCodeInfo = null;
		try {
			Response<String> response = AppApplication.getApplication().getApiService().getPPCodeInfo(url).execute();
			if (response.isSuccessful()) {
				JSONObject mainObject = new JSONObject(response.body());
				Log.i("API", "getPPlusUser json: " + mainObject.toString());
				// getString throws if status is missing, which returns null through the catch; a
				// status other than "200" also leaves the result null, and "200" parses info into
				// PPCodeInfo with JsonUtils.
				if (mainObject.getString("status").equals("200")) {
					ppCodeInfo = JsonUtils.parseObject(mainObject.getString("info"), PPCodeInfo.class);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.i("API", "getPPlusUser Exception: " + e.toString());
			return null;
		}
		return ppCodeInfo;
	}

}
