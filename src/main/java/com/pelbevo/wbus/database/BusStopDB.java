/*
 * Keeps bus stops for one city in a per-city SQLite table named busstop plus the city code, each
 * row holding a name, an id and two DOUBLE columns, jingdu and weidu. changeCity creates that
 * table and a stopName index, and the instance methods then address it through the shared static
 * cityCode. Lookups return one stop by id or exact name, every stop, or the stops whose name
 * contains a term. insertOrUpdateBusStop merges a batch in one transaction, deciding for each stop
 * between update, delete, insert or skip.
 */
package com.pelbevo.wbus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevo.wbus.model.BusStop;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交站点表
 */
public class BusStopDB {
	/**
	 * Static, so every instance uses the city code passed to the most recent constructor.
	 */
	private static String cityCode;

    public BusStopDB(String cityCode) {
        this.cityCode = cityCode;
    }

    public  static void init(SQLiteDatabase db){
        // Renames busstop to busstop218; throws if the source table is missing or the target name
        // already exists.
        String sql = "ALTER TABLE busstop RENAME TO busstop218" ;
        db.execSQL(sql);

    }
    public static void changeCity(DatabaseHelper databaseHelper ,String cityCode){
        // The table name is busstop followed directly by the code, e.g. 218 gives busstop218; IF
        // NOT EXISTS keeps an existing table and its rows.
        String sql = "CREATE TABLE IF NOT EXISTS busstop"
				+ cityCode
				+ "(stopName VARCHAR , stopId VARCHAR ,weidu DOUBLE ,jingdu DOUBLE)";
        databaseHelper.getReadableDatabase().execSQL(sql);

        sql = "create index if not exists busstop_"
                + cityCode
                + "_stopName_idx on busstop" + cityCode +" (stopName ASC );";
        databaseHelper.getReadableDatabase().execSQL(sql);
    }

	
	/**
	 * 根据stopId 查询站点
	 * @return
	 */
	public BusStop queryBusStopByStopId(DatabaseHelper databaseHelper, String stopId) {
		Cursor cursor = null;
		BusStop busStop = null;
		// The query sits outside the try, so a failure such as a missing table reaches the caller;
		// an empty result returns null, and with duplicate stopIds only the first row is used.
		cursor = databaseHelper.getReadableDatabase().query("busstop" + cityCode, null,
				"stopId=?", new String[] { stopId }, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				busStop = new BusStop();
				busStop.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				busStop.setStopName(cursor.getString(cursor.getColumnIndex("stopName")));
				busStop.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				busStop.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return busStop;
	}

    /**
     * 查询全部站点
     * @return
     */
    public  ArrayList<BusStop>  queryAllBusStop(DatabaseHelper databaseHelper) {
        ArrayList<BusStop> list = new ArrayList<BusStop>();
        // Unfiltered read of the whole city table; an empty table gives an empty list, and an
        // error mid-read returns the stops read so far.
        String sql = "select * from busstop" + cityCode ;
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(sql, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                BusStop busStop = new BusStop();
                busStop.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
                busStop.setStopName(cursor.getString(cursor.getColumnIndex("stopName")));
                busStop.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
                busStop.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
                list.add(busStop);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list ;
    }
	
	/**
	 * 根据站点名称查询站点
	 * @param databaseHelper
	 * @param stopName
	 * @return
	 */
	public BusStop queryBusStopByStopName(DatabaseHelper databaseHelper, String stopName) {
		Cursor cursor = null;
		BusStop busStop = null;
		// Exact match on stopName; when several stops share a name only the first returned row is
		// mapped.
		cursor = databaseHelper.getReadableDatabase().query("busstop" + cityCode, null,
				"stopName=?", new String[] { stopName }, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				busStop = new BusStop();
				busStop.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
				busStop.setStopName(cursor.getString(cursor.getColumnIndex("stopName")));
				busStop.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
				busStop.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return busStop;
	}

    /**
     * 根据站点名称查询站点 模糊搜索
     * @param databaseHelper
     * @param stopNameKey
     * @return
     */
    public List<BusStop> queryBusStopByLikeName(DatabaseHelper databaseHelper, String stopNameKey) {
        List<BusStop> list = new ArrayList<BusStop>();
        BusStop busStop = null;
        String sql = "select * from busstop" + cityCode + " where stopName LIKE ?";
        // Matches any stopName containing the key, e.g. park becomes the pattern %park%; % or _ in
        // the key also act as wildcards.
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(sql, new String[]{"%" + stopNameKey + "%"});
        try {
            while (cursor != null && cursor.moveToNext()) {
                busStop = new BusStop();
                busStop.setStopId(cursor.getString(cursor.getColumnIndex("stopId")));
                busStop.setStopName(cursor.getString(cursor.getColumnIndex("stopName")));
                busStop.setJingdu(cursor.getDouble(cursor.getColumnIndex("jingdu")));
                busStop.setWeidu(cursor.getDouble(cursor.getColumnIndex("weidu")));
                list.add(busStop);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
	
	/*
	 * 插入或者更新站点
	 */
	public void insertOrUpdateBusStop(DatabaseHelper databaseHelper, List<BusStop> busStops) {
		// One transaction for the batch: a thrown exception is printed, skips
		// setTransactionSuccessful and rolls back every change made so far.
		databaseHelper.getReadableDatabase().beginTransaction();
		try {
			for (int k = 0; k < busStops.size(); k++) {
                BusStop busStop = busStops.get(k);
                // stopId alone decides between update and insert; the lookup uses the same
                // connection and so sees rows written earlier in this batch.
                BusStop tmpBusStop = queryBusStopByStopId(databaseHelper, busStop.getStopId());
                ContentValues values = new ContentValues();
                values.put("stopId", busStop.getStopId());
                values.put("stopName", busStop.getStopName());
                values.put("jingdu", busStop.getJingdu());
                values.put("weidu", busStop.getWeidu());
                if (tmpBusStop != null) {	//已经存在则判断站点是否过期，过期则删除，不过期更新
                    if(busStop.getStopName().equals("--"))
                        deleteBusStop(databaseHelper, busStop.getStopId());
                    else
                        databaseHelper.getReadableDatabase().update("busstop" + cityCode, values, "stopId=?",
                                new String[] { busStop.getStopId() });
                } else {	//不存在则插入
                    // A new stop named -- is skipped rather than inserted, so the marker only
                    // removes stops already stored; a null stopName throws and rolls back the
                    // batch.
                    if(!busStop.getStopName().equals("--"))
                        databaseHelper.getReadableDatabase().insertOrThrow("busstop" + cityCode, null, values);
                }
			}
			databaseHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			databaseHelper.getReadableDatabase().endTransaction();
		}

	}

    /*
     * 删除离线巴士站点
     */
    public void deleteBusStop(DatabaseHelper databaseHelper, String stopId) {
        // Deletes every row with this stopId from the current city's table.
        databaseHelper.getReadableDatabase().delete("busstop" + cityCode, "stopId=?",
                new String[] { stopId });
    }

}
