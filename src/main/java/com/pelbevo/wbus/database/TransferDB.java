/*
 * Keeps a history of route searches in the SQLite table transhistory, one row per pair of start
 * and end position strings. addTransHistory is the entry point: isExistTrans scans queryTransAll
 * for a row with the same two positions, then the Transfer is either inserted with its values as
 * given or passed to updateTransTime. That method reads the stored count through querySingleTrans,
 * adds one and stamps the current date and time. Every method opens the database from the
 * DatabaseHelper it is given, and init must have created the table first.
 */
package com.pelbevo.wbus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.model.Transfer;

import java.util.ArrayList;
import java.util.List;

//用户历史搜索
public class TransferDB {
	/*
	 * 初始化历史搜索表
	 */
	public static void init(SQLiteDatabase db){
		// Dropping first means each call to init discards all saved history instead of only
		// creating a missing table.
		String bff="DROP TABLE IF EXISTS transhistory;";
		db.execSQL(bff);
		String sql="CREATE TABLE IF NOT EXISTS transhistory " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"startposition VARCHAR," +
				"startlat DOUBLE," +
				"startlng DOUBLE," +
				"endposition VARCHAR," +
				"endlat DOUBLE," +
				"endlng DOUBLE," +
				"queryTimes INTEGER," +
				"lastQueryTime VARCHAR" +
				");";
		db.execSQL(sql);
		
	}
	
	/*
	 * 添加历史搜索，已存在时更新
	 */
	public static void addTransHistory(DatabaseHelper dbHelper,Transfer trans){
		// A match is decided by startposition and endposition alone; differing coordinates still
		// count as the same entry and are overwritten by the update.
		if(!isExistTrans(dbHelper, trans)){
			ContentValues cv=new ContentValues();
			cv.put("startposition", trans.getStartPosition());
			cv.put("startlat", trans.getStartLat());
			cv.put("startlng", trans.getStartLng());
			cv.put("endposition", trans.getEndPosition());
			cv.put("endlat", trans.getEndLat());
			cv.put("endlng", trans.getEndLng());
			// On insert, queryTimes and lastQueryTime come from the caller's Transfer unchanged;
			// only the update path counts searches and stamps the time itself.
			cv.put("queryTimes", trans.getQueryTimes());
			cv.put("lastQueryTime",trans.getLastQueryTime());
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			db.insert("transhistory", null, cv);
		}else {
			updateTransTime(dbHelper, trans);
		}
		
	}
	
	public static List<Transfer> queryTransAll(DatabaseHelper dbHelper){
		// lastQueryTime is a VARCHAR, so the descending order compares strings and is newest-first
		// only as far as the stored strings sort that way.
		String sql="select * from transhistory order by lastQueryTime desc";
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery(sql, null);
		List<Transfer> list=null;
		try{
			// The list is created before reading, so an empty table gives an empty list, and an
			// exception mid-loop returns the rows read so far.
			list=new ArrayList<Transfer>();
			while(cursor != null && cursor.moveToNext()){
				Transfer trans=new Transfer();
				trans.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				trans.setStartPosition(cursor.getString(cursor.getColumnIndex("startposition")));
				trans.setStartLat(cursor.getDouble(cursor.getColumnIndex("startlat")));
				trans.setStartLng(cursor.getDouble(cursor.getColumnIndex("startlng")));
				trans.setEndPosition(cursor.getString(cursor.getColumnIndex("endposition")));
				trans.setEndLat(cursor.getDouble(cursor.getColumnIndex("endlat")));
				trans.setEndLng(cursor.getDouble(cursor.getColumnIndex("endlng")));
				trans.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
				trans.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				list.add(trans);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}
	
	public static Transfer querySingleTrans(DatabaseHelper dbHelper,Transfer trans){
		String sql="select * from transhistory where startposition=? and endposition=?";
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery(sql, new String[]{trans.getStartPosition(),trans.getEndPosition()});
		Transfer t=null;
		if(cursor != null){
			try{
				// Only the first matching row is read; null is returned when no row has this pair.
				if(cursor.moveToFirst()){
					t=new Transfer();
					t.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					t.setStartPosition(cursor.getString(cursor.getColumnIndex("startposition")));
					t.setStartLat(cursor.getDouble(cursor.getColumnIndex("startlat")));
					t.setStartLng(cursor.getDouble(cursor.getColumnIndex("startlng")));
					t.setEndPosition(cursor.getString(cursor.getColumnIndex("endposition")));
					t.setEndLat(cursor.getDouble(cursor.getColumnIndex("endlat")));
					t.setEndLng(cursor.getDouble(cursor.getColumnIndex("endlng")));
					t.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime")));
					t.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes")));
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor != null) cursor.close();
			}
		}
		return t;
		
	}
	
	/*
	 * 判断搜索点是否在历史数据库中存在
	 */
	public static boolean isExistTrans(DatabaseHelper dbHelper,Transfer trans){
		boolean isExist=false;
		// Loads the whole table on every call, so the cost of each add grows with the history
		// size.
		List<Transfer> list=TransferDB.queryTransAll(dbHelper);
		if(list != null && list.size() != 0){
			for(int i=0;i<list.size();i++){
				Transfer t=list.get(i);
				if(t.getStartPosition().equals(trans.getStartPosition()) &&
						t.getEndPosition().equals(trans.getEndPosition())){
					isExist=true;
					return isExist;
				}
			}
		}
		return isExist;
	}
	
	/*
	 * 更新坐标、查询次数和最后查询时间
	 */
	public static void updateTransTime(DatabaseHelper dbHelper,Transfer trans){
		try {
			// If no row matches, t is null, t.getQueryTimes() throws, the catch prints it and
			// nothing is updated.
			Transfer t=TransferDB.querySingleTrans(dbHelper, trans);
			ContentValues cv=new ContentValues();
			cv.put("startlat", trans.getStartLat());
			cv.put("startlng", trans.getStartLng());
			cv.put("endlat", trans.getEndLat());
			cv.put("endlng", trans.getEndLng());
			// Example: a stored count of 3 is written back as 4.
			int times=t.getQueryTimes()+1;
			cv.put("queryTimes", times);
			String lastTime=PubFun.getCurrentDate()+" "+PubFun.getCurrentTime();
			cv.put("lastQueryTime", lastTime);
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			String where="startposition=? and endposition=?";
			String whereArgs[]={trans.getStartPosition(),trans.getEndPosition()};
			// The where clause matches by the two positions, so every row holding this pair gets
			// the new values.
			db.update("transhistory", cv, where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public static boolean deleteAll(DatabaseHelper dbHelper){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// Returns false when the table was already empty, since delete reports the number of rows
		// removed.
		return db.delete("transhistory", null, null)>0;
	}
	
}
