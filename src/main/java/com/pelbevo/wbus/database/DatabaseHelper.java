/*
 * Keeps a single reference-counted SQLiteOpenHelper for the app's database. initDatabase runs at
 * startup: it drops any earlier helper, copies the packaged database from a raw resource when no
 * file exists, then makes sure the current city's tables exist. getHelper increments openCount and
 * close decrements it; the database really closes only when the count reaches 0. If the copy
 * failed, SQLiteOpenHelper creates an empty database and onCreate builds the tables.
 */
package com.pelbevo.wbus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelbevo.core.util.LogBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库帮助类
 * <p>
 * 首次运行时把res/raw中打包的数据库(src/main/db/bus.sql生成)复制到应用的数据库目录。
 * getHelper返回全局共用的一个实例：每次getHelper计数加一，close计数减一，减到0才真正关闭；
 * 关闭后再调用getReadableDatabase/getWritableDatabase会重新打开。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	/** 与打包数据库的 PRAGMA user_version 相同，所以复制来的数据库不会再执行onCreate/onUpgrade */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The default file name, replaced by the name passed to initDatabase.
	 */
	private static String databaseName = "bus.db3";
	private static DatabaseHelper helper;
	/**
	 * The number of getHelper calls not yet balanced by close. It is read and written only under
	 * the DatabaseHelper.class lock.
	 */
	private int openCount;

	private DatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	/**
	 * 初始化数据库：数据库文件不存在时从res/raw复制，并确保当前城市的线路、站点表存在
	 * 
	 * @param name 数据库文件名
	 * @param rawId 打包数据库的资源id
	 */
	public static void initDatabase(Context context, String name, int rawId) {
		synchronized (DatabaseHelper.class) {
			databaseName = name;
			// 进程启动时的初始化，丢弃之前的实例(可能属于另一个Context)
			if (helper != null) {
				// The count is reset to 0 first so that the close below really closes the old
				// database.
				helper.openCount = 0;
				helper.close();
				helper = null;
			}
			File dbFile = context.getDatabasePath(name);
			// An existing file is never overwritten, so a newer packaged database does not replace
			// one already on the device.
			if (!dbFile.exists()) {
				copyDatabase(context, rawId, dbFile);
			}
		}
		// Taken outside the synchronized block. getHelper locks again, so it creates a fresh
		// helper under the new name.
		DatabaseHelper dbHelper = getHelper(context);
		String cityCode = new SettingPreference(dbHelper).getCityCode();
		BusLineDB.changeCity(dbHelper, cityCode);
		BusStopDB.changeCity(dbHelper, cityCode);
		// Balances the getHelper above, so the count returns to where it was before the call.
		dbHelper.close();
	}

	private static void copyDatabase(Context context, int rawId, File dbFile) {
		File dir = dbFile.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 先写临时文件再改名，复制中断时不会留下残缺的数据库
		File tmpFile = new File(dir, dbFile.getName() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(rawId);
			out = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which stops the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// Closed before the rename so every byte is flushed into the file that becomes the
			// database.
			out.close();
			out = null;
			// A failed rename is only logged. The database file then still does not exist, and the
			// helper will create an empty one.
			if (!tmpFile.renameTo(dbFile)) {
				LogBus.e(TAG, "rename " + tmpFile + " failed");
			}
		} catch (Exception e) {
			LogBus.e(TAG, "copy database failed: " + e.getMessage());
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			// After a successful rename the temporary file is gone and this does nothing. After a
			// failure it removes the partial copy.
			tmpFile.delete();
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 获取共用的数据库帮助类，用完调用close
	 */
	public static DatabaseHelper getHelper(Context context) {
		synchronized (DatabaseHelper.class) {
			if (helper == null) {
				// Uses the application context, so the shared helper does not hold on to an
				// activity.
				helper = new DatabaseHelper(context.getApplicationContext(), databaseName);
			}
			helper.openCount++;
			return helper;
		}
	}

	@Override
	public void close() {
		synchronized (DatabaseHelper.class) {
			// Extra closes cannot push the count below 0. For example, two getHelper calls give 2,
			// the first close leaves 1 with the database open, and the second close reaches 0 and
			// closes it.
			if (openCount > 0) {
				openCount--;
			}
			if (openCount == 0) {
				super.close();
			}
		}
	}

	/**
	 * 只在没有打包数据库(复制失败)时执行：建立应用用到的表，城市线路、站点表由initDatabase建立
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each of these init calls receives the newly created database. The bicycle station table
		// is created directly below.
		AdDB.init(db);
		BusLineCollectedDB.init(db);
		BusHistoryDB.init(db);
		Preferences.init(db);
		SearchPoiDB.init(db);
		TransferDB.init(db);
		db.execSQL("CREATE TABLE IF NOT EXISTS BicycleStations (StationId TEXT, StationName TEXT,"
				+ " Longitude DOUBLE, Latitude DOUBLE, DetailedAddress TEXT)");
	}

	/**
	 * Nothing is migrated. Raising DATABASE_VERSION without code here leaves existing tables
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 目前只有版本1
	}
}
