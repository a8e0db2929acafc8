/*
 * Static helpers over the per-city bus tables and the history, favourites, transfer and POI
 * stores. Callers pass a DatabaseHelper and usually a city code; each method either forwards to a
 * *DB class or runs its own SQL against tables whose names end with the city code, such as
 * busLine<code> and busstop<code>. Results are reshaped here: history and favourites get their two
 * most-queried entries moved to the front, nearby stops are filtered by distance, and line lookups
 * by number and direction are memoised in a static map. Toggling a favourite and importing
 * favourites from the server both build BusLineCollected records with default sound settings
 * before storing them.
 */
package com.pelbevo.wbus.database;

import android.content.Context;
import android.database.Cursor;

import com.pelbevo.core.util.GetRingStore;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.util.Tools;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.model.BusEntity;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.PoiInfo;
import com.pelbevo.wbus.model.Transfer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公交业务层
 */
public class BusDbHelper {
	/**
	 * Process-wide cache keyed "cityCode:lineNo:direction"; entries are never evicted.
	 */
	private static Map<String, BusLine> busMaps = new HashMap<String, BusLine>();

	/**
	 * Deletes, one at a time through deleteBusLine, each line that queryValidBusLine returns for
	 * the "--" argument; a null or empty result deletes nothing.
	 */
	public static void deleteValidLine(DatabaseHelper dbhelper, String cityCode)
			throws SQLException {
		BusLineDB busLineDB = new BusLineDB(cityCode);
		List<BusLine> listBusLine = busLineDB.queryValidBusLine(dbhelper, "--");

		if (listBusLine != null && listBusLine.size() > 0) {
			for (BusLine busline : listBusLine) {
				busLineDB.deleteBusLine(dbhelper, busline.getLineId());
			}
		}
	}

	/**
	 * 清除多条历史记录
	 */
	public static void deleteHistory(DatabaseHelper helper, String cityCode,
			List<BusEntity> list) {
		// The cityCode argument is unused, because each entity is deleted by its own id and its
		// own city code.
		BusHistoryDB.deleteLineHistory(helper, list);
	}

	/**
	 * 清除多条收藏
	 */
	public static void deleteCollected(DatabaseHelper helper, String cityCode,
			List<BusLineCollected> list) {
		// A null or empty list skips the batch delete entirely.
		if (list != null && list.size() > 0) {
			BusLineCollectedDB.deleteMultiLineCollected(helper, list);
		}
	}
	
	/**
	 * 清除单条收藏
	 */
	public static void deleteSingleCollected(DatabaseHelper helper, BusLineCollected busLineCollected) {
		BusLineCollectedDB.deleteSingleiLineCollected(helper, busLineCollected); 
	}

	/**
	 * 获取查询历史记录
	 */
	public static List<BusEntity> queryBusLineHistory(DatabaseHelper helper,
			String cityCode) {
		// 查询次数最多的两条记录排在最前
		List<BusEntity> listHistory = BusHistoryDB.queryBusHistoryAll(helper,
				cityCode);

		// Two passes, run only when there are at least two entries: the highest queryTimes moves
		// to index 0, then the highest of the rest moves to index 1, and the others keep the
		// query's lastQueryTime order. Strict < keeps the earlier entry on ties. Example: counts
		// [A3,B7,C5,D7] pick B first, giving [B7,A3,C5,D7]; D then beats C, giving [B7,D7,A3,C5].
		if (listHistory != null && listHistory.size() >= 2) {
			BusEntity maxFirst = null;
			BusEntity maxSecond = null;
			for (BusEntity obj : listHistory) {
				if (maxFirst == null || maxFirst.getQueryTimes()<obj.getQueryTimes()) {
					maxFirst = obj;
				}
			}
			listHistory.remove(maxFirst);
			listHistory.add(0, maxFirst);
			for (BusEntity obj : listHistory) {
				// An identity check keeps the entry already placed at index 0 from also being
				// chosen as the second.
				if(obj == maxFirst){
					continue;
				}
				if (maxSecond == null || maxSecond.getQueryTimes()<obj.getQueryTimes()) {
					maxSecond = obj;
				}
			}
			listHistory.remove(maxSecond);
			listHistory.add(1, maxSecond);
		}
		return listHistory;
	}

	/**
	 * 清除查询历史记录
	 */
	public static boolean deleteHistory(DatabaseHelper helper) {
		return BusHistoryDB.deleteHistory(helper);
	}

	// 查询输入框中输入的公交路线信息或公交站点信息

	public static List<BusEntity> queryBusData(DatabaseHelper helper,
			String cityCode, String lineName) {
		// A null term returns null rather than an empty list.
		if (lineName == null) {
			return null;
		} else {
			String select = "";
			if (lineName.length() == 1) {
				select = "select '1' type, lineId as id,lineName as name ,startStopname as startName,endStopName as endName, " +
						"length(lineName)len from busLine"
						+ cityCode + " where lineName LIKE ? ";
			} else {
				select = "select '1' type, lineId as id,lineName as name ,startStopname as startName,endStopName as endName, " +
						"length(lineName)len from busLine"
						+ cityCode + " where lineName LIKE ? ";
			}
			// Stops are unioned in only for terms longer than one character, so a one-character
			// term matches line names only and binds one parameter, while longer terms bind two.
			if(lineName.length() > 1){
				select += " UNION all  select '0' type, stopId as id,stopName as name,'0','0', 100 len from busstop"
						+ cityCode + " where stopName LIKE ? ";
			}
			 select += "order by type desc, len, name";
			// Rows are ordered with lines ('1') before stops ('0'). Lines then sort by name
			// length, so "1" comes before "10". All stops share len 100 and so fall back to name
			// order.
			Cursor cursor = null;
			List<BusEntity> listBus = new ArrayList<BusEntity>();
			// Any query or cursor error is swallowed, and the rows read before it are returned.
			try {
				// An empty term matches neither branch and leaves cursor null, so the loop is
				// skipped and an empty list is returned.
				if(lineName.length() == 1){
					cursor = helper.getReadableDatabase().rawQuery(
							select,
							new String[] { "%" + lineName + "%" });
				}else if(lineName.length() > 1){//有一个为公交站点,有一个为公交路线
					cursor = helper.getReadableDatabase().rawQuery(
							select,
							new String[] { "%" + lineName + "%", "%" + lineName + "%" });
				}
				while (cursor != null && cursor.moveToNext()) {
					BusEntity busEntity = new BusEntity();
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String startName = cursor.getString(cursor.getColumnIndex("startName"));
					String endName = cursor.getString(cursor.getColumnIndex("endName"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					// Stop rows carry the literal '0' in startName and endName, because the union
					// has to fill those columns.
					if(type == 0){//公交站点
						busEntity.setType(false);
					}else{//公交路线
						busEntity.setType(true);
					}
					busEntity.setId(id);
					busEntity.setName(name);
					busEntity.setStartName(startName);
					busEntity.setEndName(endName);
					listBus.add(busEntity);
				}
			} catch (Exception ex) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}

			}

			return listBus;
		}
	}
	
	/**
	 * 判断字符串是否为数字
	 */
	private static boolean isNumeric(String str){
		// "[0-9]*" also matches the empty string, so "" counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();   
	}

	// 查询输入框中输入的公交站点信息

	public static List<BusEntity> queryBusStationData(DatabaseHelper helper,
			String cityCode, String stationName) {
		if (stationName == null) {
			return null;
		} else {
			// Matches stops whose name contains the term anywhere and sorts them by name,
			// descending. A null term returns null; errors are swallowed, leaving the rows read so
			// far.
			String select = "select stopId as id, stopName as name  from busstop"
					+ cityCode
					+ " where stopName LIKE ? order by name desc";
			Cursor cursor = null;
			List<BusEntity> listBusStation = new ArrayList<BusEntity>();
			try {
				cursor = helper.getReadableDatabase().rawQuery(
						select,
						new String[] {  "%" + stationName
								+ "%" });
				while (cursor != null && cursor.moveToNext()) {
					BusEntity busEntity = new BusEntity();
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					busEntity.setId(id);
					busEntity.setName(name);
					listBusStation.add(busEntity);
				}
			} catch (Exception ex) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}

			}

			return listBusStation;
		}
	}

	/**
	 * 添加查询历史记录
	 */

	public static void addBusHistory(DatabaseHelper helper, String cityCode,
			BusEntity obj) {
		// cityCode is unused here, because BusHistoryDB keys the row by the entity's own city
		// code.
		BusHistoryDB.addBusHistory(helper, obj);
	}

	public static List<BusLineCollected> queryaAllCollected(
			DatabaseHelper helper, String cityCode, String phone) {
		// The delegate takes phone before cityCode, the reverse of this method's parameter order.
		return BusLineCollectedDB.queryLineCollectedHistoryAll(helper, phone, cityCode);
	}

	public static List<BusLineCollected> queryaCollectedPage(
			DatabaseHelper helper, String cityCode, String phone,
			int PageSize, int PageIndex) {
		return BusLineCollectedDB.queryLineCollectedPage(helper, phone, cityCode, PageSize, PageIndex);
	}
	
	/**
	 * 获取收藏记录
	 */
	public static List<BusLineCollected> queryCollected(DatabaseHelper helper,
			String cityCode, String phone) {
		// 查询次数最多的两条收藏排在最前
		List<BusLineCollected> listCollected = BusLineCollectedDB
				.queryLineCollectedHistoryAll(helper, phone, cityCode);
		// Same two-pass ordering as queryBusLineHistory: the top queryTimes favourite goes to
		// index 0 and the runner-up to index 1, with ties keeping the earlier entry.
		if (listCollected != null && listCollected.size() >= 2) {
			BusLineCollected maxFirst = null;
			BusLineCollected maxSecond = null;
			for (BusLineCollected obj : listCollected) {
				if (maxFirst == null || maxFirst.getQueryTimes()<obj.getQueryTimes()) {
					maxFirst = obj;
				}
			}
			listCollected.remove(maxFirst);
			listCollected.add(0, maxFirst);
			
			for (BusLineCollected obj : listCollected) {
				if(obj == maxFirst){
					continue;
				}
				if (maxSecond == null || maxSecond.getQueryTimes()<obj.getQueryTimes()) {
					maxSecond = obj;
				}
			}
			listCollected.remove(maxSecond);
			listCollected.add(1, maxSecond);
		}
		// Keeps only the first 10 entries after reordering. subList returns a view backed by the
		// full list.
		if(listCollected.size()>= 10){//限定只显示10个收藏
			listCollected = listCollected.subList(0, 10);
		}
		return listCollected;
	}

	/**
	 * 获取单条公交收藏记录
	 */
	public static BusLineCollected querySingleCollect(DatabaseHelper helper,
			String lineId, String stopId, String cityCode, String phone) {
		return BusLineCollectedDB.queryLineCollect(helper, lineId, stopId,
				cityCode, phone);
	}
	
	/**
	 * 查看是否已经收藏 // 1:收藏成功，2：已收藏，3：取消收藏
	 */

	public static int troggleBusLineCollected(Context context,
			DatabaseHelper helper, String cityCode, BusLine busLine,
			BusStop busStop, String phone) {
		// The result is 1 when a new favourite is stored, 2 when it exists with its service on and
		// is left alone, and 3 when it is removed or flagged deleted. Every branch overwrites the
		// initial 0. The existing favourite is looked up by stop id, line id, phone and city code.
		int result = 0;

		BusLineCollected collected = BusLineCollectedDB.isCollected(helper,
				busStop.getStopId(), busLine.getLineId(), phone, cityCode);
		// A new favourite starts with upload 0, not deleted, a query count of 1, the service off,
		// an earlier-stop value of 0, no vibration and the ringtone GetRingStore returns for
		// argument 4.
		if (collected == null) {// 直接添加 表示收藏成功
			BusLineCollected newCollected = new BusLineCollected();
			newCollected.setBusLine(busLine);
			newCollected.setLineId(busLine.getLineId());
			newCollected.setStopId(busStop.getStopId());
			newCollected.setDirection(busLine.getDirection());
			newCollected.setCurrentStopName(busStop.getStopName());
			newCollected.setJingdu(busStop.getJingdu());
			newCollected.setWeidu(busStop.getWeidu());
			newCollected.setUpload(0);
			newCollected.setIsDeleted(0);
			newCollected.setPhone(phone);
			newCollected.setOrder(busStop.getOrder());
			newCollected.setCityCode(cityCode);
			newCollected.setLastQueryTime(PubFun.getCurrentDate() + " " 
					+ PubFun.getCurrentTime());
			newCollected.setQueryTimes(1);
			newCollected.setOpenService(false);
			newCollected.setEarilierStop(0);
			newCollected.setSoundName("默认提示音"); //设置默认提示音名称
			newCollected.setSoundPath(GetRingStore.getDefaultRingtoneUri(context, 4));//设置默认提示音路径 
			newCollected.setVibrationCounts(0); //不震动
			BusLineCollectedDB.addBusLineCollected(helper, newCollected);
			// Updates the caller's BusStop flag so that it matches the stored state.
			busStop.setCollected(true);
			result = 1;//收藏成功
		} else { // 已收藏
			// A favourite whose service is on cannot be removed. Otherwise, phone "0" means no
			// logged-in user and the row is deleted outright. For a logged-in user the row is kept
			// and saved through updateBusLineCollect with isDeleted 1.
			if (collected.isOpenService()) {// 开启服务，不能取消收藏
				result = 2;
			} else {
				//如果是登录用户.则不直接删除,而是将删除标志置1
				if(phone.equals("0")){
					//未登录用户则取消收藏删除记录
					BusLineCollectedDB.deleteCollect(helper, busStop.getStopId(),
							busLine.getLineId(), phone, cityCode);
				}else{
					//登录用户将要取消收藏的记录打上删除标志
					collected.setIsDeleted(1);
					BusLineCollectedDB.updateBusLineCollect(helper, collected);
				}
				busStop.setCollected(false);
				result = 3;//取消收藏
			}
		}
		
		return result;

	}


	public static ArrayList<BusStop> queryBusStopByLocation(
			DatabaseHelper helper, String cityCode, Double jLon, Double wLat) {
		BusStopDB busStopDB = new BusStopDB(cityCode);
		ArrayList<BusStop> list = new ArrayList<BusStop>();

		ArrayList<BusStop> listOldBusStop = busStopDB.queryAllBusStop(helper);

		// Loads every stop of the city and keeps those whose Tools.getDistance from (jLon, wLat)
		// is at most 2000. The filtering happens in memory, so the cost grows with the table.
		for (BusStop busStop : listOldBusStop) {
			if (Tools.getDistance(jLon, wLat, busStop.getJingdu(),
					busStop.getWeidu()) <= 2000) {
				list.add(busStop);
			}
		}
		return list;
	}

	public static ArrayList<BusStop> queryBicycleStopByLocation(
			DatabaseHelper helper, Double jLon, Double wLat) {
		BicycleStationsDB bicycleStopDB = new BicycleStationsDB();
		ArrayList<BusStop> list = new ArrayList<BusStop>();

		ArrayList<BusStop> listOldBusStop = bicycleStopDB
				.queryAllBicycleStop(helper);

		// Same 2000 distance filter as queryBusStopByLocation, applied to bicycle stations, which
		// are not scoped by city code.
		for (BusStop busStop : listOldBusStop) {
			if (Tools.getDistance(jLon, wLat, busStop.getJingdu(),
					busStop.getWeidu()) <= 2000) {
				list.add(busStop);
			}
		}
		return list;
	}

	public static void addCollected(DatabaseHelper helper,
			BusLineCollected busLineCollected) {
		BusLineCollectedDB.addBusLineCollected(helper, busLineCollected);
	}

	/**
	 * 根据站点编号，查询站点
	 */
	public static BusStop queryBusStopById(DatabaseHelper helper,
			String cityCode, String stopId) {
		BusStopDB db = new BusStopDB(cityCode);
		return db.queryBusStopByStopId(helper, stopId);
	}

	// 根据公交路线查看线路
	public static BusLine queryBusLine(DatabaseHelper helper, String cityCode,
			String lineNo, int direction) {
		// Builds the key as city, line number and direction joined by colons, e.g. "A", "12", 1
		// gives "A:12:1". Only non-null results are cached, so a missing line is queried again on
		// every call. A hit returns the same shared BusLine instance, so changes made to it are
		// seen by later callers.
		String key = cityCode + ":" + lineNo + ":" + direction;
		if (busMaps.containsKey(key)) {
			return busMaps.get(key);
		} else {
			BusLineDB busLineDB = new BusLineDB(cityCode);
			BusLine busline = busLineDB.queryBusLine(helper, lineNo, direction);
			if (busline != null) {
				busMaps.put(key, busline);
				return busline;
			} else {
				return null;
			}

		}
	}


	/**
	 *  根据线路编号查询公交路线
	 */
	public static BusLine queryBusLineById(DatabaseHelper helper,
			String cityCode, String lineId) {
		BusLineDB buslineDB = new BusLineDB(cityCode);
		BusLine busline = buslineDB.queryBusLineByLineId(helper, lineId);
		return busline;
	}
	/**
	 * 根据站点名称获取站点信息
	 */
	public static BusStop queryBusStopByStopName(DatabaseHelper helper,
			String cityCode, String stopName) {
		BusStopDB busStopDB = new BusStopDB(cityCode);

		BusStop busStop = busStopDB
				.queryBusStopByStopName(helper, stopName);

		return busStop;
	}

	// 查询线路收藏

	public static Vector<String> queryLineCollencts(DatabaseHelper helper,
			String cityCode, String lineId, String phone) {

		return BusLineCollectedDB.queryLineCollencts(helper, lineId, cityCode,
				phone);

	}

	/**
	 * Each JSON element becomes a BusLineCollected with upload 1 and the default sound. If its
	 * line id no longer resolves in that city's line table, it is marked isDeleted 1 and gets no
	 * direction. It is inserted only when no local row matches its line id, stop id and city code
	 * together with the phone argument, which may differ from the object's own phone field. An
	 * element that fails, including a failed cast to JSONObject, is logged and skipped without
	 * stopping the loop.
	 */
	public static void getServerCollect(Context context, DatabaseHelper helper,
			JSONArray array, String phone) {
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = (JSONObject) array.get(i);
				BusLineCollected collected = new BusLineCollected();
				collected.setLineId(object.optString("lineId"));
				collected.setPhone(object.optString("phone"));
				collected.setStopId(object.optString("stopId"));
				collected.setCityCode(object.optString("cityCode"));
				collected.setJingdu(object.optDouble("jingDu"));
				collected.setWeidu(object.optDouble("weiDu"));
				collected.setQueryTimes(object.optInt("queryTimes"));
				collected.setLastQueryTime(object.optString("lastQueryTime"));
				collected.setUpload(1);
				collected.setOrder(object.optInt("busOrder"));
				collected.setCurrentStopName(object.optString("stopName"));
				collected.setEarilierStop(object.optInt("earlierStop"));
				collected.setSoundName("默认提示音"); //设置默认提示音名称
				collected.setSoundPath(GetRingStore.getDefaultRingtoneUri(context, 4)); //设置默认提示音路径
				BusLineDB db = new BusLineDB(object.optString("cityCode"));
				
				BusLine busline = db.queryBusLineByLineId(helper,
						object.optString("lineId"));
				if(busline != null){
					collected.setIsDeleted(0);
					collected.setDirection(busline.getDirection());
				}else{
					collected.setIsDeleted(1);
				}
				
				collected.setBusLine(busline);
				
				new BusStopDB(CustomApplication.cityCode);

				BusLineCollected outBusLineCollected = BusLineCollectedDB
						.queryLineCollect(helper, collected.getLineId(),
								collected.getStopId(),
								collected.getCityCode(), phone);

				if (outBusLineCollected == null) {
					BusLineCollectedDB.addBusLineCollected(helper, collected);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新收藏
	 */
	public static boolean updateCollect(DatabaseHelper helper,
			BusLineCollected busLineCollected) {
		return BusLineCollectedDB.updateBusLineCollect(helper,
				busLineCollected);
	}

	// 根据线路和站点判断收藏是否已经存在
	public static boolean isExistCollect(DatabaseHelper helper, String lineId,
			String currentStopName, String cityCode, String phone) {
		return BusLineCollectedDB.isExistCollect(helper, lineId, currentStopName,
				cityCode, phone);
	}

	// 根据线路和站点判断提醒是否已经存在
	public static boolean isExistRemind(DatabaseHelper helper, String lineId,
			String currentStopName, String cityCode, String phone) {
		return BusLineCollectedDB.isExistRemind(helper, lineId, currentStopName,
				cityCode, phone);
	}

	public static void addTransfer(DatabaseHelper helper, Transfer trans) {
		TransferDB.addTransHistory(helper, trans);
	}

	// 查询所有换乘路线
	public static List<Transfer> queryAllTransfer(DatabaseHelper helper) {
		return TransferDB.queryTransAll(helper);
	}

	// 删除所有换乘路线
	public static boolean deleteTransAll(DatabaseHelper helper) {

		return TransferDB.deleteAll(helper);
	}

	public static void addSearchPoi(DatabaseHelper helper, com.pelbevo.wbus.model.PoiInfo poi) {
		SearchPoiDB.addSearchPoi(helper, poi);
	}
	
	public static List<PoiInfo> queryPoiAll(DatabaseHelper helper) {
		return SearchPoiDB.queryAllPoi(helper);
	}
	
	public static boolean deletePoiAll(DatabaseHelper helper) {
		return SearchPoiDB.deleteAllPoi(helper);
	}
}
