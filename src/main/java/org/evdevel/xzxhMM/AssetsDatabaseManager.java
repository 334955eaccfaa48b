/*
 * Process-wide holder that opens SQLite databases shipped in assets, read-write from the app's
 * databases directory, and caches them by name. initManager must run before getManager, which
 * returns null until then; a later call replaces the manager and its cache.
 */
package org.evdevel.xzxhMM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import org.evdevel.android.database.SqliteManager;

/**
 * 打开 assets 中带来的数据库，第一次使用时复制到应用的 databases 目录
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager manager;
	private Context context;
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static void initManager(Context context) {
		manager = new AssetsDatabaseManager(context);
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	public SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase database = databases.get(name);
		if (database == null) {
			String path = SqliteManager.getDataBasePathFromAppDataDir(context, "databases", name);
			// Opened once per name and kept open in the map, so every later call gets the same
			// database object.
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			databases.put(name, database);
		}
		return database;
	}
}
