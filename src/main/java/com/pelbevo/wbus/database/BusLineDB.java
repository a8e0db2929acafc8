/*
 * Stores bus lines for one city in a per-city SQLite table named busLine plus the city code.
 * changeCity creates that table and an index on lineName, and every instance method then addresses
 * the table through the shared static cityCode. Lookups map each row's nine columns onto a
 * BusLine: by lineId, by lineNo and direction, by lineNo across all directions, or by a substring
 * of lineName. insertOrUpdateBusLine merges a downloaded batch in one transaction, using the
 * lineId lookup to choose between update, delete and insert. changeCity must have run for the
 * current code before the queries are used, or the table does not exist.
 */
package com.pelbevo.wbus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbevo.wbus.model.BusLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 			线路表
 */
public class BusLineDB {
   	/**
   	 * Static, so the constructor's assignment is seen by every instance: the city of the most
   	 * recently constructed BusLineDB decides which table all of them read and write.
   	 */
   	private static String cityCode;

    public BusLineDB(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Renames the existing busline table to busline218 on the given connection; execSQL throws if
     * busline is absent or busline218 already exists.
     */
    public static void init(SQLiteDatabase db){
        String sql = "ALTER TABLE busline RENAME TO busline218" ;
        db.execSQL(sql);

    }
    /**
     * 更改城市
     * @param databaseHelper
     * @param cityCode
     */
    public static void changeCity(DatabaseHelper databaseHelper ,String cityCode){
        // IF NOT EXISTS leaves an existing table and its rows untouched on repeated calls; the
        // city code is concatenated straight into the table name, so it must form a valid
        // identifier, for example 218 gives busLine218.
        String sql = "CREATE TABLE IF NOT EXISTS busLine"
                + cityCode
                + " (" +
                "startStopName VARCHAR , " +
				"endStopName VARCHAR , " +
				"firstTime VARCHAR , " +
				"intervalTime VARCHAR , " +
				"lastTime VARCHAR , " +
				"lineId VARCHAR , " +
				"lineName VARCHAR , " +
				"lineNo VARCHAR , " +
				"direction INTEGER)" ;
        databaseHelper.getReadableDatabase().execSQL(sql);

        // The index name also embeds the city code, so creating the lineName index for a second
        // city does not collide with the first city's index.
        sql = "create index if not exists busline_"
                + cityCode
                + "_lineName_idx on busLine" + cityCode +" (lineName ASC );";
        databaseHelper.getReadableDatabase().execSQL(sql);
    }

	/**
	 * 根据lineId查询
     * @param databaseHelper
	 * @return
	 */
	public BusLine queryBusLineByLineId(DatabaseHelper databaseHelper, String lineId) {
		Cursor cursor = null;
		BusLine busLine = null;
		try {
			// Only the first matching row is read, so any duplicates are ignored. Any exception,
			// including a missing table, is swallowed and yields null, which insertOrUpdateBusLine
			// treats as not stored yet.
			cursor = databaseHelper.getReadableDatabase().query("busLine" + cityCode, null,
					"lineId=?", new String[] { lineId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				busLine = new BusLine();
				busLine.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				busLine.setEndStopName(cursor.getString(cursor.getColumnIndex("endStopName")));
				busLine.setFirstTime(cursor.getString(cursor.getColumnIndex("firstTime")));
				busLine.setIntervalTime(cursor.getString(cursor.getColumnIndex("intervalTime")));
				busLine.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
				busLine.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				busLine.setLineName(cursor.getString(cursor.getColumnIndex("lineName")));
				busLine.setLineNo(cursor.getString(cursor.getColumnIndex("lineNo")));
				busLine.setStartStopName(cursor.getString(cursor.getColumnIndex("startStopName")));
			}
		} catch (Exception e) {

        } finally {
			if (cursor != null)
				cursor.close();
		}
		return busLine;
	}	
	
	/**
	 * 查询
	 * @param databaseHelper
	 * @param lineNo
	 * @return
	 */
	public BusLine queryBusLine(DatabaseHelper databaseHelper, String lineNo,int direction) {
		Cursor cursor = null;
		BusLine busLine = null;
		// Unlike queryBusLineByLineId, the query runs before the try, so an error here, such as a
		// missing city table, reaches the caller instead of returning null. direction is bound as
		// text, e.g. lineNo 5 and direction 1 give the arguments "5" and "1".
		cursor = databaseHelper.getReadableDatabase().query("busLine" + cityCode, null,
                "lineNo=? and direction=?", new String[] { lineNo,String.valueOf(direction) }, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				busLine = new BusLine();
				busLine.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
				busLine.setEndStopName(cursor.getString(cursor.getColumnIndex("endStopName")));
				busLine.setFirstTime(cursor.getString(cursor.getColumnIndex("firstTime")));
				busLine.setIntervalTime(cursor.getString(cursor.getColumnIndex("intervalTime")));
				busLine.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
				busLine.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
				busLine.setLineName(cursor.getString(cursor.getColumnIndex("lineName")));
				busLine.setLineNo(cursor.getString(cursor.getColumnIndex("lineNo")));
				busLine.setStartStopName(cursor.getString(cursor.getColumnIndex("startStopName")));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return busLine;
	}
	/**
	 * 查询
	 * @param databaseHelper
	 * @param lineNo
	 * @return
	 */
	public List<BusLine> queryValidBusLine(DatabaseHelper databaseHelper, String lineNo) {
        List<BusLine> list = new ArrayList<BusLine>();
		// Returns every row with this lineNo whatever its direction, so a line stored in both
		// directions yields two entries; no match gives an empty list, and an error part way
		// through returns the rows read so far.
		String sql = "select * from busLine" + cityCode + " where lineNo=?";
		Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(sql, new String[]{lineNo});
		try {
			while (cursor != null && cursor.moveToNext()) {
				BusLine busLine = new BusLine();
                busLine.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
                busLine.setEndStopName(cursor.getString(cursor.getColumnIndex("endStopName")));
                busLine.setFirstTime(cursor.getString(cursor.getColumnIndex("firstTime")));
                busLine.setIntervalTime(cursor.getString(cursor.getColumnIndex("intervalTime")));
                busLine.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
                busLine.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
                busLine.setLineName(cursor.getString(cursor.getColumnIndex("lineName")));
                busLine.setLineNo(cursor.getString(cursor.getColumnIndex("lineNo")));
                busLine.setStartStopName(cursor.getString(cursor.getColumnIndex("startStopName")));
                list.add(busLine);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

    /**
     * 根据线路名(模糊查询)
     * @param databaseHelper
     * @param lineName
     * @return
     */
    public List<BusLine> queryBusLineByLikeName(DatabaseHelper databaseHelper, String lineName) {
        List<BusLine> list = new ArrayList<BusLine>();
        String sql = "select * from busLine" + cityCode + " where lineName LIKE ?";
        // The term is wrapped as %term%, so 12 matches any lineName containing 12; a % or _ in the
        // input also acts as a wildcard, and a null term becomes the literal text null through
        // string concatenation.
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(sql, new String[]{"%" + lineName + "%"});
        try {
            while (cursor != null && cursor.moveToNext()) {
                BusLine busLine = new BusLine();
                busLine.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
                busLine.setEndStopName(cursor.getString(cursor.getColumnIndex("endStopName")));
                busLine.setFirstTime(cursor.getString(cursor.getColumnIndex("firstTime")));
                busLine.setIntervalTime(cursor.getString(cursor.getColumnIndex("intervalTime")));
                busLine.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
                busLine.setLineId(cursor.getString(cursor.getColumnIndex("lineId")));
                busLine.setLineName(cursor.getString(cursor.getColumnIndex("lineName")));
                busLine.setLineNo(cursor.getString(cursor.getColumnIndex("lineNo")));
                busLine.setStartStopName(cursor.getString(cursor.getColumnIndex("startStopName")));
                list.add(busLine);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
	
	/*
	 * 插入或者更新
	 */
	public void insertOrUpdateBusLine(DatabaseHelper databaseHelper, List<BusLine> busLines) {
		// All writes of the batch share one transaction: if any step throws, the exception is
		// swallowed, setTransactionSuccessful is skipped and endTransaction rolls back every
		// change of the batch.
		databaseHelper.getReadableDatabase().beginTransaction();
		try {
			for (int k = 0; k < busLines.size(); k++) {
				BusLine busLine = busLines.get(k);
				// Existence is decided by lineId alone; the lookup runs on the same connection, so
				// it sees rows written earlier in this transaction, and a batch holding the same
				// lineId twice inserts it once and then updates it.
				BusLine tmpBusLine = queryBusLineByLineId(databaseHelper, busLine.getLineId());
				ContentValues values = new ContentValues();
				values.put("direction", busLine.getDirection());
				values.put("endStopName", busLine.getEndStopName());
				values.put("firstTime", busLine.getFirstTime());
				values.put("intervalTime", busLine.getIntervalTime());
				values.put("lastTime", busLine.getLastTime());
				values.put("lineId", busLine.getLineId());
				values.put("lineName", busLine.getLineName());
				values.put("lineNo", busLine.getLineNo());
				values.put("startStopName", busLine.getStartStopName());
				// A stored line whose incoming lineNo is -- is deleted rather than updated; a null
				// lineNo throws here and rolls back the whole batch.
				if (tmpBusLine != null) {	//已经存在则判断线路是否过期，过期则删除，不过期更新
					if(busLine.getLineNo().equals("--"))
						deleteBusLine(databaseHelper, busLine.getLineId());
					else
						databaseHelper.getReadableDatabase().update("busLine" + cityCode, values, "lineId=?",
								new String[] { busLine.getLineId() });
				} else {	//不存在则插入
						// New lineIds are inserted even when their lineNo is --; insertOrThrow
						// turns a failed insert into an exception, which aborts the whole batch.
						databaseHelper.getReadableDatabase().insertOrThrow("busLine" + cityCode, null, values);
				}
			}
			databaseHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			
		} finally {
			databaseHelper.getReadableDatabase().endTransaction();
		}
	}

	/*
	 * 删除离线巴士线路
	 */
	public void deleteBusLine(DatabaseHelper databaseHelper, String lineId) {
		// Removes every row with this lineId from the current city's table, inside the caller's
		// transaction when reached from insertOrUpdateBusLine.
		databaseHelper.getReadableDatabase().delete("busLine" + cityCode, "lineId=?",
				new String[] { lineId });
	}

}
