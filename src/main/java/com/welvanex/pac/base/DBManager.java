/*
 * Keeps one shared SQLite database behind static methods that store and read picture upload rows,
 * scanned barcodes, picture-to-barcode rows, grouped locations with their scenes, and plain
 * locations. The static initializer opens the writable handle when the class is first used, so no
 * caller needs an instance and every method works on that same handle. Inserts run inside a
 * transaction that is marked successful only after every statement has returned, while updates and
 * deletes are single calls outside any transaction. Reads turn each cursor row into a fresh record
 * object by looking up columns by name, and they close the cursor before returning. Status columns
 * hold strings such as "Y" and "NO_S", which several queries compare against.
 */
package com.welvanex.pac.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields and methods are static, so every caller shares the same helper and database handle no
 * matter how many instances are created.
 */
public class DBManager {
	/**
	 * Set first by the static initializer and set again by each constructor call.
	 */
	private static WelvaNexDbHelper dbHelper;
	/**
	 * The one writable handle used by every method below; it is assigned only in the static
	 * initializer.
	 */
	private static SQLiteDatabase database;
	/**
	 * Log tag passed to LogUtil by the methods that log.
	 */
	private static String TAG = "DBManager";

	/**
	 * Builds a new helper from the given context and stores it in the shared static field; the
	 * database handle already opened in the static initializer is not reopened here.
	 */
	public DBManager(Context context) {
		dbHelper = new WelvaNexDbHelper(context);
	}

	static {
		// Runs once when the class is loaded, before any static method can run, so
		// AppState.getContext() must already return a context at that moment.
		dbHelper = new WelvaNexDbHelper(AppState.getContext());
		// Opens the handle once; from then on every read and write in this class goes through it.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * add pictures
	 *
	 */

	public static void addPicture(PictureRecord pictureRecord) {
		// If the insert throws SQLException, the stack trace is printed and the transaction ends
		// without being marked successful, so no row is written and the caller gets no error back.
		database.beginTransaction();
		// uploadTime is always the time of the insert and never a value taken from the record.
		String uploadDate = CommonUtil.getCurrentDateTime();
		try {
			// Each FTP field falls back to its AppConfig value when the record's value is null or
			// empty, because TextUtils.isEmpty covers both cases; for example, a record with ftpIp
			// "" is stored with AppConfig.ftpUrl. The ten names in the column list must stay in
			// the same order as the ten values in the array.
			database.execSQL("INSERT INTO picture(name, uploadStatus,tagStatus,path,name_key,uploadTime,magicShoot,ftpIp,ftpUser,ftpPassword) VALUES (?, ?, ?, ?, ?,?, ?, ?, ?, ?)",
					new Object[]{pictureRecord.name, pictureRecord.uploadStatus, pictureRecord.tagStatus, pictureRecord.path, pictureRecord.nameKey, uploadDate,pictureRecord.magicShoot,
							TextUtils.isEmpty(pictureRecord.ftpIp) ? AppConfig.ftpUrl : pictureRecord.ftpIp,
							TextUtils.isEmpty(pictureRecord.ftpUser) ? AppConfig.ftpUser : pictureRecord.ftpUser,
							TextUtils.isEmpty(pictureRecord.ftpPassword) ? AppConfig.ftpPassword : pictureRecord.ftpPassword,});
			// Reached only after execSQL returns normally; endTransaction in finally then commits
			// the row.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 添加多个图片
	 *
	 */

	public static void addPictures(List<PictureRecord> pictureRecordList) {
		// The list size is read here for the log line, so a null list throws before any
		// transaction begins.
		LogUtil.info(TAG,"addPictures_size=====" + pictureRecordList.size());
		// The whole list goes into one transaction: if any insert throws SQLException, none of the
		// rows in the batch are kept.
		database.beginTransaction();
		// The timestamp is taken once, before the loop, so every row in a batch gets the same
		// uploadTime.
		String uploadDate = CommonUtil.getCurrentDateTime();
		try {
			for (PictureRecord pictureRecord : pictureRecordList) {
				// Uses the same empty-to-AppConfig fallback for the FTP fields as addPicture,
				// applied to each record separately.
				database.execSQL("INSERT INTO picture(name, uploadStatus,tagStatus,path,name_key,uploadTime,magicShoot,ftpIp,ftpUser,ftpPassword) VALUES (?, ?, ?, ?, ?,?, ?, ?, ?, ?)",
						new Object[]{pictureRecord.name, pictureRecord.uploadStatus, pictureRecord.tagStatus, pictureRecord.path, pictureRecord.nameKey, uploadDate,pictureRecord.magicShoot,
						TextUtils.isEmpty(pictureRecord.ftpIp) ? AppConfig.ftpUrl : pictureRecord.ftpIp,
								TextUtils.isEmpty(pictureRecord.ftpUser) ? AppConfig.ftpUser : pictureRecord.ftpUser,
								TextUtils.isEmpty(pictureRecord.ftpPassword) ? AppConfig.ftpPassword : pictureRecord.ftpPassword,});
			}
			// Marked successful only after the loop finishes, so a partly inserted batch is rolled
			// back by endTransaction.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Update picture by picture's name
	 *
	 */

	public static void updatePictureByName(String name, String uploadStatus, String fail_Reason) {
		// Writes both fail_Reason and uploadStatus to every row whose name equals the argument;
		// passing a null fail_Reason stores SQL NULL in that column.
		ContentValues cv = new ContentValues();
		cv.put("fail_Reason", fail_Reason);
		cv.put("uploadStatus", uploadStatus);
		// The number of rows changed is discarded, so a name that matches no row does nothing and
		// reports nothing.
		database.update("picture", cv, "name = ?", new String[]{name});
	}

	/**
	 * 修改图片的action状态
	 *
	 */
	public static void updatePictureUploadStatusByStatus(String old_status, String new_status) {
		// Only the uploadStatus column is written; tagStatus and fail_Reason keep their values.
		ContentValues cv = new ContentValues();
		cv.put("uploadStatus", new_status);
		// Every row in old_status moves to new_status in one statement.
		database.update("picture", cv, "uploadStatus = ?", new String[]{old_status});
	}

	/**
	 * 修改图片tag状态
	 *
	 */
	public static void updatePictureTagStatus(String old_status, String new_status) {
		// Works like the upload-status bulk move but on tagStatus: every row whose tagStatus
		// equals old_status gets new_status, and uploadStatus is left alone.
		ContentValues cv = new ContentValues();
		cv.put("tagStatus", new_status);
		database.update("picture", cv, "tagStatus = ?", new String[]{old_status});
	}

	/**
	 * 根据图片的名字查找图片
	 *
	 */

	public static PictureRecord queryPictureByPictureName(String name) {
		// Stays null when no row has this name, so callers must check for null.
		PictureRecord pictureRecord = null;
		// DISTINCT * removes only rows that are identical in every column; because every matched
		// row has the same name, the ORDER BY does not decide which of them comes first.
		Cursor c = database.rawQuery("SELECT distinct * FROM picture WHERE name = ? " + " order by name desc", new String[]{name});
		// Only the first row is read, and uploadTime is not copied into the record.
		if (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.tagStatus = c.getString(c.getColumnIndex("tagStatus"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));

		}
		// The cursor is closed whether or not a row was found.
		c.close();
		return pictureRecord;
	}

	/**
	 * 根据图片的uploadStatus查找所有非NO_S的图片
	 *
	 */

	public static List<PictureRecord> queryPictureByUploadStatusALL() {
		// Returns an empty list, never null, when nothing matches.
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// SQL <> is not true for NULL, so rows whose uploadStatus is NULL are also left out, along
		// with NO_S rows; the results are sorted by name as strings in descending order.
		Cursor c = database.rawQuery("SELECT distinct * FROM picture WHERE uploadStatus <> ? " + " order by name desc", new String[]{"NO_S"});
		// Each row becomes a new record; uploadTime is not copied.
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.tagStatus = c.getString(c.getColumnIndex("tagStatus"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));
			pictureRecordList.add(pictureRecord);

		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 根据图片的uploadStatus查找所有非NO_S也非Y的图片
	 *
	 */

	public static List<PictureRecord> queryPictureByUploadStatusNEW() {
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// Excludes both NO_S and Y, and also NULL statuses. This is the same filter as
		// queryByUnUpload, but sorted by name descending and with DISTINCT.
		Cursor c = database.rawQuery("SELECT distinct * FROM picture WHERE uploadStatus <> ? and uploadStatus <> ? " + " order by name desc", new String[]{"NO_S", "Y"});
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			// Copies tagStatus and nameKey but not uploadTime, which is the reverse of what
			// queryByUnUpload fills.
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.tagStatus = c.getString(c.getColumnIndex("tagStatus"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));
			pictureRecordList.add(pictureRecord);

		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 根据图片的状态获取图片
	 *
	 */
	public static List<PictureRecord> queryPictureByTagStatus(String status) {
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// Exact match on tagStatus with no ORDER BY, so the order of the rows is whatever SQLite
		// returns.
		Cursor c = database.rawQuery("SELECT distinct * FROM picture WHERE tagStatus = ?", new String[]{status});
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			// The tagStatus and uploadTime fields of the record are not filled here, even though
			// tagStatus is the column being filtered on.
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));

			pictureRecordList.add(pictureRecord);

		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 查询所有图片
	 *
	 */

	public static List<PictureRecord> queryAllPicture() {
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// No WHERE and no ORDER BY, so every picture row is returned, including NO_S rows, in
		// whatever order SQLite yields.
		Cursor c = database.rawQuery("SELECT distinct * FROM picture", null);
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			// tagStatus and uploadTime are not copied into these records.
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));

			pictureRecordList.add(pictureRecord);

		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 查询一个状态下的图片数量
	 *
	 */
	public static int queryCountByUploadStatus(String uploadStatus) {
		int count = 0;
		// count(*) without GROUP BY always returns exactly one row, so the loop body runs once and
		// an unmatched status gives 0.
		Cursor c = database.rawQuery("SELECT count(*) as count FROM picture WHERE uploadStatus = ?", new String[]{uploadStatus});
		while (c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("count"));
		}
		c.close();
		return count;
	}

	/**
	 * 查询uploadStatus 不是Y也不是NO_S的图片
	 *
	 */

	public static List<PictureRecord> queryByUnUpload() {
		PictureRecord pictureRecord = null;
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		// Picks rows whose status is neither Y nor NO_S (NULL is excluded too), sorted by name
		// ascending, without DISTINCT.
		Cursor c = database.rawQuery("SELECT * FROM picture WHERE uploadStatus <> ? and uploadStatus <> ? order by name", new String[]{"Y", "NO_S"});
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			// Fills uploadTime but leaves tagStatus and nameKey unset.
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.uploadTime = c.getString(c.getColumnIndex("uploadTime"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));
			pictureRecordList.add(pictureRecord);
		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 查询５条未上传图片
	 *
	 */

	public static List<PictureRecord> queryTop5ByUnUpload() {
		PictureRecord pictureRecord = null;
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		// LIMIT is applied after the ascending sort, so the result holds the five smallest names.
		// For example, with pending names a through g it returns a, b, c, d and e; with fewer than
		// five pending rows it returns all of them.
		Cursor c = database.rawQuery("SELECT * FROM picture WHERE uploadStatus <> ? and uploadStatus <> ? order by name asc limit 5", new String[]{"Y", "NO_S"});
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.uploadTime = c.getString(c.getColumnIndex("uploadTime"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));

			pictureRecordList.add(pictureRecord);
		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 查询第一条未上传的图片
	 *
	 */
	public static PictureRecord queryTop1ByUnUpload() {
		PictureRecord pictureRecord = null;
		// Same filter and order as queryTop5ByUnUpload but LIMIT 1, so the result is the pending
		// row with the smallest name.
		Cursor c = database.rawQuery("SELECT * FROM picture WHERE uploadStatus <> ? and uploadStatus <> ? order by name asc limit 1", new String[]{"Y", "NO_S"});
		// moveToFirst is false on an empty result, in which case null is returned.
		if (c.moveToFirst()) {
			pictureRecord = new PictureRecord();
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.uploadTime = c.getString(c.getColumnIndex("uploadTime"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));
		}
		c.close();
		return pictureRecord;
	}

	/**
	 * 根据图片的name_key查找图片
	 *
	 */

	public static List<PictureRecord> queryByNameKey(String name_key) {
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// Exact match on name_key; more than one picture can share a key, so a list is returned.
		Cursor c = database.rawQuery("SELECT distinct  * FROM picture WHERE name_key = ?", new String[]{name_key});
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			// This query and queryByLikeName fill every field the picture queries use, including
			// uploadTime and tagStatus.
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.uploadTime = c.getString(c.getColumnIndex("uploadTime"));
			pictureRecord.tagStatus = c.getString(c.getColumnIndex("tagStatus"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));

			pictureRecordList.add(pictureRecord);
		}

		c.close();
		return pictureRecordList;
	}

	/**
	 * like查找名字
	 *
	 */

	public static List<PictureRecord> queryByLikeName(String like_name) {
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// The argument is wrapped in % on both sides, so "ab" matches a name_key of "xaby". Any %
		// or _ inside like_name acts as a wildcard, and a null like_name becomes the text "%null%"
		// through string concatenation.
		String[] value = {"%" + like_name + "%"};
		// The match is against name_key, not name; SQLite's LIKE ignores case for ASCII letters by
		// default.
		Cursor c = database.rawQuery("SELECT distinct * FROM picture WHERE name_key like ?", value);
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.uploadStatus = c.getString(c.getColumnIndex("uploadStatus"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.uploadTime = c.getString(c.getColumnIndex("uploadTime"));
			pictureRecord.tagStatus = c.getString(c.getColumnIndex("tagStatus"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));

			pictureRecordList.add(pictureRecord);
		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 获取tag通过状态 的数量
	 *
	 */
	public static int queryCountByTagStatus(String tagStatus) {
		int count = 0;
		// count(*) yields one row, so this returns the count for the tagStatus value, possibly 0.
		Cursor c = database.rawQuery("SELECT count(*) as count FROM picture WHERE tagStatus = ?", new String[]{tagStatus});
		while (c.moveToNext()) {
			// Copies the single value that count(*) returns.
			count = c.getInt(c.getColumnIndex("count"));
		}
		c.close();
		return count;
	}

	/**
	 * 添加barCode
	 *
	 */

	public static void addBarcode(Barcode barcodeRecord) {
		// The duplicate check matches on both the barcode and the current encounter value in
		// picNum, so the same barcode can be stored again when the encounter differs.
		List<Barcode> list = queryBarcodeByBarcode(barcodeRecord.barcode);

		if (list != null) {
			// If any row already matches, the method returns without inserting.
			if (list.size() > 0) {// 说明已经存在，不再添加
				return;
			}
		}
		database.beginTransaction();
			try {
				// Stores barcodeRecord.picNum exactly as given, not the encounter value that the
				// duplicate check compared against.
				database.execSQL("INSERT INTO barcode(barcode, tagFlag,isPPlus,picNum) VALUES ( ?, ?, ?, ?)",
						new Object[]{barcodeRecord.barcode, barcodeRecord.tagFlag, barcodeRecord.isPPlus, barcodeRecord.picNum});
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
	}

	/**
	 * 添加barCode
	 *
	 */

	public static void addBarcode(List<Barcode> barcodeList) {
		// Unlike the single-record overload, this does no duplicate check: every element is
		// inserted, all in one transaction that is rolled back if any insert throws.
		database.beginTransaction();
			try {
				for (Barcode barcode : barcodeList) {
					database.execSQL("INSERT INTO barcode(barcode, tagFlag,isPPlus,picNum) VALUES ( ?, ?, ?, ?)",
							new Object[]{barcode.barcode, barcode.tagFlag, barcode.isPPlus, barcode.picNum});
				}

				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
	}

	/**
	 * 根据条码状态删除barcode条码
	 *
	 */
	public static void deleteBarcodeByTagStatus(String tagStatus) {
		// Deletes every barcode row whose tagFlag equals the argument, across all picNum values.
		database.delete("barcode", "tagFlag = ?", new String[]{tagStatus});
	}

	/**
	 * 根据barcode和当前encounter查找barcode记录
	 *
	 */

	public static List<Barcode> queryBarcodeByBarcode(String barcode) {
		LogUtil.info(TAG,"queryBarcodeByBarcode: " + barcode);
		List<Barcode> barcodeList = new ArrayList<Barcode>();
		Barcode barcodeRecord = null;
		// The second argument ties the lookup to CommonUtil.getEncounter for the application
		// instance, so a matching barcode stored under a different picNum is not returned.
		Cursor c = database.rawQuery("SELECT distinct * FROM barcode WHERE barcode = ? and picNum = ?", new String[]{barcode, CommonUtil.getEncounter(AppApplication.getInstance())});
		while (c.moveToNext()) {
			barcodeRecord = new Barcode();
			barcodeRecord.barcode = c.getString(c.getColumnIndex("barcode"));
			barcodeRecord.tagFlag = c.getString(c.getColumnIndex("tagFlag"));
			barcodeRecord.isPPlus = c.getString(c.getColumnIndex("isPPlus"));
			barcodeRecord.picNum = c.getString(c.getColumnIndex("picNum"));
			barcodeList.add(barcodeRecord);
		}
		c.close();
		return barcodeList;
	}

	/**
	 * 查找所有barcode
	 *
	 */
	public static List<Barcode> queryBarcode() {
		List<Barcode> barcodeList = new ArrayList<Barcode>();
		Barcode barcodeRecord = null;

		// Returns every barcode row regardless of tagFlag or picNum.
		Cursor c = database.rawQuery("SELECT distinct * FROM barcode", null);
		while (c.moveToNext()) {
			barcodeRecord = new Barcode();
			barcodeRecord.barcode = c.getString(c.getColumnIndex("barcode"));
			barcodeRecord.tagFlag = c.getString(c.getColumnIndex("tagFlag"));
			barcodeRecord.isPPlus = c.getString(c.getColumnIndex("isPPlus"));
			barcodeRecord.picNum = c.getString(c.getColumnIndex("picNum"));
			barcodeList.add(barcodeRecord);
		}
		c.close();

		return barcodeList;
	}

	/**
	 * 查询所有未录入条码
	 *
	 */

	public static List<Barcode> queryBarcodeByTagFlag() {
		List<Barcode> barcodeList = new ArrayList<Barcode>();
		Barcode barcodeRecord = null;
		// tagFlag <> 'Y' also leaves out rows whose tagFlag is NULL, because the comparison is not
		// true for NULL.
		Cursor c = database.rawQuery("SELECT distinct * FROM barcode where tagFlag <> ?", new String[]{"Y"});
		while (c.moveToNext()) {
			barcodeRecord = new Barcode();
			barcodeRecord.barcode = c.getString(c.getColumnIndex("barcode"));
			barcodeRecord.tagFlag = c.getString(c.getColumnIndex("tagFlag"));
			barcodeRecord.isPPlus = c.getString(c.getColumnIndex("isPPlus"));
			barcodeRecord.picNum = c.getString(c.getColumnIndex("picNum"));

			barcodeList.add(barcodeRecord);
		}
		c.close();
		return barcodeList;
	}

	/**
	 * 查询未录入条码数据的数量
	 *
	 */
	public static int queryBarcodeCount() {
		int count = 0;
		// Uses the same filter as queryBarcodeByTagFlag, but counts rows without DISTINCT.
		Cursor c = database.rawQuery("SELECT count(*) as count FROM barcode where tagFlag <> ?", new String[]{"Y"});
		while (c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("count"));
		}
		c.close();
		return count;
	}

	/**
	 * 根据状态，查找barcode
	 *
	 */
	public static List<Barcode> queryBarcodeByTagStatus(String condition) {
		List<Barcode> barcodeList = new ArrayList<Barcode>();
		Barcode barcodeRecord = null;
		// Exact match on tagFlag, with no picNum filter.
		Cursor c = database.rawQuery("SELECT distinct * FROM barcode where tagFlag = ?", new String[]{condition});
		while (c.moveToNext()) {
			barcodeRecord = new Barcode();
			barcodeRecord.barcode = c.getString(c.getColumnIndex("barcode"));
			barcodeRecord.tagFlag = c.getString(c.getColumnIndex("tagFlag"));
			barcodeRecord.isPPlus = c.getString(c.getColumnIndex("isPPlus"));
			barcodeRecord.picNum = c.getString(c.getColumnIndex("picNum"));
			barcodeList.add(barcodeRecord);
		}
		c.close();
		return barcodeList;
	}

	/**
	 * 更新条码状态
	 *
	 */

	public static void updateBarcodeTagStatus(String old_tagStatus, String new_tagStatus, String encounter) {
		ContentValues cv = new ContentValues();
		cv.put("tagFlag", new_tagStatus);
		// Both the old flag and picNum must match. For example, the arguments ("N", "Y", "7")
		// change only the rows flagged N whose picNum is 7.
		database.update("barcode", cv, "tagFlag = ? and picNum = ?", new String[]{old_tagStatus, encounter});
	}

	/**
	 * 按天数删除各天目录下图片条码的数据
	 *
	 */
	public static void deletePictureBarcodeByDaysLater(int days) {
		String dir;
		LogUtil.info(TAG,"==>>delete file deleteFileByDaysLater()");
		// Runs i from 0 to days - 1. With days = 3 it calls getBeforeDayDir with 0, 1 and 2; with
		// days of zero or less it deletes nothing.
		for (int i = 0; i < days; i++) {
			dir = FileUtils.getBeforeDayDir(i);//得到往前第i天的目录

			// Builds each path as the upload root, a "/", and the day directory, and passes it on
			// for an exact-match delete.
			deletePictureBarcodeByPath(CommonUtil.getUploadRoot() + "/" + dir);

		}
	}


	/**
	 * 根据path删除图片条码的数据
	 *
	 */
	public static void deletePictureBarcodeByPath(String path) {
		LogUtil.info(TAG,"deletePictureBarcodeByPath path: " +path);
		// Equality on path, not a prefix match, so rows whose path is deeper than the given
		// directory are not removed.
		database.delete("picture_barcode", "path = ?", new String[]{path});
	}

	/**
	 * 更新图片条码的上传状态
	 *
	 */
	public static void updatePictureBarcodeStatus(String old_status, String new_status) {
		ContentValues cv = new ContentValues();
		cv.put("tagUploadStatus", new_status);
		// Moves every picture_barcode row from old_status to new_status in one statement.
		database.update("picture_barcode", cv, "tagUploadStatus = ?", new String[]{old_status});
	}

	/**
	 * 更新图片条码的上传状态
	 *
	 */
	public static void updatePictureBarcodeStatusByPath(String path, String tagUploadStatus) {
		LogUtil.info(TAG,"updatePictureBarcodeStatusByPath path: " + path);
		ContentValues cv = new ContentValues();
		cv.put("tagUploadStatus", tagUploadStatus);
		// Changes tagUploadStatus only for rows whose path equals the argument exactly.
		database.update("picture_barcode", cv, "path = ?", new String[]{path});
	}

	/**
	 * 更新图片条码的上传状态
	 *
	 */
	public static void updatePictureBarcodeStatusByBarcode(String pictureName, String barcode, String tagUploadStatus) {

		ContentValues cv = new ContentValues();
		cv.put("tagUploadStatus", tagUploadStatus);
		// Both name and barcode must match, so this targets the link between one picture and one
		// barcode.
		database.update("picture_barcode", cv, "name = ? and barcode = ?", new String[]{pictureName, barcode});
	}



	/**
	 * 跟据状态，查询图片条码表
	 *
	 */
	public static List<PictureRecord> queryPictureBarcodeByStatus(String status) {
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// Reads the link table; each record carries barcode, tag and credential fields that the
		// picture table does not have.
		Cursor c = database.rawQuery("SELECT distinct * FROM picture_barcode WHERE tagUploadStatus = ?", new String[]{status});
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.barcode = c.getString(c.getColumnIndex("barcode"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.tagUploadStatus = c.getString(c.getColumnIndex("tagUploadStatus"));
			pictureRecord.favorite = c.getString(c.getColumnIndex("favorite"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			// The table column is spelled ScenceId, and it is copied into the record's sceneId
			// field.
			pictureRecord.sceneId = c.getString(c.getColumnIndex("ScenceId"));
			pictureRecord.userId = c.getString(c.getColumnIndex("userId"));
			pictureRecord.password = c.getString(c.getColumnIndex("password"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));
			pictureRecord.tagApi = c.getString(c.getColumnIndex("tagApi"));
			pictureRecordList.add(pictureRecord);
		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 查询所有图片条码表
	 *
	 */
	public static List<PictureRecord> queryAllPictureBarcode() {
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// Every picture_barcode row, with no filter and no order.
		Cursor c = database.rawQuery("SELECT distinct * FROM picture_barcode", null);
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.barcode = c.getString(c.getColumnIndex("barcode"));
			pictureRecord.path = c.getString(c.getColumnIndex("path"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.tagUploadStatus = c.getString(c.getColumnIndex("tagUploadStatus"));
			pictureRecord.favorite = c.getString(c.getColumnIndex("favorite"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.sceneId = c.getString(c.getColumnIndex("ScenceId"));
			pictureRecord.userId = c.getString(c.getColumnIndex("userId"));
			pictureRecord.password = c.getString(c.getColumnIndex("password"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));
            pictureRecord.tagApi = c.getString(c.getColumnIndex("tagApi"));
			pictureRecordList.add(pictureRecord);
		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 跟据状态，查询图片条码表
	 *
	 */
	public static int queryPictureBarcodeByStatusCount(String status) {
		int count = 0;
		// count(*) returns one row, so the result is 0 when no row has this status.
		Cursor c = database.rawQuery("SELECT count(*) as count FROM picture_barcode WHERE tagUploadStatus = ?", new String[]{status});
		while (c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("count"));
		}
		c.close();
		return count;
	}

	/**
	 * 模糊查找图片名
	 *
	 */
	public static List<PictureRecord> queryPictureBarcodeByLikeName(String name) {
		List<PictureRecord> pictureRecordList = new ArrayList<PictureRecord>();
		PictureRecord pictureRecord = null;
		// Matches the argument anywhere in name_key, with both % wildcards, just as
		// queryByLikeName does on the picture table.
		String[] value = {"%" + name + "%"};
		Cursor c = database.rawQuery("SELECT distinct * FROM picture_barcode WHERE name_key like ?", value);
		while (c.moveToNext()) {
			pictureRecord = new PictureRecord();
			// path is not read in this query, while the other picture_barcode queries copy it.
			pictureRecord.name = c.getString(c.getColumnIndex("name"));
			pictureRecord.barcode = c.getString(c.getColumnIndex("barcode"));
			pictureRecord.nameKey = c.getString(c.getColumnIndex("name_key"));
			pictureRecord.tagUploadStatus = c.getString(c.getColumnIndex("tagUploadStatus"));
			pictureRecord.favorite = c.getString(c.getColumnIndex("favorite"));
			pictureRecord.sceneId = c.getString(c.getColumnIndex("ScenceId"));
			pictureRecord.magicShoot = c.getString(c.getColumnIndex("magicShoot"));
			pictureRecord.userId = c.getString(c.getColumnIndex("userId"));
			pictureRecord.password = c.getString(c.getColumnIndex("password"));
			pictureRecord.ftpIp = c.getString(c.getColumnIndex("ftpIp"));
			pictureRecord.ftpUser = c.getString(c.getColumnIndex("ftpUser"));
			pictureRecord.ftpPassword = c.getString(c.getColumnIndex("ftpPassword"));
			pictureRecord.tagApi = c.getString(c.getColumnIndex("tagApi"));
			pictureRecordList.add(pictureRecord);
		}
		c.close();
		return pictureRecordList;
	}

	/**
	 * 添加图片条码
	 * @param pictureRecord
	 */
	public static void addPictureBarcode(PictureRecord pictureRecord) {
		database.beginTransaction();
		try {
			// userId, password, the FTP fields and tagApi are always taken from the current
			// AppState and AppConfig here, and any values on the record are ignored.
			database.execSQL("INSERT INTO picture_barcode(name, barcode,tagUploadStatus,path,name_key,favorite,ScenceId,magicShoot,userId,password,ftpIp,ftpUser,ftpPassword,tagApi) VALUES (?, ?, ? , ?, ?, ?, ?, ?,?, ?,?,?,?,?)",
					new Object[]{pictureRecord.name, pictureRecord.barcode, pictureRecord.tagUploadStatus, pictureRecord.path, pictureRecord.nameKey, pictureRecord.favorite, pictureRecord.sceneId,pictureRecord.magicShoot,
							AppState.userId, AppState.passwordMd5, AppConfig.ftpUrl, AppConfig.ftpUser, AppConfig.ftpPassword,
							AppConfig.autoApiBase});
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 添加图片条码
	 * @param pictureRecordList
	 */
	public static void addPictureBarcodeList(List<PictureRecord> pictureRecordList) {
		// All links in the list are inserted in one transaction; if any insert throws
		// SQLException, none of them are kept.
		database.beginTransaction();
		try {
			for (PictureRecord pictureRecord : pictureRecordList) {
				database.execSQL("INSERT INTO picture_barcode(name, barcode,tagUploadStatus,path,name_key,favorite,ScenceId,magicShoot,userId,password,ftpIp,ftpUser,ftpPassword,tagApi) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)",
						new Object[]{pictureRecord.name, pictureRecord.barcode, pictureRecord.tagUploadStatus, pictureRecord.path, pictureRecord.nameKey, pictureRecord.favorite, pictureRecord.sceneId,pictureRecord.magicShoot,
						TextUtils.isEmpty(pictureRecord.userId) ? AppState.userId : pictureRecord.userId,
						TextUtils.isEmpty(pictureRecord.password) ? AppState.passwordMd5 : pictureRecord.password,
						TextUtils.isEmpty(pictureRecord.ftpIp) ? AppConfig.ftpUrl : pictureRecord.ftpIp,
						TextUtils.isEmpty(pictureRecord.ftpUser) ? AppConfig.ftpUser : pictureRecord.ftpUser,
						TextUtils.isEmpty(pictureRecord.ftpPassword) ? AppConfig.ftpPassword : pictureRecord.ftpPassword,
								TextUtils.isEmpty(pictureRecord.tagApi) ? AppConfig.autoApiBase : pictureRecord.tagApi
						});
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/*********************** deal with LocationByGroup ***********************/
	/**
	 * add location by the group
	 *
	 * @param locationInfo
	 */
	public static void addLocationByGroup(LocationInfo locationInfo) {
		database.beginTransaction();
		try {
			// Eleven columns and eleven placeholders, bound in the same order as the getter calls
			// in the array.
			database.execSQL("INSERT INTO LOCATIONBYGROUP(id, name,name_en, prefix, letter, first_letter, first_letter_en , appServerIp , ftpServerIp , ftpUser , ftpPwd) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[]{locationInfo.getId(), locationInfo.getName(), locationInfo.getNameEN(), locationInfo.getPrefix(), locationInfo.getLetter(),
							locationInfo.getFirst_letter(), locationInfo.getFirstLetterEn(), locationInfo.getAppServerIp(), locationInfo.getFtpServerIp(), locationInfo.getFtpUser(), locationInfo.getFtpPwd()});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * add locations by group
	 *
	 * @param locationInfoList
	 */
	public static void addLocationByGroup(List<LocationInfo> locationInfoList) {
		LogUtil.verbose(TAG,"==addLocation");
		// The whole list is written in one transaction; if any row throws, none of the list is
		// kept.
		database.beginTransaction();
		try {
			for (LocationInfo locationInfo : locationInfoList) {
				database.execSQL("INSERT INTO LOCATIONBYGROUP(id, name,name_en, prefix, letter, first_letter, first_letter_en , appServerIp , ftpServerIp , ftpUser , ftpPwd) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{locationInfo.getId(), locationInfo.getName(), locationInfo.getNameEN(), locationInfo.getPrefix(), locationInfo.getLetter(),
								locationInfo.getFirst_letter(), locationInfo.getFirstLetterEn(), locationInfo.getAppServerIp(), locationInfo.getFtpServerIp(), locationInfo.getFtpUser(), locationInfo.getFtpPwd()});
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 查询所有LocationByGroup信息
	 *
	 * @return
	 */

	public static List<LocationInfo> queryAllLocationByGroup() {
		List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
		LocationInfo locationInfo = null;
		// Sorted by id; the records are built with the same eleven setters that the other location
		// queries use.
		Cursor c = database.rawQuery("SELECT distinct * FROM LOCATIONBYGROUP order by id", null);
		while (c.moveToNext()) {
			locationInfo = new LocationInfo();
			locationInfo.setId(c.getString(c.getColumnIndex("id")));
			locationInfo.setName(c.getString(c.getColumnIndex("name")));
			locationInfo.setNameEN(c.getString(c.getColumnIndex("name_en")));
			locationInfo.setPrefix(c.getString(c.getColumnIndex("prefix")));
			locationInfo.setLetter(c.getString(c.getColumnIndex("letter")));
			locationInfo.setFirst_letter(c.getString(c.getColumnIndex("first_letter")));
			locationInfo.setFirstLetterEn(c.getString(c.getColumnIndex("first_letter_en")));
			locationInfo.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
			locationInfo.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
			locationInfo.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
			locationInfo.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
			locationInfoList.add(locationInfo);
		}
		c.close();
		return locationInfoList;
	}

	/**
	 * 根据ID来查询地点信息
	 *
	 * @param id
	 * @return
	 */
	public static LocationInfo queryLocationByGroupId(String id) {
		LocationInfo locationInfo = null;
		String[] values = new String[1];
		values[0] = id;
		// The while loop overwrites locationInfo on each row, so if ids repeat, the last row the
		// cursor yields is returned; null is returned when no row matches.
		Cursor c = database.rawQuery("SELECT distinct * FROM LOCATIONBYGROUP where id =?", values);
		while (c.moveToNext()) {
			locationInfo = new LocationInfo();
			locationInfo.setId(c.getString(c.getColumnIndex("id")));
			locationInfo.setName(c.getString(c.getColumnIndex("name")));
			locationInfo.setNameEN(c.getString(c.getColumnIndex("name_en")));
			locationInfo.setPrefix(c.getString(c.getColumnIndex("prefix")));
			locationInfo.setLetter(c.getString(c.getColumnIndex("letter")));
			locationInfo.setFirst_letter(c.getString(c.getColumnIndex("first_letter")));
			locationInfo.setFirstLetterEn(c.getString(c.getColumnIndex("first_letter_en")));
			locationInfo.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
			locationInfo.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
			locationInfo.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
			locationInfo.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
		}
		c.close();
		return locationInfo;
	}

	/**
	 * 根据字母模糊查询letter，返回对应的全部地点信息
	 *
	 * @param letter
	 * @return
	 */

	public static List<LocationInfo> queryLocationByLetterByGroup(String letter) {
		List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
		LocationInfo locationInfo;
		// letter.equals("") throws NullPointerException for a null letter, and an empty letter
		// returns an empty list without running a query.
		if (!(letter.equals(""))) {
			// Contains-match on the letter column, so "bj" matches "xbjy".
			String[] values = {"%" + letter + "%"};
			Cursor c = database.rawQuery("SELECT distinct * FROM LOCATIONBYGROUP WHERE letter like ?", values);
			while (c.moveToNext()) {
				locationInfo = new LocationInfo();
				locationInfo.setId(c.getString(c.getColumnIndex("id")));
				locationInfo.setName(c.getString(c.getColumnIndex("name")));
				locationInfo.setNameEN(c.getString(c.getColumnIndex("name_en")));
				locationInfo.setPrefix(c.getString(c.getColumnIndex("prefix")));
				locationInfo.setLetter(c.getString(c.getColumnIndex("letter")));
				locationInfo.setFirst_letter(c.getString(c.getColumnIndex("first_letter")));
				locationInfo.setFirstLetterEn(c.getString(c.getColumnIndex("first_letter_en")));
				locationInfo.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
				locationInfo.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
				locationInfo.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
				locationInfo.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
				locationInfoList.add(locationInfo);
			}
			c.close();
		}
		return locationInfoList;
	}

	/**
	 * 根据字母模糊查询英文名，返回对应的全部地点信息
	 *
	 * @param letter
	 * @return
	 */

	public static List<LocationInfo> queryLocationByLetterByGroupEN(String letter) {
		List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
		LocationInfo locationInfo;
		if (!(letter.equals(""))) {
			String[] values = {"%" + letter + "%"};
			// Same contains-match as the letter variant, but on name_en.
			Cursor c = database.rawQuery("SELECT distinct * FROM LOCATIONBYGROUP WHERE name_en like ?", values);
			while (c.moveToNext()) {
				locationInfo = new LocationInfo();
				locationInfo.setId(c.getString(c.getColumnIndex("id")));
				locationInfo.setName(c.getString(c.getColumnIndex("name")));
				locationInfo.setNameEN(c.getString(c.getColumnIndex("name_en")));
				locationInfo.setPrefix(c.getString(c.getColumnIndex("prefix")));
				locationInfo.setLetter(c.getString(c.getColumnIndex("letter")));
				locationInfo.setFirst_letter(c.getString(c.getColumnIndex("first_letter")));
				locationInfo.setFirstLetterEn(c.getString(c.getColumnIndex("first_letter_en")));
				locationInfo.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
				locationInfo.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
				locationInfo.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
				locationInfo.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
				locationInfoList.add(locationInfo);
			}
			c.close();
		}
		return locationInfoList;
	}

	/**
	 * 返回letter以这个字母开头的全部地点信息
	 *
	 * @param letter
	 * @return
	 */

	public static List<LocationInfo> queryLocationByFirstLetter(String letter) {
		List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
		LocationInfo locationInfo;
		if (!(letter.equals(""))) {
			// Only a trailing %, so this is a prefix match: "b" matches "bj" but not "abj".
			String[] values = {letter + "%"};
			Cursor c = database.rawQuery("SELECT distinct * FROM LOCATIONBYGROUP WHERE letter like ?", values);
			while (c.moveToNext()) {
				locationInfo = new LocationInfo();
				locationInfo.setId(c.getString(c.getColumnIndex("id")));
				locationInfo.setName(c.getString(c.getColumnIndex("name")));
				locationInfo.setNameEN(c.getString(c.getColumnIndex("name_en")));
				locationInfo.setPrefix(c.getString(c.getColumnIndex("prefix")));
				locationInfo.setLetter(c.getString(c.getColumnIndex("letter")));
				locationInfo.setFirst_letter(c.getString(c.getColumnIndex("first_letter")));
				locationInfo.setFirstLetterEn(c.getString(c.getColumnIndex("first_letter_en")));
				locationInfo.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
				locationInfo.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
				locationInfo.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
				locationInfo.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
				locationInfoList.add(locationInfo);
			}
			c.close();
		}
		return locationInfoList;
	}

	/**
	 * 返回英文名以这个字母开头的全部地点信息
	 *
	 * @param letter
	 * @return
	 */

	public static List<LocationInfo> queryLocationByFirstLetterEN(String letter) {
		List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
		LocationInfo locationInfo;
		if (!(letter.equals(""))) {
			// This is a prefix match on name_en. An empty letter returns an empty list, and a null letter
			// throws at equals.
			String[] values = {letter + "%"};
			Cursor c = database.rawQuery("SELECT distinct * FROM LOCATIONBYGROUP WHERE name_en like ?", values);
			while (c.moveToNext()) {
				locationInfo = new LocationInfo();
				locationInfo.setId(c.getString(c.getColumnIndex("id")));
				locationInfo.setName(c.getString(c.getColumnIndex("name")));
				locationInfo.setNameEN(c.getString(c.getColumnIndex("name_en")));
				locationInfo.setPrefix(c.getString(c.getColumnIndex("prefix")));
				locationInfo.setLetter(c.getString(c.getColumnIndex("letter")));
				locationInfo.setFirst_letter(c.getString(c.getColumnIndex("first_letter")));
				locationInfo.setFirstLetterEn(c.getString(c.getColumnIndex("first_letter_en")));
				locationInfo.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
				locationInfo.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
				locationInfo.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
				locationInfo.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
				locationInfoList.add(locationInfo);
			}
			c.close();
		}
		return locationInfoList;
	}

	/*********************** deal with scenes ***********************/
	/************************************ Scenes *****************************************/

	/**
	 * 添加景点的信息
	 *
	 * @param scenesRecord
	 */
	public static void addScenes(SceneInfo scenesRecord) {
		database.beginTransaction();
		try {
			// Nine columns bound in the order of the getter array; location_id is what links a
			// scene to a grouped location.
			database.execSQL("INSERT INTO SCENES(id, name, name_en,prefix, location_id, appServerIp , ftpServerIp , ftpUser , ftpPwd) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[]{scenesRecord.getId(), scenesRecord.getName(), scenesRecord.getNameEN(), scenesRecord.getPrefix(), scenesRecord.getLocation_id(), scenesRecord.getAppServerIp(), scenesRecord.getFtpServerIp(), scenesRecord.getFtpUser(), scenesRecord.getFtpPwd()});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 输入数组，写入景点的信息
	 *
	 * @param scenesRecordList
	 */
	public static void addScenes(List<SceneInfo> scenesRecordList) {
		LogUtil.verbose(TAG,"==addScenes");
		// One transaction for the whole list, so a failing insert rolls back every scene in the
		// batch.
		database.beginTransaction();
		try {
			for (SceneInfo scenesRecord : scenesRecordList) {
				database.execSQL("INSERT INTO SCENES(id, name,name_en, prefix, location_id, appServerIp , ftpServerIp , ftpUser , ftpPwd) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{scenesRecord.getId(), scenesRecord.getName(), scenesRecord.getNameEN(), scenesRecord.getPrefix(), scenesRecord.getLocation_id(),
								scenesRecord.getAppServerIp(), scenesRecord.getFtpServerIp(), scenesRecord.getFtpUser(), scenesRecord.getFtpPwd()
						});
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 查询所有景点信息
	 *
	 * @return
	 */

	public static List<SceneInfo> queryAllScenes() {
		List<SceneInfo> scenesRecordList = new ArrayList<SceneInfo>();
		SceneInfo scenesRecord;
		// Every scene, sorted by id.
		Cursor c = database.rawQuery("SELECT distinct * FROM SCENES order by id", null);
		while (c.moveToNext()) {
			scenesRecord = new SceneInfo();
			scenesRecord.setId(c.getString(c.getColumnIndex("id")));
			scenesRecord.setName(c.getString(c.getColumnIndex("name")));
			scenesRecord.setNameEN(c.getString(c.getColumnIndex("name_en")));
			scenesRecord.setPrefix(c.getString(c.getColumnIndex("prefix")));
			scenesRecord.setLocation_id(c.getString(c.getColumnIndex("location_id")));
			scenesRecord.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
			scenesRecord.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
			scenesRecord.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
			scenesRecord.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
			scenesRecordList.add(scenesRecord);
		}
		c.close();
		return scenesRecordList;
	}

	/**
	 * 查询某景点信息
	 *
	 * @return
	 */

	public static SceneInfo querySceneById(String id) {
		SceneInfo scenesRecord = null;
		String values[] = new String[1];
		values[0] = id;
		// As with queryLocationByGroupId, the last matching row wins and null is returned when
		// there is none.
		Cursor c = database.rawQuery("SELECT distinct * FROM SCENES where id =?", values);
		while (c.moveToNext()) {
			scenesRecord = new SceneInfo();
			scenesRecord.setId(c.getString(c.getColumnIndex("id")));
			scenesRecord.setName(c.getString(c.getColumnIndex("name")));
			scenesRecord.setNameEN(c.getString(c.getColumnIndex("name_en")));
			scenesRecord.setPrefix(c.getString(c.getColumnIndex("prefix")));
			scenesRecord.setLocation_id(c.getString(c.getColumnIndex("location_id")));
			scenesRecord.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
			scenesRecord.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
			scenesRecord.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
			scenesRecord.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
		}
		c.close();
		return scenesRecord;
	}

	/**
	 * 根据地点的ID，返回全部景点的信息
	 *
	 * @param id
	 * @return
	 */

	public static List<SceneInfo> queryScenesByLocation(String id) {
		List<SceneInfo> scenesRecordList = new ArrayList<SceneInfo>();
		SceneInfo scenesRecord;
		String[] values = new String[1];
		values[0] = id;
		// Returns the scenes whose location_id equals the given id, with no ordering; the list is
		// empty when there are none.
		Cursor c = database.rawQuery("SELECT distinct * FROM SCENES WHERE location_id = ?", values);
		while (c.moveToNext()) {
			scenesRecord = new SceneInfo();
			scenesRecord.setId(c.getString(c.getColumnIndex("id")));
			scenesRecord.setName(c.getString(c.getColumnIndex("name")));
			scenesRecord.setNameEN(c.getString(c.getColumnIndex("name_en")));
			scenesRecord.setPrefix(c.getString(c.getColumnIndex("prefix")));
			scenesRecord.setLocation_id(c.getString(c.getColumnIndex("location_id")));
			scenesRecord.setAppServerIp(c.getString(c.getColumnIndex("appServerIp")));
			scenesRecord.setFtpServerIp(c.getString(c.getColumnIndex("ftpServerIp")));
			scenesRecord.setFtpUser(c.getString(c.getColumnIndex("ftpUser")));
			scenesRecord.setFtpPwd(c.getString(c.getColumnIndex("ftpPwd")));
			scenesRecordList.add(scenesRecord);
		}
		c.close();
		return scenesRecordList;
	}

	/************************************ Scenes *****************************************/
	/*********************** deal with location ***********************/
	/**
	 * 添加地点信息
	 * @param ftpConfig
	 */
	public static void addLocation(FtpConfig ftpConfig){
		database.beginTransaction();
		try {
			// The LOCATION table holds only id, name and prefix, separate from LOCATIONBYGROUP.
			database.execSQL("INSERT INTO LOCATION(id, name, prefix) VALUES ( ?, ?, ?)",
					new Object[]{ftpConfig.id, ftpConfig.name,ftpConfig.prefix});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			database.endTransaction();
		}
	}

	/***
	 * 查询所有地点信息
	 *
	 * @return
	 */

	public static List<FtpConfig> queryAllLocation() {
		List<FtpConfig> locationList = new ArrayList<FtpConfig>();
		FtpConfig ftpConfig;
		// Sorted by id; each row becomes a new FtpConfig with name, id and prefix filled.
		Cursor c = database.rawQuery("SELECT distinct * FROM LOCATION order by id", null);
		while (c.moveToNext()) {
			ftpConfig = new FtpConfig();
			ftpConfig.name = c.getString(c.getColumnIndex("name"));
			ftpConfig.id = c.getString(c.getColumnIndex("id"));
            ftpConfig.prefix = c.getString(c.getColumnIndex("prefix"));
            locationList.add(ftpConfig);
		}
		c.close();
		return locationList;
	}

	/**
	 * 根据地点id来查询地点信息
	 * @param id
	 * @return
	 */
	public static FtpConfig queryLocation(String id){
		// Always returns a non-null FtpConfig; when no row matches, its fields keep whatever a new
		// FtpConfig holds, so a caller has to check the fields to detect a miss.
		FtpConfig ftpConfig = new FtpConfig();
		Cursor c = database.rawQuery("SELECT distinct id,name,prefix from LOCATION where id = ?", new String[]{id});
		// Only the first matching row is read.
		if (c.moveToNext()) {
			ftpConfig.name = c.getString(c.getColumnIndex("name"));
			ftpConfig.id = c.getString(c.getColumnIndex("id"));
			ftpConfig.prefix = c.getString(c.getColumnIndex("prefix"));
		}
		c.close();
		return ftpConfig;
	}

	/**
	 * 根据地点name来查询prefix信息
	 * @param name
	 * @return
	 */
	public static FtpConfig queryLocationByName(String name){
		FtpConfig ftpConfig = new FtpConfig();
		// Same shape as queryLocation but keyed on name: the result is never null and only the
		// first match is used.
		Cursor c = database.rawQuery("SELECT distinct id,name,prefix from LOCATION where name = ?", new String[]{name});
		if (c.moveToNext()) {
			ftpConfig.name = c.getString(c.getColumnIndex("name"));
			ftpConfig.id = c.getString(c.getColumnIndex("id"));
			ftpConfig.prefix = c.getString(c.getColumnIndex("prefix"));
		}
		c.close();
		return ftpConfig;
	}

	/**
	 * 删除所有地点信息
	 */

	public static void deleteLocation(){
		// Clears every row in LOCATION; LOCATIONBYGROUP and SCENES are not touched.
		database.delete("LOCATION",null,null);
	}

	/**
	 * 删除所有分组地点信息和景点信息
	 */

	public static void deleteLocationByGroup(){
		// Two separate delete statements outside any transaction, which clear the grouped
		// locations and then all scenes.
		database.delete("LOCATIONBYGROUP",null,null);
		database.delete("SCENES",null,null);
	}

	/**
	 * 删除所有图片、条码和图片条码信息，图片文件保留
	 */

	public static void deleteAllPictureData(){
		// picture, barcode and picture_barcode are emptied; the files on disk and the locations stay.
		database.delete("picture",null,null);
		// Every barcode row is removed, whatever its picNum or tagFlag.
		database.delete("barcode",null,null);
		database.delete("picture_barcode",null,null);
	}

	/*********************** deal with location ***********************/

}
