package com.welvanex.pac.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the six tables DBManager works on, with the columns it reads and writes (the column
 * ScenceId keeps its spelling). There is no id column of its own in picture, picture_barcode and
 * barcode, so DISTINCT * merges rows that are equal in every stored value.
 */
public class WelvaNexDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "welvanex.db";
	private static final int DATABASE_VERSION = 1;

	public WelvaNexDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS picture(name TEXT, path TEXT, name_key TEXT, uploadStatus TEXT, tagStatus TEXT,"
				+ " uploadTime TEXT, magicShoot TEXT, ftpIp TEXT, ftpUser TEXT, ftpPassword TEXT, fail_Reason TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS picture_barcode(name TEXT, barcode TEXT, tagUploadStatus TEXT, path TEXT, name_key TEXT,"
				+ " favorite TEXT, ScenceId TEXT, magicShoot TEXT, userId TEXT, password TEXT, ftpIp TEXT, ftpUser TEXT,"
				+ " ftpPassword TEXT, tagApi TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS barcode(barcode TEXT, tagFlag TEXT, isPPlus TEXT, picNum TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS LOCATION(id TEXT, name TEXT, prefix TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS LOCATIONBYGROUP(id TEXT, name TEXT, name_en TEXT, prefix TEXT, letter TEXT,"
				+ " first_letter TEXT, first_letter_en TEXT, appServerIp TEXT, ftpServerIp TEXT, ftpUser TEXT, ftpPwd TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS SCENES(id TEXT, name TEXT, name_en TEXT, prefix TEXT, location_id TEXT,"
				+ " appServerIp TEXT, ftpServerIp TEXT, ftpUser TEXT, ftpPwd TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String[] tables = {"picture", "picture_barcode", "barcode", "LOCATION", "LOCATIONBYGROUP", "SCENES"};
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
