package com.welvanex.pac;

import android.database.sqlite.SQLiteDatabase;

import com.welvanex.pac.base.DBManager;

import java.lang.reflect.Field;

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
}
