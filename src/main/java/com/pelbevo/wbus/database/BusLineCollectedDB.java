/*
 * Stores a user's saved bus lines and stops in one SQLite table and maps its rows to
 * BusLineCollected objects. Every query and delete is scoped by a phone value and a city code, and
 * several updates and deletes pick rows by lineId, stopId, phone and cityCode together because the
 * table declares no key. Rows carry two flags, isDeleted and isUpload, and the read methods are
 * split by which values of these flags they accept, while the delete methods remove rows outright
 * whatever their flags. Some readers also fetch the matching BusLine through BusLineDB with the
 * same DatabaseHelper. init drops and recreates the table, so calling it discards every stored
 * row.
 */
package com.pelbevo.wbus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * All members are static and the class holds no fields; each call gets its database from the
 * helper it is given.
 */
public class BusLineCollectedDB {
	/**
	 * Rebuilds the table from scratch, so after each call the table is empty and any saved lines
	 * and stops are gone.
	 */
	public static void init(SQLiteDatabase db) {
		// SQLite matches table names without regard to case, so this drop removes the same
		// buslinecollected table that is created below.
		String sql = "DROP TABLE IF EXISTS BusLineCollected;";
		db.execSQL(sql);
		// No primary key or unique constraint is declared, so one lineId/stopId/phone/cityCode
		// combination can occupy several rows. isOpenService is written as 1 or 0 by this class,
		// and the queries compare isDeleted and isUpload against 0 and 1.
		sql = "CREATE TABLE IF NOT EXISTS buslinecollected (" + "lineId VARCHAR," + "stopId VARCHAR," // 用户选择的站点id  可以为空
				+ "jingdu DOUBLE," + "weidu DOUBLE," + "direction INTEGER,"
				+ "phone VARCHAR," + "isDeleted INTEGER," + "isUpload INTEGER," + "cityCode VARCHAR,"
				+ "currentStopName VARCHAR," + "stopOrder INTEGER," + "earilierStop INTEGER,"
				+ "vibrationCounts INTEGER," + "soundPath VARCHAR," + "soundName VARCHAR," + "ringId VARCHAR,"
				+ "isInnerRing VARCHAR," + "isOpenService INTEGER," + "queryTimes INTEGER," + "lastQueryTime VARCHAR"
				+ ")";
		db.execSQL(sql);
	}

	/** 查询全部已收藏、且没有被删除的线路对象 */
	public static List<BusLineCollected> queryLineCollectedHistoryAll(DatabaseHelper dbHelper, String phone, String cityCode) {
		// Only rows with isDeleted=0 for this phone and city are returned, in whatever order
		// SQLite yields them, since no ORDER BY is given.
		String sql = "select * from buslinecollected " + " where phone=?  and cityCode=? and isDeleted=0 ";
		String[] selectionArgs = new String[] { phone, cityCode };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// The list is created before the try so that the catch block can return it.
		List<BusLineCollected> histories = new ArrayList<BusLineCollected>();
		try {
			// Columns are looked up by name, so this mapping does not depend on the column order
			// in the CREATE statement.
			while (cursor != null && cursor.moveToNext()) {
				BusLineCollected lineCollect = new BusLineCollected();
				lineCollect.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				lineCollect.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				lineCollect.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				lineCollect.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				lineCollect.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
				lineCollect.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				lineCollect.setOrder(cursor.getInt(cursor.getColumnIndex("stopOrder")));
				lineCollect.setUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
				lineCollect.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
				lineCollect.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")));
				lineCollect.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				lineCollect.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				lineCollect.setCurrentStopName(cursor.getString(cursor.getColumnIndex("currentStopName")));
				lineCollect.setEarilierStop(cursor.getInt(cursor.getColumnIndex("earilierStop")));
				// Any nonzero stored value reads as true and 0 reads as false.
				lineCollect.setOpenService(cursor.getInt(cursor.getColumnIndex("isOpenService")) == 0 ? false : true);
				lineCollect.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
				lineCollect.setSoundPath(cursor.getString(cursor.getColumnIndex("soundPath")));
				lineCollect.setVibrationCounts(cursor.getInt(cursor.getColumnIndex("vibrationCounts")));
				lineCollect.setIsInnerRing(cursor.getString(cursor.getColumnIndex("isInnerRing")));
				lineCollect.setRingId(cursor.getString(cursor.getColumnIndex("ringId")));

				// Each collected row triggers its own BusLineDB lookup keyed by the cityCode
				// argument, which equals the row's column because of the WHERE clause. For n rows
				// this adds n queries on the same helper while the cursor is still open.
				BusLineDB busLineDB = new BusLineDB(cityCode);
				BusLine busLine = busLineDB.queryBusLineByLineId(dbHelper, lineCollect.getLineId());
				lineCollect.setBusLine(busLine);
				histories.add(lineCollect);
			}
		} catch (Exception e) {
			// If mapping or a line lookup throws, the rows built so far are returned, so a caller
			// can get a partial list with no sign of the error. The finally block still closes the
			// cursor.
			return histories;
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return histories;
	}

	
	/**
	 * Returns how many non-deleted rows this phone and city have, or 0 if the query throws.
	 */
	public static int queryCollectedCount(DatabaseHelper dbHelper, String phone, String cityCode) {
		String sql = "select count(*) from buslinecollected " + " where phone=?  and cityCode=? and isDeleted=0 ";
		String[] selectionArgs = new String[] { phone, cityCode };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			int count = 0;
			
			// count(*) yields exactly one row, so the loop runs once; when nothing matches, that
			// row holds 0.
			while (cursor != null &&cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			return  count;
			
			 
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		// Reached only after an exception, because the try block returns on success.
		return 0;
	}
	
	/**
	 * 查询全部已收藏，且没有被删除、完成分页查询的线路对象  
	 * @param dbHelper
	 * @param phone
	 * @param cityCode
	 * @param PageSize
	 * @param PageIndex
	 * @return
	 */
	public static List<BusLineCollected> queryLineCollectedPage(DatabaseHelper dbHelper, String phone,
			String cityCode,int PageSize,int PageIndex) {
		// The inner query sorts by lastQueryTime as text, largest string first, and the outer
		// LIMIT/OFFSET cuts one window out of that order. PageIndex is used directly as the row
		// offset and is not multiplied by PageSize. With PageSize=10 and PageIndex=20 the sorted
		// rows 21 to 30 come back, while PageIndex=2 gives rows 3 to 12.
		String sql = "select * from (select * from buslinecollected where phone=? and cityCode=? and isDeleted=0 order by lastQueryTime desc) Limit ?  Offset ?";
		// Both numbers are bound as decimal strings, since rawQuery takes only String arguments.
		String[] selectionArgs = new String[] { phone, cityCode,PageSize+""  ,PageIndex+"" };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// Created before the try so that the catch can return whatever was gathered.
		List<BusLineCollected> histories = new ArrayList<BusLineCollected>();
		try {
			while (cursor != null &&cursor.moveToNext()) {
				BusLineCollected lineCollect = new BusLineCollected();
				lineCollect.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				lineCollect.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				lineCollect.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				lineCollect.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				lineCollect.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
				lineCollect.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				lineCollect.setOrder(cursor.getInt(cursor.getColumnIndex("stopOrder")));
				lineCollect.setUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
				lineCollect.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
				lineCollect.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")));
				lineCollect.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				lineCollect.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				lineCollect.setCurrentStopName(cursor.getString(cursor.getColumnIndex("currentStopName")));
				lineCollect.setEarilierStop(cursor.getInt(cursor.getColumnIndex("earilierStop")));
				lineCollect.setOpenService(cursor.getInt(cursor.getColumnIndex("isOpenService")) == 0 ? false : true);
				
				lineCollect.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
				lineCollect.setSoundPath(cursor.getString(cursor.getColumnIndex("soundPath")));
				lineCollect.setVibrationCounts(cursor.getInt(cursor.getColumnIndex("vibrationCounts")));
				lineCollect.setIsInnerRing(cursor.getString(cursor.getColumnIndex("isInnerRing")));
				lineCollect.setRingId(cursor.getString(cursor.getColumnIndex("ringId")));

				// As in queryLineCollectedHistoryAll, one BusLine lookup runs per returned row.
				BusLineDB busLineDB = new BusLineDB(cityCode);
				BusLine busLine = busLineDB.queryBusLineByLineId(dbHelper, lineCollect.getLineId());
				lineCollect.setBusLine(busLine);
				histories.add(lineCollect);
			}
		} catch (Exception e) {
			// A failure part-way returns the rows mapped so far, without reporting the error.
			return histories;
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return histories;
	}

	/**
	 * 查询收藏的站点
	 * @param dbHelper
	 * @param lineid
	 * @param stopId
	 * @param cityCode
	 * @param phone
	 * @return
	 */
	public static BusLineCollected queryLineCollect(DatabaseHelper dbHelper, String lineid, String stopId,
			String cityCode,String phone) {
		BusLineCollected lineCollect = null;
		// Matches one stop on one line for this user and city among non-deleted rows, keyed by
		// stopId.
		Cursor cursor =dbHelper.getReadableDatabase().rawQuery("select * from buslinecollected " + " where isDeleted=0 and lineId = ? and stopId = ? and cityCode=? and phone=?"
						, new String[] { lineid, stopId,cityCode,phone  });
	 
		try {
			// Only the first matching row is read, and any later duplicates are ignored. The
			// method returns null when nothing matches or when mapping throws.
			if (cursor != null && cursor.moveToFirst()) {
				lineCollect = new BusLineCollected();
				lineCollect.setCurrentStopName(cursor.getString(cursor.getColumnIndex("currentStopName")));
				lineCollect.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				lineCollect.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				lineCollect.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
				lineCollect.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				lineCollect.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				lineCollect.setOrder(cursor.getInt(cursor.getColumnIndex("stopOrder")));
				lineCollect.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				lineCollect.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				lineCollect.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				lineCollect.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")));
				lineCollect.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
				lineCollect.setUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
				lineCollect.setEarilierStop(cursor.getInt(cursor.getColumnIndex("earilierStop")));
				lineCollect.setOpenService(cursor.getInt(cursor.getColumnIndex("isOpenService")) == 0 ? false : true);
				lineCollect.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
				lineCollect.setSoundPath(cursor.getString(cursor.getColumnIndex("soundPath")));
				lineCollect.setVibrationCounts(cursor.getInt(cursor.getColumnIndex("vibrationCounts")));
				lineCollect.setIsInnerRing(cursor.getString(cursor.getColumnIndex("isInnerRing")));
				lineCollect.setRingId(cursor.getString(cursor.getColumnIndex("ringId")));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The BusLine is fetched after the cursor has been closed, and only when a row was found,
		// so a miss returns null without an extra query.
		if(lineCollect!=null){
			BusLineDB busLineDB = new BusLineDB(cityCode);
			BusLine busLine = busLineDB.queryBusLineByLineId(dbHelper, lineCollect.getLineId());
			lineCollect.setBusLine(busLine);
		}
		return lineCollect;
	}

	/**
	 * 根据收藏的车站名称查询车站
	 * @param dbHelper
	 * @param lineid
	 * @param currentStopName
	 * @param cityCode
	 * @param phone
	 * @return
	 */
	public static BusLineCollected querySingleCollect(DatabaseHelper dbHelper, String lineid, String currentStopName,
			String cityCode,String phone) {
		BusLineCollected lineCollect = null;
		// Same lookup as queryLineCollect but keyed by the stored stop name instead of stopId, and
		// the returned object has no BusLine attached. updateCollectedTime depends on this method
		// to read the current queryTimes.
		Cursor cursor = dbHelper.getReadableDatabase()
				.rawQuery("select * from buslinecollected where lineId=? and isDeleted=0 and currentStopName=? and cityCode=? and phone=?",
						new String[] { lineid, currentStopName,cityCode,phone });
		try {
			// Only the first matching row is mapped; null comes back on no match or on an
			// exception.
			if (cursor != null && cursor.moveToFirst()) {
				lineCollect = new BusLineCollected();
				lineCollect.setCurrentStopName(cursor.getString(cursor.getColumnIndex("currentStopName")));
				lineCollect.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				lineCollect.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				lineCollect.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
				lineCollect.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				lineCollect.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				lineCollect.setOrder(cursor.getInt(cursor.getColumnIndex("stopOrder")));
				lineCollect.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				lineCollect.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				lineCollect.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				lineCollect.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")));
				lineCollect.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
				lineCollect.setUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
				lineCollect.setEarilierStop(cursor.getInt(cursor.getColumnIndex("earilierStop")));
				lineCollect.setOpenService(cursor.getInt(cursor.getColumnIndex("isOpenService")) == 0 ? false : true);
				lineCollect.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
				lineCollect.setSoundPath(cursor.getString(cursor.getColumnIndex("soundPath")));
				lineCollect.setVibrationCounts(cursor.getInt(cursor.getColumnIndex("vibrationCounts")));
				lineCollect.setIsInnerRing(cursor.getString(cursor.getColumnIndex("isInnerRing")));
				lineCollect.setRingId(cursor.getString(cursor.getColumnIndex("ringId")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lineCollect;

	}

	/**
	 * 查询线路下已收藏的全部站点id
	 * @param dbHelper
	 * @param lineid
	 * @param cityCode
	 * @return
	 */
	public static Vector<String> queryLineCollencts(DatabaseHelper dbHelper, String lineid,
			 String cityCode,String phone) {
		// Gathers the stopId of every non-deleted row for this line, user and city, in cursor
		// order; duplicate rows give duplicate entries.
		Vector<String> stockCodes=new Vector<String>();
		Cursor cursor =dbHelper.getReadableDatabase().rawQuery("select stopId from buslinecollected " 
						+ " where isDeleted=0 and lineId = ? and cityCode=? and phone=?"
				, new String[] { lineid,  cityCode,phone  });
	 
		try {
			// Any exception raised while stepping ends the loop, and the stopIds gathered so far
			// are returned.
			while (cursor.moveToNext()) {
				stockCodes.add(cursor.getString(0));
			}
		} catch (Exception e) {
			return stockCodes;
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return stockCodes;
	}

	/**
	 * 查询没有上传、且已被删除的公交线路收藏记录
	 * @param dbHelper
	 * @param phone
	 * @return
	 */
	public static List<BusLineCollected> queryNotUploadAndDeleted(DatabaseHelper dbHelper, String phone,String cityCode) {
		// Selects rows already marked deleted (isDeleted=1) whose isUpload is still 0. These
		// objects carry no BusLine.
		String sql = "select * from buslinecollected " + " where isUpload=0 and phone =? and cityCode=? and isDeleted=1";
		String[] selectionArgs = new String[] { phone,cityCode};
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// Created before the try so that the catch can return a partial list.
		List<BusLineCollected> histories = new ArrayList<BusLineCollected>();
		try {
			while (cursor != null &&cursor.moveToNext()) {
				BusLineCollected lineCollect = new BusLineCollected();
				lineCollect.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				lineCollect.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				lineCollect.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				lineCollect.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				lineCollect.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
				lineCollect.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				lineCollect.setOrder(cursor.getInt(cursor.getColumnIndex("stopOrder")));
				lineCollect.setUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
				lineCollect.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
				lineCollect.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")));
				lineCollect.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				lineCollect.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				lineCollect.setCurrentStopName(cursor.getString(cursor.getColumnIndex("currentStopName")));
				lineCollect.setEarilierStop(cursor.getInt(cursor.getColumnIndex("earilierStop")));
				lineCollect.setOpenService(cursor.getInt(cursor.getColumnIndex("isOpenService")) == 0 ? false : true);
				lineCollect.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
				lineCollect.setSoundPath(cursor.getString(cursor.getColumnIndex("soundPath")));
				lineCollect.setVibrationCounts(cursor.getInt(cursor.getColumnIndex("vibrationCounts")));
				lineCollect.setIsInnerRing(cursor.getString(cursor.getColumnIndex("isInnerRing")));
				lineCollect.setRingId(cursor.getString(cursor.getColumnIndex("ringId")));
				
				histories.add(lineCollect);
			}
		} catch (Exception e) {
			return histories;
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return histories;
	}
	
	/**
	 * 查询已上传、 但被删除的公交线路收藏记录
	 * @param dbHelper
	 * @param phone
	 * @return
	 */
	public static List<BusLineCollected> queryDeletedAndUploaded(DatabaseHelper dbHelper, String phone,String cityCode) {
		// Counterpart of queryNotUploadAndDeleted with isUpload=1: deleted rows whose upload flag
		// is already set. No BusLine is attached.
		String sql = "select * from buslinecollected " + " where isUpload=1 and phone =? and cityCode=? and isDeleted=1";
		String[] selectionArgs = new String[] { phone, cityCode };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		List<BusLineCollected> histories = new ArrayList<BusLineCollected>();
		try {
			while (cursor != null &&cursor.moveToNext()) {
				BusLineCollected lineCollect = new BusLineCollected();
				lineCollect.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				lineCollect.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				lineCollect.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				lineCollect.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				lineCollect.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
				lineCollect.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				lineCollect.setOrder(cursor.getInt(cursor.getColumnIndex("stopOrder")));
				lineCollect.setUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
				lineCollect.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
				lineCollect.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")));
				lineCollect.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				lineCollect.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				lineCollect.setCurrentStopName(cursor.getString(cursor.getColumnIndex("currentStopName")));
				lineCollect.setEarilierStop(cursor.getInt(cursor.getColumnIndex("earilierStop")));
				lineCollect.setOpenService(cursor.getInt(cursor.getColumnIndex("isOpenService")) == 0 ? false : true);
				lineCollect.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
				lineCollect.setSoundPath(cursor.getString(cursor.getColumnIndex("soundPath")));
				lineCollect.setVibrationCounts(cursor.getInt(cursor.getColumnIndex("vibrationCounts")));
				lineCollect.setIsInnerRing(cursor.getString(cursor.getColumnIndex("isInnerRing")));
				lineCollect.setRingId(cursor.getString(cursor.getColumnIndex("ringId")));

				histories.add(lineCollect);
			}
		} catch (Exception e) {
			return histories;
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return histories;
	}

	/**
	 * 查询是否已设置车站提醒
	 * @param dbHelper
	 * @param lineid
	 * @param currentStopName
	 * @param cityCode
	 * @return
	 */
	public static boolean isExistRemind(DatabaseHelper dbHelper, String lineid, String currentStopName,
			String cityCode,String phone) {
		boolean rtn = false;
		// A reminder counts as set only when a non-deleted row for this line, stop name, city and
		// user has isOpenService=1. The row's contents are never read; only whether one exists
		// matters.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from buslinecollected " 
					+ " where  isDeleted=0 and isOpenService=1 and lineId=? and currentStopName=? and cityCode=? and phone=?"
				, new String[] { lineid, currentStopName,  cityCode,phone });
		try {
			if (cursor != null && cursor.moveToNext()) {
				rtn = true;
			}
		} catch (Exception e) {
			// An exception from stepping the cursor happens before rtn can become true, so this
			// path returns false.
			return rtn;
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return rtn;
	}

	/**
	 * 查询没有上传的站点收藏记录
	 * @param dbHelper
	 * @param phone
	 * @param cityCode
	 * @return
	 */
	public static List<BusLineCollected> queryNotUploadCollected(DatabaseHelper dbHelper, String phone,
			String cityCode) {

		// Rows still present (isDeleted=0) whose isUpload is 0, mapped without any BusLine.
		String sql = "select * from buslinecollected " + " where isUpload=0 and phone =? and cityCode=? and isDeleted=0";
		String[] selectionArgs = new String[] { phone, cityCode };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		List<BusLineCollected> histories = new ArrayList<BusLineCollected>();
		try {
			while (cursor != null &&cursor.moveToNext()) {
				BusLineCollected lineCollect = new BusLineCollected();
				lineCollect.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				lineCollect.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				lineCollect.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				lineCollect.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				lineCollect.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
				lineCollect.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				lineCollect.setOrder(cursor.getInt(cursor.getColumnIndex("stopOrder")));
				lineCollect.setUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
				lineCollect.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
				lineCollect.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")));
				lineCollect.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				lineCollect.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				lineCollect.setCurrentStopName(cursor.getString(cursor.getColumnIndex("currentStopName")));
				lineCollect.setEarilierStop(cursor.getInt(cursor.getColumnIndex("earilierStop")));
				lineCollect.setOpenService(cursor.getInt(cursor.getColumnIndex("isOpenService")) == 0 ? false : true);
				lineCollect.setSoundName(cursor.getString(cursor.getColumnIndex("soundName")));
				lineCollect.setSoundPath(cursor.getString(cursor.getColumnIndex("soundPath")));
				lineCollect.setVibrationCounts(cursor.getInt(cursor.getColumnIndex("vibrationCounts")));
				lineCollect.setIsInnerRing(cursor.getString(cursor.getColumnIndex("isInnerRing")));
				lineCollect.setRingId(cursor.getString(cursor.getColumnIndex("ringId")));

				histories.add(lineCollect);
			}
		} catch (Exception e) {
			return histories;
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return histories;
	}

	/**
	 * 查询是否收藏
	 * @param dbHelper
	 * @param stopID
	 * @param LineID
	 * @param phone
	 * @param cityCode
	 * @return
	 */
	public static BusLineCollected isCollected(DatabaseHelper dbHelper, String stopID, String LineID,
			String phone, String cityCode) {

		BusLineCollected isCollected = null;

		// Loads every non-deleted row for the user and city, including one BusLine lookup per row,
		// then does the matching in Java instead of in SQL.
		List<BusLineCollected> collectedList = queryLineCollectedHistoryAll(dbHelper,phone,cityCode);

		for (int i = 0; i < collectedList.size(); i++) {
			BusLineCollected busLineCollected = collectedList.get(i);
			
			// Unlike an SQL '=' test, this comparison treats a null stored stopId and a null
			// stopID argument as equal. The loop does not stop at the first hit, so with
			// duplicates the last matching row is returned; null means there was no match.
			if (busLineCollected.getLineId().equals(LineID) && (busLineCollected.getStopId() == null ? stopID == null : busLineCollected.getStopId().equals(stopID))) {
				isCollected = busLineCollected;
			}
		}
		return isCollected;
	}

	/**
	 * 更新站点收藏
	 * @param dbHelper
	 * @param busLineCollected
	 */
	public static void updateCollect(DatabaseHelper dbHelper, BusLineCollected busLineCollected) {

		// Writes every column except cityCode, which is used only to find the row.
		ContentValues values = new ContentValues();
		values.put("lineId", busLineCollected.getLineId());
		values.put("stopId", busLineCollected.getStopId());
		values.put("direction", busLineCollected.getDirection());
		values.put("currentStopName", busLineCollected.getCurrentStopName());
		values.put("jingdu", busLineCollected.getJingdu());
		values.put("weidu", busLineCollected.getWeidu());
		values.put("stopOrder", busLineCollected.getOrder());
		values.put("queryTimes", busLineCollected.getQueryTimes());
		values.put("phone", busLineCollected.getPhone());
		// isUpload is written as 1 whatever the object holds; updateBusLineCollect is the variant
		// that keeps the object's own value.
		values.put("isUpload", 1);
		values.put("isDeleted", busLineCollected.getIsDeleted());
		// lastQueryTime is stamped with the current date and time joined by a space, replacing
		// whatever the object holds.
		values.put("lastQueryTime", PubFun.getCurrentDate() + " " + PubFun.getCurrentTime());
		values.put("earilierStop", busLineCollected.getEarilierStop());
		values.put("isOpenService", busLineCollected.isOpenService() ? 1 : 0);
		values.put("soundName", busLineCollected.getSoundName());
		values.put("soundPath", busLineCollected.getSoundPath());
		values.put("vibrationCounts", busLineCollected.getVibrationCounts());
		values.put("isInnerRing", busLineCollected.getIsInnerRing());
		values.put("ringId", busLineCollected.getRingId());
		// Every row matching lineId, stopId, phone and cityCode is rewritten. The count of changed
		// rows is discarded, so a miss goes unnoticed.
		dbHelper.getReadableDatabase().update("buslinecollected", values,"lineId = ? and stopId = ? and phone=? and cityCode=?"
				, new String[] {busLineCollected.getLineId(),busLineCollected.getStopId(),busLineCollected.getPhone()
						,busLineCollected.getCityCode()});

	}

	/**
	 * 更新收藏记录，isUpload 取记录自身的值
	 * @param dbHelper
	 * @param busLineCollected
	 * @return
	 */
	public static boolean updateBusLineCollect(DatabaseHelper dbHelper, BusLineCollected busLineCollected) {
		boolean flag=true;
		ContentValues values = new ContentValues();
		values.put("lineId", busLineCollected.getLineId());
		values.put("stopId", busLineCollected.getStopId());
		values.put("direction", busLineCollected.getDirection());
		values.put("currentStopName", busLineCollected.getCurrentStopName());
		values.put("jingdu", busLineCollected.getJingdu());
		values.put("weidu", busLineCollected.getWeidu());
		values.put("stopOrder", busLineCollected.getOrder());
		values.put("queryTimes", busLineCollected.getQueryTimes());
		values.put("phone", busLineCollected.getPhone());
		values.put("cityCode", busLineCollected.getCityCode());
		values.put("isDeleted", busLineCollected.getIsDeleted());
		values.put("isUpload", busLineCollected.getUpload());
		values.put("lastQueryTime", PubFun.getCurrentDate() + " " + PubFun.getCurrentTime());
		values.put("earilierStop", busLineCollected.getEarilierStop());
		values.put("isOpenService", busLineCollected.isOpenService() ? 1 : 0);
		values.put("soundName", busLineCollected.getSoundName());
		values.put("soundPath", busLineCollected.getSoundPath());
		values.put("vibrationCounts", busLineCollected.getVibrationCounts());
		values.put("isInnerRing", busLineCollected.getIsInnerRing());
		values.put("ringId", busLineCollected.getRingId());
		// Unlike updateCollect, this also writes cityCode (the same value it matches on) and keeps
		// the object's own isUpload.
		int rtn = dbHelper.getReadableDatabase().update("buslinecollected", values,"lineId = ? and stopId = ? and phone=? and cityCode=?"
				, new String[] {busLineCollected.getLineId(),busLineCollected.getStopId(),busLineCollected.getPhone()
						,busLineCollected.getCityCode()});
		// update returns the number of rows changed. No matching row gives 0 and so false, while
		// two duplicate rows give 2 and still true.
		if(rtn<=0){
			flag=false;
		}
		return flag;
	}

	/**
	 * 增加新的收藏记录
	 * @param dbHelper
	 * @param busLineCollected
	 */
	public static void addBusLineCollected(DatabaseHelper dbHelper, BusLineCollected busLineCollected) {
		ContentValues values = new ContentValues();
		values.put("lineId", busLineCollected.getLineId());
		values.put("stopId", busLineCollected.getStopId());
		values.put("direction", busLineCollected.getDirection());
		values.put("currentStopName", busLineCollected.getCurrentStopName());
		values.put("jingdu", busLineCollected.getJingdu());
		values.put("weidu", busLineCollected.getWeidu());
		values.put("stopOrder", busLineCollected.getOrder());
		values.put("phone", busLineCollected.getPhone());
		values.put("cityCode", busLineCollected.getCityCode());
		values.put("isUpload", busLineCollected.getUpload());
		values.put("queryTimes", busLineCollected.getQueryTimes());
		values.put("isDeleted", busLineCollected.getIsDeleted());
		// The object's own lastQueryTime is stored as given, unlike the update methods, which
		// stamp the current time.
		values.put("lastQueryTime", busLineCollected.getLastQueryTime());
		values.put("earilierStop", busLineCollected.getEarilierStop());
		values.put("isOpenService", busLineCollected.isOpenService() ? 1 : 0);
		values.put("soundName", busLineCollected.getSoundName());
		values.put("soundPath", busLineCollected.getSoundPath());
		values.put("vibrationCounts", busLineCollected.getVibrationCounts());
		values.put("isInnerRing", busLineCollected.getIsInnerRing());
		values.put("ringId", busLineCollected.getRingId());
		// Inserts without checking for an existing row with the same keys, so calling this twice
		// for one stop creates two rows. The row id returned by insert is not examined.
		dbHelper.getReadableDatabase().insert("buslinecollected", null, values);

	}

	/**
	 * 删除多条收藏记录
	 * @param dbHelper
	 * @param busLineCollects
	 */
	public static void deleteMultiLineCollected(DatabaseHelper dbHelper, List<BusLineCollected> busLineCollects) {
		// Each entry issues its own DELETE keyed by lineId, stopId, phone and cityCode. Rows are
		// removed outright rather than marked isDeleted=1, and no transaction wraps the loop, so
		// an error part-way leaves the earlier rows already deleted.
		for (int i = 0; i < busLineCollects.size(); i++) {
			BusLineCollected busLineCollected = busLineCollects.get(i);

			String[] selectionArgs = new String[] { busLineCollected.getLineId(), busLineCollected.getStopId(),
					busLineCollected.getPhone() ,busLineCollected.getCityCode() };
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.delete("buslinecollected ", "lineId=? and stopId=? and phone=? and cityCode=?", selectionArgs);
		}
	}

	/**
	 * 当前用户当前城市下单条线路删除
	 * @param dbHelper
	 * @param busLineCollected
	 */
	public static void deleteSingleiLineCollected(DatabaseHelper dbHelper, BusLineCollected busLineCollected) {
		// The user and the city come from SettingPreference, not from the passed object; only the
		// object's stopId and lineId are used.
		String phone = new SettingPreference(dbHelper).getUser().getPhone();
		 
		String	stopId = busLineCollected.getStopId();
		String lineId= busLineCollected.getLineId();
		// An empty phone is matched as "0" instead; any other phone value is passed on unchanged.
		if("".equals(phone)){
			phone = "0";
		}
		// deleteCollect takes stopId before lineId, which this call follows.
		deleteCollect(dbHelper, stopId,lineId, phone, new SettingPreference(dbHelper).getCityCode());
	}

	/**
	 * 删除收藏
	 * @param dbHelper
	 * @param stopId
	 * @param lineId
	 * @param userId
	 * @param cityCode
	 */
	public static void deleteCollect(DatabaseHelper dbHelper,  String stopId, String lineId,String userId, String cityCode) {
		// Removes matching rows outright, regardless of isDeleted or isUpload. The selectionArgs
		// must follow the order of the placeholders in the clause, with stopId first.
		String[] selectionArgs = new String[] { stopId, lineId, userId, cityCode };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("buslinecollected", "stopId=? and lineId=? and phone=? and cityCode=?", selectionArgs);
	}

	/**
	 * 删除收藏
	 * @param dbHelper
	 * @param currentStopName
	 * @param direction
	 * @param lineId
	 * @param phone
	 * @param cityCode
	 */
	public static void deleteLineCollected(DatabaseHelper dbHelper, String currentStopName,String  direction,
			 String lineId,String phone,String cityCode) {
		// direction arrives as a String. SQLite applies the INTEGER column's numeric affinity to
		// the bound text when comparing, so "1" matches a stored 1.
		String[] selectionArgs = new String[] { currentStopName ,direction, lineId, phone ,cityCode };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("buslinecollected", "currentStopName=? and direction=? and lineId=? and phone=? and cityCode=?", selectionArgs);
		
	}

	/**
	 * 删除用户所收藏的
	 * @param dbHelper
	 * @param phone
	 * @param cityCode
	 */
	public static void deleteCollected(DatabaseHelper dbHelper, String phone,String cityCode) {
		// Removes every row for this user and city, whether or not it is flagged deleted or
		// uploaded.
		String[] selectionArgs = new String[] { phone ,cityCode };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("buslinecollected", "phone=? and cityCode=?", selectionArgs);
	 
	}

	/**
	 * 查询当前站点的搜藏
	 * @param dbHelper
	 * @param lineid
	 * @param currentStopName
	 * @param cityCode
	 * @param phone
	 * @return
	 */
	public static boolean isExistCollect(DatabaseHelper dbHelper, String lineid, String currentStopName,
			String cityCode,String phone) {
		boolean rtn =false;
		// Answers whether a non-deleted row exists for this line, stop name, city and user, using
		// the same filter that querySingleCollect reads with.
		Cursor cursor = dbHelper.getReadableDatabase()
				.rawQuery("select * from buslinecollected where lineId=? and isDeleted=0 and currentStopName=? and cityCode=? and phone=?",
						new String[] { lineid, currentStopName,cityCode,phone });
		// There is no catch here, so exceptions from stepping the cursor reach the caller, while
		// the finally block still closes the cursor.
		try {
			if (cursor != null && cursor.moveToNext()) {
				rtn =true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rtn;
	}


	/**
	 * 更新收藏时间
	 * @param dbHelper
	 * @param lineId
	 * @param currentStopName
	 * @param cityCode
	 * @param phone
	 */
	public static void updateCollectedTime(DatabaseHelper dbHelper, String lineId, String currentStopName,
			String cityCode,String phone) {
		try{
			// Reads the row first to get its current queryTimes. When nothing matches, this
			// returns null and the next line throws; the catch below absorbs that, and no update
			// happens.
			BusLineCollected lineCollect=BusLineCollectedDB.querySingleCollect(dbHelper, lineId, currentStopName, cityCode, phone);
			ContentValues values = new ContentValues();
			// Example: a stored queryTimes of 3 is written back as 4.
			values.put("queryTimes", lineCollect.getQueryTimes()+1);
			values.put("lastQueryTime", PubFun.getCurrentDate() + " " + PubFun.getCurrentTime());
			 
			// The WHERE clause repeats querySingleCollect's filter, so every matching row gets the
			// first row's count plus one and a fresh lastQueryTime.
			dbHelper.getReadableDatabase().update("buslinecollected", values,"lineId=? and isDeleted=0 and currentStopName=? and cityCode=? and phone=?" ,
					new String[] { lineId, currentStopName,cityCode,phone });
		}catch(Exception e){
			// Errors are only printed, so the caller cannot tell whether the count and time were
			// updated.
			e.printStackTrace();
		}
		
	}
	
	
}
