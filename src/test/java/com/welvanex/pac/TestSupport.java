package com.welvanex.pac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DBManager;
import com.welvanex.pac.base.FileUtils;
import com.welvanex.pac.base.PictureRecord;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the tests: DBManager's static connection outlives each test's Application. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Empties the six tables behind DBManager's connection. */
	public static void clearTables() {
		try {
			Field field = DBManager.class.getDeclaredField("database");
			field.setAccessible(true);
			SQLiteDatabase database = (SQLiteDatabase) field.get(null);
			for (String table : new String[]{"picture", "picture_barcode", "barcode", "LOCATION", "LOCATIONBYGROUP", "SCENES"}) {
				database.delete(table, null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A picture row of today's upload folder, as the importer stores it. */
	public static PictureRecord picture(String name, String uploadStatus) {
		PictureRecord p = new PictureRecord();
		p.name = name;
		p.path = CommonUtil.getUploadDir();
		p.nameKey = FileUtils.todayDir() + "_" + name;
		p.uploadStatus = uploadStatus;
		p.tagStatus = "N";
		p.magicShoot = "0";
		return p;
	}

	/** Background threads post back to the main looper: runs it until done holds, or fails. */
	public static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
