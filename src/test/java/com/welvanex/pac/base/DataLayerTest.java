/*
 * Checks DBManager on the app's tables, FileUtils and DateUtils under Robolectric, starting each
 * test from empty tables. setUp fills the AppConfig FTP and tag-API fields and the AppState user
 * and password, which the add methods copy into each new row, so read-back rows are checked for
 * them. Tests cover upload-status filters and their order, one barcode per encounter, location
 * search by pinyin and English letters, old-folder cleanup, JSON file reading, writing and
 * copying, and the date helpers.
 */
package com.welvanex.pac.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvanex.pac.TestSupport;
import com.welvanex.pac.api.ServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DBManager on the six tables, FileUtils and DateUtils, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Before
	public void setUp() {
		TestSupport.clearTables();
		// Copied into every picture and binding added later, as the read-back asserts show.
		AppConfig.ftpUrl = "127.0.0.1:21";
		AppConfig.ftpUser = "pac";
		AppConfig.ftpPassword = "pac123";
		AppConfig.autoApiBase = "http://127.0.0.1:8080/";
		AppState.userId = "demo";
		AppState.passwordMd5 = "md5";
	}

	private static PictureRecord picture(String name, String uploadStatus) {
		return TestSupport.picture(name, uploadStatus);
	}

	private static List<String> names(List<PictureRecord> records) {
		List<String> names = new ArrayList<>();
		for (PictureRecord r : records) {
			names.add(r.name);
		}
		return names;
	}

	private static Barcode barcode(String code) {
		Barcode b = new Barcode();
		b.barcode = code;
		b.tagFlag = "N";
		b.isPPlus = "0";
		// picNum comes from the current encounter, which is what decides whether a second add of
		// the same barcode counts as new.
		b.picNum = CommonUtil.getEncounter(AppState.getContext());
		return b;
	}

	@Test
	public void picturesAndBindingsRoundTripThroughTheTables() {
		DBManager.addPictures(Arrays.asList(picture("b.JPG", "N"), picture("a.JPG", "N")));
		// Returns a.JPG although b.JPG was added first, so the pending picture is not picked in
		// insertion order.
		PictureRecord stored = DBManager.queryTop1ByUnUpload();
		assertEquals("a.JPG", stored.name);
		assertEquals(CommonUtil.getUploadDir(), stored.path);
		assertEquals("127.0.0.1:21", stored.ftpIp);
		assertEquals("pac", stored.ftpUser);
		assertEquals("pac123", stored.ftpPassword);
		// The upload time begins with today's folder name, so both share one date format.
		assertTrue(stored.uploadTime.startsWith(FileUtils.todayDir()));

		DBManager.updatePictureByName("a.JPG", "Y", null);
		assertEquals(Arrays.asList("b.JPG"), names(DBManager.queryByUnUpload()));
		assertEquals(1, DBManager.queryCountByUploadStatus("Y"));
		// A partial name matches through queryByLikeName.
		assertEquals(1, DBManager.queryByLikeName("a.JP").size());

		PictureRecord binding = picture("a.JPG", null);
		binding.barcode = "BC1";
		binding.tagUploadStatus = "F";
		binding.sceneId = "S111";
		DBManager.addPictureBarcode(binding);
		// The binding read back carries the user ID, password MD5 and tag API set in setUp, filled
		// in at insert time.
		PictureRecord read = DBManager.queryPictureBarcodeByStatus("F").get(0);
		assertEquals("S111", read.sceneId);
		assertEquals("demo", read.userId);
		assertEquals("md5", read.password);
		assertEquals("http://127.0.0.1:8080/", read.tagApi);
		DBManager.updatePictureBarcodeStatusByBarcode("a.JPG", "BC1", "Y");
		assertEquals(1, DBManager.queryPictureBarcodeByStatusCount("Y"));
		// With one day, even today's binding is deleted.
		DBManager.deletePictureBarcodeByDaysLater(1);
		assertEquals(0, DBManager.queryAllPictureBarcode().size());
	}

	@Test
	public void pendingAndUploadedFilters() {
		DBManager.addPictures(Arrays.asList(picture("1.JPG", "N"), picture("2.JPG", "Y"), picture("3.JPG", "NO_S"),
				picture("4.JPG", null), picture("5.JPG", "F")));
		// Pending means "N" and "F" only; "NO_S" and null appear in none of these lists. The NEW
		// and ALL queries return the order shown, with ALL also including "Y".
		assertEquals(Arrays.asList("1.JPG", "5.JPG"), names(DBManager.queryByUnUpload()));
		assertEquals(Arrays.asList("5.JPG", "1.JPG"), names(DBManager.queryPictureByUploadStatusNEW()));
		assertEquals(Arrays.asList("5.JPG", "2.JPG", "1.JPG"), names(DBManager.queryPictureByUploadStatusALL()));
		// Only two rows are pending, so the top-five query returns two.
		assertEquals(2, DBManager.queryTop5ByUnUpload().size());
		DBManager.updatePictureUploadStatusByStatus("N", "Y");
		DBManager.updatePictureUploadStatusByStatus("F", "Y");
		// After both status moves nothing is pending, and three rows are "Y": 1, 2 and 5.
		assertNull(DBManager.queryTop1ByUnUpload());
		assertEquals(3, DBManager.queryCountByUploadStatus("Y"));
	}

	@Test
	public void aBarcodeIsStoredOncePerEncounter() throws Exception {
		DBManager.addBarcode(barcode("BC7"));
		// Same barcode in the same encounter: the second add is ignored.
		DBManager.addBarcode(barcode("BC7"));
		assertEquals(1, DBManager.queryBarcode().size());

		// the next camera picture lands in today's folder: a new encounter begins
		new File(CommonUtil.getUploadDir()).mkdirs();
		assertTrue(new File(CommonUtil.getUploadDir(), "x.JPG").createNewFile());
		DBManager.addBarcode(barcode("BC7"));
		assertEquals(2, DBManager.queryBarcode().size());
		// Two rows are stored, but the lookup by BC7 finds one of them.
		assertEquals(1, DBManager.queryBarcodeByBarcode("BC7").size());

		// Marks "N" rows of the current encounter as "Y"; afterwards one row is counted and one is
		// tagged "Y".
		DBManager.updateBarcodeTagStatus("N", "Y", CommonUtil.getEncounter(AppState.getContext()));
		assertEquals(1, DBManager.queryBarcodeCount());
		assertEquals(1, DBManager.queryBarcodeByTagStatus("Y").size());
	}

	@Test
	public void letterAndPinyinSearch() {
		// The built-in JSON holds three locations, and parsing it fills the location and scene
		// tables.
		assertTrue(ServerApi.parseLocationJson(LocationData.locationsJson));
		assertEquals(3, DBManager.queryAllLocationByGroup().size());
		assertEquals("上海海洋公园", DBManager.queryLocationByLetterByGroup("haiyang").get(0).getName());
		assertEquals("北京动物园", DBManager.queryLocationByFirstLetter("B").get(0).getName());
		// First-letter search matches only the start of the initials: the ocean park contains
		// "haiyang" in its pinyin, but its initials do not begin with H.
		assertEquals(0, DBManager.queryLocationByFirstLetter("H").size());
		assertEquals("广州塔", DBManager.queryLocationByLetterByGroupEN("tower").get(0).getName());
		assertEquals("Canton Tower", DBManager.queryLocationByFirstLetterEN("c").get(0).getNameEN());
		// An empty search string returns no locations.
		assertEquals(0, DBManager.queryLocationByLetterByGroup("").size());
		LocationInfo zoo = DBManager.queryLocationByGroupId("1001");
		assertEquals("BJDWY", zoo.getFirst_letter());
		assertEquals("BZ", zoo.getFirstLetterEn());
		assertEquals(2, DBManager.queryScenesByLocation("1001").size());
	}

	@Test
	public void oldDayFoldersGoAndDatesFollowTheirComments() throws Exception {
		File today = new File(CommonUtil.getUploadDir());
		// Both its name and its modification time are old, so it goes while today's folder stays.
		File old = new File(CommonUtil.getUploadRoot(), "2001-01-01");
		assertTrue(today.mkdirs() && old.mkdirs());
		assertTrue(old.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
		FileUtils.deleteFileByDaysLater(3);
		assertTrue(today.exists());
		assertFalse(old.exists());

		String json = new File(CommonUtil.getSdcardRoot(), "location.json").getPath();
		// Before any write, reading this path yields the built-in locations JSON.
		assertEquals(LocationData.locationsJson, FileUtils.readJsonByPath(json));
		assertTrue(FileUtils.writeLocationJson(json, "{\"status\":200}"));
		assertEquals("{\"status\":200}", FileUtils.readJsonByPath(json));
		File copy = new File(CommonUtil.getSdcardRoot(), "copy.json");
		FileUtils.channelCopy(new File(json), copy);
		assertEquals("{\"status\":200}", FileUtils.readJsonByPath(copy.getPath()));
		File none = new File(CommonUtil.getSdcardRoot(), "none.json");
		// Copying a missing source creates no target and throws nothing.
		FileUtils.channelCopy(new File(CommonUtil.getSdcardRoot(), "missing.json"), none);
		assertFalse(none.exists());
		assertEquals(FileUtils.yesterdayDir(), FileUtils.getBeforeDayDir(1));

		// Only the date part of the input is parsed; the weekday comes back as a Chinese name.
		assertEquals("周一", DateUtils.getWeek("2024-01-01 08:00", "yyyy-MM-dd"));
		// Adding one day across a leap-year February, moving a month forward and back, all land on
		// the 29th.
		assertEquals("2024-02-29", DateUtils.getWeekDate("2024-02-28"));
		assertEquals("2024-02-29", DateUtils.getNextDate("2024-01-31"));
		assertEquals("2024-02-29", DateUtils.getLastDate("2024-03-31"));
		List<String> week = DateUtils.getToWeekData("2024-01-03");
		// The week list starts on Monday and pairs each date with its weekday, separated by two
		// spaces.
		assertEquals("2024-01-01  周一", week.get(0));
		assertEquals("2024-01-07  周日", week.get(6));
		assertEquals("01-03", DateUtils.getDate("2024-01-03 10:00:00"));
		assertEquals("1", DateUtils.getWeekOfYear("2024-01-03"));
		long day = 24L * 3600 * 1000, zero = DateUtils.getTodayZero(), now = System.currentTimeMillis();
		assertTrue(zero <= now && now - zero < day); // today's midnight in Beijing (UTC+8)
		// Adding eight hours to the value must give a whole number of UTC days.
		assertEquals(0, (zero + 8 * 3600 * 1000) % day);
	}
}
