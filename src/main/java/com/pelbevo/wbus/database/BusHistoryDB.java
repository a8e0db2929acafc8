/*
 * Stores bus line and stop search history in one bushistory table shared by all cities and
 * filtered by cityCode. init recreates the table empty. Reads come back newest first by
 * lastQueryTime, and addBusHistory reuses that read to decide between bumping an existing row's
 * count and inserting a new row.
 */
package com.pelbevo.wbus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.model.BusEntity;

import java.util.ArrayList;
import java.util.List;

public class BusHistoryDB {
	/**
	 * Drops any existing table first, so calling this discards all stored history.
	 */
	public static void init(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS bushistory;");
		String createBushitory = "CREATE TABLE IF NOT EXISTS bushistory (" +
				"id VARCHAR," +
				"name VARCHAR," +
				"startName VARCHAR," +
				"endName VARCHAR," +
				"type INTEGER," +
				"queryTimes INTEGER," +
				"lastQueryTime VARCHAR," +
				"cityCode VARCHAR);";
		db.execSQL(createBushitory);
	}
	
	
	public static List<BusEntity> queryBusHistoryAll(
			DatabaseHelper helper, String cityCode) {
		// Sorting compares the stored lastQueryTime strings, which addBusHistory writes as current
		// date, a space, then current time.
		String select = "select * from bushistory where cityCode=? order by lastQueryTime desc";
		Cursor cursor = (helper.getReadableDatabase()).rawQuery(
				select, new String[] { cityCode });
		List<BusEntity> lineList = new ArrayList<BusEntity>();
		try {
			// Cursor errors are swallowed, leaving the rows read so far; the stored type 1 is read
			// back as a line and any other value as a stop.
			while (cursor != null && cursor.moveToNext()) {
				BusEntity busHistory = new BusEntity();
				busHistory.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				busHistory.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				busHistory.setStartName(cursor.getString(cursor.getColumnIndex("startName")));
				busHistory.setEndName(cursor.getString(cursor.getColumnIndex("endName")));
				busHistory.setQueryTimes(cursor.getInt(cursor
						.getColumnIndex("queryTimes")));
				busHistory.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				busHistory.setCityCode(cursor.getString(cursor.getColumnIndex("cityCode")));
				busHistory.setType(cursor.getInt(cursor.getColumnIndex("type")) == 1);
				lineList.add(busHistory);
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return lineList;
	}

	/**
	 * 添加历史记录
	 */
	public static void addBusHistory(DatabaseHelper dbhelper, BusEntity busEntity) {
		// Loads the whole city history to look for a row with the same id and city. A match is
		// updated with its count plus one and a fresh timestamp. With no match, a row is inserted
		// using the entity's own queryTimes plus one, e.g. an entity holding 0 is stored as 1.
		List<BusEntity> listHistory = queryBusHistoryAll(dbhelper,
				busEntity.getCityCode());
		BusEntity history;
		boolean isExist = false;// 判断历史记录表中是否已存在该记录
		if (listHistory.size() > 0) {// 判断历史记录中数据是否大于0
			for (int i = 0; i < listHistory.size(); i++) {
				history = listHistory.get(i);
				// The scan continues past a match, and each match issues the same update against
				// every row with that id and city.
				if (history.getId().equals(busEntity.getId())
						&& history.getCityCode().equals(busEntity.getCityCode())) {
					isExist = true;
					ContentValues values = new ContentValues();
					values.put("id", history.getId());
					values.put("cityCode", history.getCityCode());
                    values.put("lastQueryTime", PubFun.getCurrentDate() + " " 
           					+ PubFun.getCurrentTime());
					values.put("queryTimes", history.getQueryTimes()+1);
					values.put("name", history.getName());
					values.put("startName", history.getStartName());
					values.put("endName", history.getEndName());
					values.put("type", history.type() ? 1 : 0);
					(dbhelper.getReadableDatabase()).update("bushistory", values, "id=? and cityCode=?",
							new String[] { history.getId(),
							busEntity.getCityCode() });

				}

			}
		}
		// 如果查询历史记录表中没有该记录，则插入
		if (!isExist) {
			ContentValues values = new ContentValues();
			values.put("id", busEntity.getId());
			values.put("cityCode", busEntity.getCityCode());
			values.put("lastQueryTime", PubFun.getCurrentDate() + " " 
					+ PubFun.getCurrentTime());
			values.put("queryTimes", busEntity.getQueryTimes()+1);
			values.put("name", busEntity.getName());
			values.put("startName", busEntity.getStartName());
			values.put("endName", busEntity.getEndName());
			if(busEntity.type()){
				values.put("type", 1);
			}else{
				values.put("type", 0);
			}
			(dbhelper.getReadableDatabase()).insert("bushistory", null,
					values);
		}

	}
	
	

	/**
	 * 删除历史记录
	 */
	public static boolean deleteHistory(DatabaseHelper dbhelper) {
		// Returns true only if at least one row was deleted, so clearing an already empty table
		// reports false.
		return (dbhelper.getReadableDatabase())
				.delete("bushistory", null, null) > 0;

	}
	
	/**
	 * 删除某条历史记录
	 */
	public static void deleteLineHistory(DatabaseHelper dbhelper, List<BusEntity> list) {
		// Issues one delete per entity, matching on its id and its own city code.
		for(int i =0; i<list.size(); i++){
			BusEntity bushistory = list.get(i);
			(dbhelper.getReadableDatabase()).delete("bushistory", "id=? and cityCode=?",
					new String[] { bushistory.getId(), bushistory.getCityCode() });
			
		}
	}

}
