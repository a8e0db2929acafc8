/*
 * Keeps a search history of places in the searchpoi table, one row per distinct name and address
 * pair, with a use counter and a last-search time stamp. addSearchPoi asks isExistPoi, which scans
 * every row returned by queryAllPoi, and then either inserts a new row or hands off to
 * updatePoiTransTime. The history can be listed newest first by the stored time text, or cleared
 * entirely.
 */
package com.pelbevo.wbus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询记录表
 */
public class SearchPoiDB {
    public static void init(SQLiteDatabase db){
        // Dropping first means each call discards all saved history before creating the empty
        // table.
        String sql = "DROP TABLE IF EXISTS searchpoi;";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS searchpoi (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "position VARCHAR,address VARCHAR," +
                "lat DOUBLE," +
                "lng DOUBLE," +
                "queryTimes INTEGER,lastQueryTime VARCHAR)" ;
        db.execSQL(sql);
    }

	/**
	 * 添加查询记录
	 * @param databaseHelper
	 * @param poiInfo
	 */
	public static void addSearchPoi(DatabaseHelper databaseHelper, PoiInfo poiInfo){
		ContentValues values = new ContentValues();
        // Identity is the name plus address pair, found by loading and scanning the whole table,
        // so the cost of each add grows with the size of the history.
        if(!isExistPoi(databaseHelper, poiInfo)){
            values.put("position", poiInfo.getName());
            values.put("address", poiInfo.getAddress());
            values.put("lat", poiInfo.getLat());
            values.put("lng", poiInfo.getLng());
            // The stored counter is the caller's count plus one, e.g. a new PoiInfo holding 0 is
            // stored with 1.
            values.put("queryTimes", poiInfo.getQueryTimes() + 1);
            values.put("lastQueryTime", PubFun.getCurrentDate() + " " + PubFun.getCurrentTime());
            databaseHelper.getReadableDatabase().insert("searchpoi", null, values);
        }else{	//更新最后查询时间
            updatePoiTransTime(databaseHelper, poiInfo);
        }
			
	}
	
	/**
	 * 查询全部查询记录
	 */
	public static List<PoiInfo> queryAllPoi(DatabaseHelper databaseHelper){
		// Sorts on the stored time text, so the order is newest first only as far as the text from
		// PubFun sorts in time order.
		String sql = "select * from searchpoi order by lastQueryTime desc";
		List<PoiInfo> poiInfoList = new ArrayList<PoiInfo>();
		Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(sql, null);
		while(cursor!=null && cursor.moveToNext()){
			PoiInfo poiInfo = new PoiInfo();
			poiInfo.setLat(cursor.getInt(cursor.getColumnIndex("lat"))) ;
			poiInfo.setLng(cursor.getInt(cursor.getColumnIndex("lng"))) ;
			poiInfo.setAddress(cursor.getString(cursor.getColumnIndex("address"))) ;
			poiInfo.setName(cursor.getString(cursor.getColumnIndex("position"))) ;
			poiInfo.setLastQueryTime(cursor.getString(cursor.getColumnIndex("lastQueryTime"))) ;
			poiInfo.setQueryTimes(cursor.getInt(cursor.getColumnIndex("queryTimes"))) ;
			poiInfoList.add(poiInfo);
		}
		if(cursor!=null) cursor.close();
		return poiInfoList ;
	}
	
	/**
	 * 判断该记录是否存在
	 * @param poiInfo
	 * @return
	 */
	public static boolean isExistPoi(DatabaseHelper databaseHelper, PoiInfo poiInfo){
		List<PoiInfo> poiInfoList = queryAllPoi(databaseHelper);
		if(poiInfoList==null || poiInfoList.size()==0) return false ;
		else{
			for(int i=0 ; i<poiInfoList.size() ; i++){
				PoiInfo tmpPoiInfo = poiInfoList.get(i);
				// The comparison is exact and case-sensitive on both fields; a null address or
				// name in the argument throws NullPointerException.
				if(poiInfo.getAddress().equals(tmpPoiInfo.getAddress()) && poiInfo.getName().equals(tmpPoiInfo.getName()))
					return true ;
			}
			return false ;
		}
	}
	
	/**
	 * 更新查询时间
	 * @param databaseHelper
	 * @param poiInfo
	 */
	public static void updatePoiTransTime(DatabaseHelper databaseHelper, PoiInfo poiInfo){
		try{
		ContentValues values = new ContentValues();
		// The new count comes from the caller's object plus one, not from the stored row, e.g.
		// passing a PoiInfo holding 3 stores 4 whatever the row held; every row with the same
		// address and name is updated.
		values.put("queryTimes", poiInfo.getQueryTimes() + 1);
		values.put("lastQueryTime", PubFun.getCurrentDate()+" "+PubFun.getCurrentTime());
		databaseHelper.getReadableDatabase().update("searchpoi", values, "address=? and position=?", new String[]{poiInfo.getAddress(), poiInfo.getName()});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除全部搜索记录
	 */
	public static boolean deleteAllPoi(DatabaseHelper databaseHelper){
		// Returns true only if at least one row was removed, so clearing an already empty history
		// gives false.
		return databaseHelper.getReadableDatabase().delete("searchpoi", null, null)>0 ;
	}
	
}
