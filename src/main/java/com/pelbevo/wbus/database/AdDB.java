/*
 * Stores ad rules and ads in two SQLite tables and works out which ads to show. Each ad_type row
 * ties a cid and a close flag to a stop code, a line list, a stop list or, for type "4", a point
 * plus a radius, and ad rows share that cid. A lookup takes two steps: queryCid or
 * queryLocationCid turns a match into a "cid,isClose" string, then queryAd or queryLocationAd
 * loads each ad with that cid into an AdCatelog. init must run before any insert or query.
 */
package com.pelbevo.wbus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.wbus.model.Ad;
import com.pelbevo.wbus.model.AdCatelog;
import com.pelbevo.wbus.model.AdType;

import java.util.ArrayList;
import java.util.List;

public class AdDB {
	public static final String AdType = "ad_type";
	public static final String Ad = "ad";

	/**
	 * IF NOT EXISTS lets this run on every open without dropping stored rows; jingdu and weidu
	 * hold longitude and latitude, as queryLocationCid reads them.
	 */
	public static void init(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ AdType
				+ " ( cid VARCHAR,isClose VARCHAR,codeName VARCHAR,lineNumber VARCHAR,stopName VARCHAR,jingdu DOUBLE,weidu DOUBLE,radius INTEGER,type VARCHAR)";
		db.execSQL(sql);
		String toExc = "CREATE TABLE IF NOT EXISTS "
				+ Ad
				+ " ( id VARCHAR,cid VARCHAR,picUrl VARCHAR,xpicUrl VARCHAR,link VARCHAR,showType VARCHAR)";
		db.execSQL(toExc);
	}

	public static void insertAdType(DatabaseHelper db, AdType adType) {
		ContentValues values = new ContentValues();
		values.put("cid", adType.getCid());
		values.put("isClose", adType.getIsClose());
		values.put("codeName", adType.getCodeName());
		// Wrapping the list in leading and trailing commas lets queryCid match whole entries with
		// LIKE '%,value,%'; e.g. "3,12" is stored as ",3,12," so value "12" matches ",12,".
		values.put("lineNumber", "," + adType.getLineNumber() + ",");
		// Uses the same comma wrapping as lineNumber, so the stopName LIKE search also matches
		// only whole entries.
		values.put("stopName", "," + adType.getStopName() + ",");
		values.put("jingdu", adType.getJingdu());
		values.put("weidu", adType.getWeidu());
		values.put("radius", adType.getRadius());
		values.put("type", adType.getType());
		db.getWritableDatabase().insert(AdType, null, values);
	}
	public static void insertAd(DatabaseHelper db, Ad ad) {
		ContentValues values = new ContentValues();
		values.put("id", ad.getAdId());
		values.put("cid", ad.getCid());
		values.put("picUrl", ad.getPicUrl());
		values.put("xpicUrl", ad.getXpicUrl());
		values.put("link", ad.getLink());
		values.put("showType", ad.getShowType());
		db.getWritableDatabase().insert(Ad, null, values);
	}

	/**
	 * Deletes every row but keeps the table; table is pasted into the SQL, so it must be one of
	 * the table-name constants.
	 */
	public static void removeTable(DatabaseHelper db,
			String table) {
		String sql = "delete from " + table;
		db.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Type "1" matches codeName exactly, while "2" and "3" look for a whole comma-delimited entry
	 * in lineNumber or stopName; any other type matches nothing. Only the first matching row is
	 * read. A miss, or an exception (printed), returns just ",".
	 */
	public static String queryCid(DatabaseHelper db, String type, String value) {
		String cid = "";
		String isClose = "";
		Cursor c = null;
		try {
			if (type.equals("1")) {
				// 站牌编码
				String selectSql = "select * from " + AdType
						+ " where codeName =?";
				c = db.getReadableDatabase().rawQuery(selectSql,
						new String[] { value });
				if (c != null && c.moveToFirst()) {
					cid = c.getString(c.getColumnIndex("cid"));
					isClose = c.getString(c.getColumnIndex("isClose"));
				}
			} else if (type.equals("2")) {
				// 线路名称
				String selectSql = "select * from " + AdType + " where lineNumber LIKE ?";
				c = db.getReadableDatabase()
						.rawQuery(
								selectSql,
								new String[] { "%," + value
										+ ",%" });
				if (c != null && c.moveToFirst()) {
					cid = c.getString(c.getColumnIndex("cid"));
					isClose = c.getString(c.getColumnIndex("isClose"));
				}
			} else if (type.equals("3")) {
				// 站点名称
				String selectSql = "select * from " + AdType + " where stopName LIKE ?";
				c = db.getReadableDatabase()
						.rawQuery(
								selectSql,
								new String[] { "%," + value
										+ ",%" });
				if (c != null && c.moveToFirst()) {
					cid = c.getString(c.getColumnIndex("cid"));
					isClose = c.getString(c.getColumnIndex("isClose"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return cid + "," + isClose;
	}

	public static AdCatelog queryAd(DatabaseHelper db, String type, String value) {
		AdCatelog obj = new AdCatelog();
		List<Ad> l = new ArrayList<Ad>();
		Cursor c = null;
		try {
			String data = queryCid(db, type, value);
			// A bare "," means no rule matched, and the catalog is returned with neither closeable
			// nor an ad list set.
			if(!data.equals(",")){
				// Any exception here or while reading ads is swallowed, so the caller gets the
				// catalog as filled up to that point.
				String cid = data.split(",")[0];
				String iuClose = data.split(",")[1];
				obj.setCloseable(iuClose);
				c = db.getReadableDatabase().query(Ad, null,"cid=?", new String[]{cid}, null, null, null);
				while (c != null && c.moveToNext()) {
					Ad adObj = new Ad();
					adObj.setAdId(c.getString(c.getColumnIndex("id")));
					adObj.setCid(c.getString(c.getColumnIndex("cid")));
					adObj.setLink(c.getString(c.getColumnIndex("link")));
					adObj.setPicUrl(c.getString(c.getColumnIndex("picUrl")));
					adObj.setXpicUrl(c.getString(c.getColumnIndex("xpicUrl")));
					adObj.setShowType(c.getString(c.getColumnIndex("showType")));
					l.add(adObj);
				}
				obj.setAdlist(l);
			}
		} catch (Exception e) {
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return obj;
	}

	public static String queryLocationCid(DatabaseHelper db,double jingdu,double weidu) {
		String cid = "";
		String isClose = "";
		Cursor c = null;
		// Coordinates become integer microdegrees with latitude first; for example, weidu 30.5
		// gives 30500000.
		GeoPoint myGeoPoint = new GeoPoint((int)(weidu*1E6), (int)(jingdu*1E6));
		try {
			String selectSql = "select * from " + AdType + " where type=?";
			c = db.getReadableDatabase()
					.rawQuery(
							selectSql,
							new String[] { "4" });
			// Rows are checked in cursor order and the first whose radius covers the distance
			// wins. The distance is truncated to an int, so with radius 500 a distance of 500.9
			// becomes 500 and still matches.
			while(c!=null&&c.moveToNext()){
				double j = c.getDouble(c.getColumnIndex("jingdu"));
				double w = c.getDouble(c.getColumnIndex("weidu"));
				int r = c.getInt(c.getColumnIndex("radius"));
				GeoPoint geo = new GeoPoint((int)(w*1E6), (int)(j*1E6));
				int dis = (int) DistanceUtil.getDistance(myGeoPoint, geo);
				if(r>=dis){
					cid = c.getString(c.getColumnIndex("cid"));
					isClose = c.getString(c.getColumnIndex("isClose"));
					break;
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return cid + "," + isClose;
	}

	/**
	 * Works like queryAd, but the cid comes from the location match; when no type "4" row is in
	 * range, the catalog stays empty.
	 */
	public static AdCatelog queryLocationAd(DatabaseHelper db, double jingdu,double weidu) {
		AdCatelog obj = new AdCatelog();
		List<Ad> l = new ArrayList<Ad>();
		Cursor c = null;
		try {
			String data = queryLocationCid(db, jingdu,weidu);
			if(!data.equals(",")){
				String cid = data.split(",")[0];
				String iuClose = data.split(",")[1];
				obj.setCloseable(iuClose);
				c = db.getReadableDatabase().query(Ad, null,"cid=?", new String[]{cid}, null, null, null);
				while (c != null && c.moveToNext()) {
					Ad adObj = new Ad();
					adObj.setAdId(c.getString(c.getColumnIndex("id")));
					adObj.setCid(c.getString(c.getColumnIndex("cid")));
					adObj.setLink(c.getString(c.getColumnIndex("link")));
					adObj.setPicUrl(c.getString(c.getColumnIndex("picUrl")));
					adObj.setXpicUrl(c.getString(c.getColumnIndex("xpicUrl")));
					adObj.setShowType(c.getString(c.getColumnIndex("showType")));
					l.add(adObj);
				}
				obj.setAdlist(l);
			}
		} catch (Exception e) {
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return obj;
	}
	
}
