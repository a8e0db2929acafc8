/*
 * Builds the request envelopes sent to the server and turns server responses into the app's entity
 * and model objects. Each request pairs a "head", built by getHead from shared CustomApplication
 * and DeviceParams state, with an "info" payload. Parsers read JSONObjects and arrays, from a
 * NetResponseResult or a raw response string, into lists or objects. Most methods are pure
 * transforms. parserAd also rewrites the ad tables, paserStop reads collected stops from the
 * database, and getHead clears the shared user's session for login actions.
 */
package com.pelbevo.core.net;

import android.content.Context;
import android.util.Log;

import com.pelbevo.cbus.entity.FirstPageEntity;
import com.pelbevo.cbus.entity.LineDetailEntity;
import com.pelbevo.cbus.entity.LineListDataEntity;
import com.pelbevo.cbus.entity.LineListDetailEntity;
import com.pelbevo.cbus.entity.LineSchemeEntity;
import com.pelbevo.cbus.entity.NoticeData;
import com.pelbevo.cbus.entity.NoticeEntity;
import com.pelbevo.cbus.entity.OrderArrayListEntity;
import com.pelbevo.cbus.entity.OrderCallBackEntity;
import com.pelbevo.cbus.entity.OrderDetailEntity;
import com.pelbevo.cbus.entity.OrderEntity;
import com.pelbevo.cbus.entity.OrderListEntity;
import com.pelbevo.cbus.entity.OrderSubEntity;
import com.pelbevo.cbus.entity.PassengerDetailEntity;
import com.pelbevo.cbus.entity.PassengersEntity;
import com.pelbevo.cbus.entity.RefundEntity;
import com.pelbevo.cbus.entity.RefundItemEntity;
import com.pelbevo.cbus.entity.StateMackEntity;
import com.pelbevo.cbus.entity.TNEntity;
import com.pelbevo.core.stacktrace.FileManager;
import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.JsonUtil;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.encrypt.BusEncrypt;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.AdDB;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.Ad;
import com.pelbevo.wbus.model.AdType;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.BusLive;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.Nearby;
import com.pelbevo.wbus.model.NearbyStop;
import com.pelbevo.wbus.model.User;

import java.io.File;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON {
    /**
     * Log tag under which each getRequest overload prints the whole request JSON at debug level.
     */
    private static final String TAG = "Net Request";

	/**
	 * Builds the crash upload body as text: one CrashLogs entry per file name, wrapped with a head
	 * for the crash-add action. It returns null when the names array is null or empty, so callers
	 * must handle having nothing to send.
	 */
	public static String getCrashReq(Context mContext, String crashPath, String[] logFileNames) throws JSONException {
		int len = logFileNames != null ? logFileNames.length : 0;
		if(len < 1) return null;
		FileManager fileManager = FileManager.getInstance(mContext);
		String crashTime;
		JSONObject jsonCrash, jsonInfo = new JSONObject();
		JSONArray jsonCrashLogs = new JSONArray();
		for(int i = 0; i < len; ++i) {
			jsonCrash = new JSONObject();
			// The crash time comes from the file name, not the file contents: the "crash-" prefix
			// and ".log" suffix are stripped first.
			crashTime = logFileNames[i].replace("crash-", "").replace(".log", "");
			// Drops everything from the last "-". Each name must still contain a "-" here and keep
			// at least 11 characters, or substring throws StringIndexOutOfBoundsException.
			crashTime = crashTime.substring(0, crashTime.lastIndexOf("-"));

			// Replaces the character at index 10 with a space. For example, "AAAAAAAAAA-BBBB-N"
			// becomes "AAAAAAAAAA-BBBB" after the previous step and "AAAAAAAAAA BBBB" here.
			crashTime = crashTime.substring(0, 10) + " " + crashTime.substring(11);
			jsonCrash.put("CrashTime", crashTime);

			String stackTrace, filePath = crashPath + "/" + logFileNames[i];
			File logFile = fileManager.getFile(filePath);
			// A missing or unreadable file still produces an entry, with CrashTime but no
			// StackTrace key.
			if(logFile != null) {
				stackTrace = fileManager.readStringFromFile(logFile, "utf-8");
				if(stackTrace != null) {
					// Caps each trace: a 5000-character trace keeps only its first 1999
					// characters, while one of 2000 or fewer is sent whole.
					if(stackTrace.length() > 2000) stackTrace = stackTrace.substring(0, 1999);
					jsonCrash.put("StackTrace", stackTrace);
				}
			}

			jsonCrashLogs.put(jsonCrash);
		}
		jsonInfo.put("CrashLogs", jsonCrashLogs);

		JSONObject jsonData = new JSONObject();
		jsonData.put("head", getHead("/crash/add.do"));
		jsonData.put("info", jsonInfo);

		return jsonData.toString();
	}

	/**
	 * Flattens the nearby-stop array into display rows, with each stop's distance measured from
	 * the given jingdu/weidu. Each stop gives a type "1" row, followed by one type "2" row per
	 * favourite and one type "3" row per line. Keys j and w and every favourite field are
	 * required, because getDouble, getString and getInt throw JSONException; line fields fall back
	 * to "" or 0.
	 */
	public static List<Nearby> parserNearby(JSONArray array, double jingdu, double weidu) throws JSONException {
		List<NearbyStop> listStops = new ArrayList<NearbyStop>();
		boolean isHasFavorite = false;
		for(int m=0;m<array.length();m++){
			JSONObject obj = array.getJSONObject(m);
			NearbyStop nbStop = new NearbyStop();
			nbStop.setStopId(obj.optString("i"));
			nbStop.setStopName(obj.optString("n"));
			nbStop.setJingdu(obj.getDouble("j"));
			nbStop.setWeidu(obj.getDouble("w"));
			nbStop.setDistance(Tools.getDistance(jingdu,weidu,nbStop.getJingdu(),nbStop.getWeidu()));

			// 线路
			JSONArray lineArray = obj.optJSONArray("lines");
			if(lineArray != null) {
				for(int i = 0; i < lineArray.length(); ++i) {
					JSONObject o = lineArray.getJSONObject(i);
					// Line and Favorite are inner classes, so each is created through the
					// NearbyStop that owns it.
					NearbyStop.Line line = nbStop.new Line();
					line.setLineName(o.optString("n"));
					line.setLineId0(o.optString("i0"));
					line.setNextStopName0(o.optString("n0"));
					line.setDistance0(o.optInt("d0"));
					line.setLineId1(o.optString("i1"));
					line.setNextStopName1(o.optString("n1"));
					line.setDistance1(o.optInt("d1"));
					nbStop.addLines(line);
				}
			}

			JSONArray jsonArray = obj.optJSONArray("favorites");
			if(jsonArray != null) {
				for(int k = 0; k < jsonArray.length(); ++k) {
					JSONObject o = jsonArray.getJSONObject(k);
					NearbyStop.Favorite favorite = nbStop.new Favorite();
					favorite.setLineId(o.getString("i"));
					favorite.setLineName(o.getString("n"));
					favorite.setNextStopName(o.getString("m"));
					favorite.setDistance(o.getInt("d"));
					favorite.setOrder(o.getInt("o"));
					nbStop.addFavorites(favorite);
					// Set once any stop has a favourite, which turns on the re-sorting below for
					// the whole list.
					isHasFavorite = true;
				}
			}
			listStops.add(nbStop);
		}
		// Without favourites the stops keep the order the server sent.
		if(isHasFavorite) {
			// 距离排序
			Collections.sort(listStops, new Comparator<NearbyStop>() {
				public int compare(NearbyStop o1, NearbyStop o2) {
					// Returns 1 when o1 is nearer, so nearer stops are placed after farther ones.
					return o1.getDistance() < o2.getDistance() ? 1 : -1;
				}
			});
			// 常用排序
			Collections.sort(listStops, new Comparator<NearbyStop>() {
				public int compare(NearbyStop o1, NearbyStop o2) {
					// Runs after the distance sort and places stops with more favourites first, so
					// favourite count decides the final order.
					return o1.getFavorites().size() < o2.getFavorites().size() ? 1 : -1;
				}
			});
		}
		// Flattening happens after sorting, so each stop's favourite and line rows sit directly
		// after its own stop row.
		List<Nearby> listNearby = new ArrayList<Nearby>();
		for(NearbyStop stop : listStops) {
			Nearby nb = new Nearby();
			nb.setType("1");
			nb.setStopId(stop.getStopId());
			nb.setStopName(stop.getStopName());
			nb.setJingdu(stop.getJingdu());
			nb.setWeidu(stop.getWeidu());
			nb.setDistance(stop.getDistance());
			listNearby.add(nb);

			for(NearbyStop.Favorite favorite : stop.getFavorites()) {
				Nearby nbAddRecord = new Nearby();
				nbAddRecord.setType("2");
				nbAddRecord.setLineId(favorite.getLineId());
				nbAddRecord.setLineName(favorite.getLineName());
				nbAddRecord.setStopName(stop.getStopName());
				nbAddRecord.setNextStopName(favorite.getNextStopName());
				nbAddRecord.setDistance(favorite.getDistance());
				nbAddRecord.setOrder(favorite.getOrder());
				listNearby.add(nbAddRecord);
			}

			for(NearbyStop.Line favorite : stop.getLines()) {
				Nearby nbAddRecord = new Nearby();
				nbAddRecord.setType("3");
				nbAddRecord.setStopName(stop.getStopName());
				nbAddRecord.setLineName(favorite.getLineName());
				nbAddRecord.setLineId0(favorite.getLineId0());
				nbAddRecord.setNextStopName0(favorite.getNextStopName0());
				nbAddRecord.setDistance0(favorite.getDistance0());
				nbAddRecord.setLineId1(favorite.getLineId1());
				nbAddRecord.setNextStopName1(favorite.getNextStopName1());
				nbAddRecord.setDistance1(favorite.getDistance1());
				listNearby.add(nbAddRecord);
			}
		}
		return listNearby;
	}

	/**
	 * Decodes the bus field with BusEncrypt using the caller's key, then reads each element as a
	 * pipe-separated record. Any failure is caught and printed, and the buses parsed so far are
	 * returned, possibly none. Failures include a missing field, a decode error, a bad number or
	 * fewer than six parts.
	 */
	public static List<BusLive> paserLive(NetResponseResult response,String decode) {
		List<BusLive> busLiveList = new ArrayList<BusLive>();
		try {
			JSONObject dataObject = response.getDataJSONObject();
			String busTmp = dataObject.getString("bus");
			if(ValidateUtils.isNotEmpty(busTmp)){
				String busString = BusEncrypt.decodeBus(decode,busTmp);
				LogBus.e("车辆info = ",busString);
				// The decoded text must be a JSON array whose elements read as strings.
				JSONArray jsonArray = new JSONArray(busString);
				if (jsonArray != null && jsonArray.length() > 0){
					for (int i = 0; i < jsonArray.length(); i++) {
						BusLive live = new BusLive();
						// The pipe is escaped because split takes a regex. Part 0 is the car id, 2
						// the order, 3 arrived, and 4 and 5 jingdu and weidu; part 1 is not read.
						// For example, "C7|X|3|1|114.3|30.6" gives car C7, order 3, arrived 1 and
						// coordinates 114.3/30.6.
						String[] strs = jsonArray.getString(i).split("\\|");
						live.setArrived(Integer.valueOf(strs[3]));
						// Each record counts as a single bus.
						live.setBusNum(1);
						live.setOrder(Integer.valueOf(strs[2]));
						live.setJingdu(Double.valueOf(strs[4]));
						live.setWeidu(Double.valueOf(strs[5]));
						live.setCarId(strs[0]);
						busLiveList.add(live);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return busLiveList;
	}

	/**
	 * Parses the stops of line Id and flags each one the current user has collected. Collected
	 * stops are looked up in the local database by city code, line Id and phone.
	 */
	public static List<BusStop> paserStop(NetResponseResult response, Context mContext, DatabaseHelper dbHelper, String Id){
		List<BusStop> busStopList = new ArrayList<BusStop>();
		String phone = new SettingPreference(dbHelper).getUser().getPhone();
		String cityCode = CustomApplication.cityCode;
		// An empty phone is queried under "0".
		if ("".equals(phone)){
			phone = "0";
		}
		Vector<String> collects = BusDbHelper.queryLineCollencts(dbHelper,cityCode,Id,phone);
		JSONObject dataObject = response.getDataJSONObject();
		JSONArray jsonArray = dataObject.optJSONArray("stops");
		if (jsonArray!=null && jsonArray.length()>0){
			try {
				for (int i = 0; i< jsonArray.length();i++){
					JSONObject object = jsonArray.getJSONObject(i);
					BusStop busStop = new BusStop();
					// optDouble yields NaN when j or w is absent, while i, n and m are required.
					busStop.setJingdu(object.optDouble("j"));
					busStop.setWeidu(object.optDouble("w"));
					busStop.setStopId(object.getString("i"));
					busStop.setStopName(object.getString("n"));
					busStop.setMetro(object.getString("m"));
					// Order is the 1-based position in the server array, so the third stop gets 3.
					busStop.setOrder(i + 1);
					busStop.setCollected(collects.contains(busStop.getStopId()));
					busStopList.add(busStop);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return busStopList;
	}

	public static List<AccessCooperate> parse_access(NetResponseResult response){
		JSONObject jsonObject = response.getDataJSONObject();
		return parse_access(jsonObject);
	}
	
	/**
	 * A missing findList gives an empty list, and absent fields become 0 or "".
	 */
	public static List<AccessCooperate> parse_access(JSONObject jObject){
		List<AccessCooperate>list = new ArrayList<AccessCooperate>();
		JSONArray jsonArray = jObject.optJSONArray("findList");
		if(jsonArray!=null){
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.optJSONObject(i);
				AccessCooperate cooperate = new AccessCooperate();
				cooperate.setId(object.optInt("id"));
				cooperate.setIconUrl(object.optString("picUrl"));
				cooperate.setParam(object.optString("param"));
				cooperate.setName(object.optString("name"));
				cooperate.setLink(object.optString("link"));
				cooperate.setGroup(object.optString("group"));
				list.add(cooperate);
			}
		}
		return list;
	}

	/**
	 * Replaces the stored ads. The ads array gives each ad's id, pictures and link; the four
	 * category arrays say where each ad shows. Only ads referenced by some category are written
	 * back.
	 */
	public static void parserAd(DatabaseHelper dbHelper,NetResponseResult response) {
		JSONObject object = response.getDataJSONObject();
		List<Ad> ads = new ArrayList<Ad>();
		JSONArray adsArray = object.optJSONArray("ads");
		JSONArray adsATypeArray1 = object.optJSONArray("normal");
		JSONArray adsATypeArray2 = object.optJSONArray("line");
		JSONArray adsATypeArray3 = object.optJSONArray("stop");
		JSONArray adsATypeArray4 = object.optJSONArray("location");
		int length;
		if (adsArray!=null){
			length = adsArray.length();
			for (int i=0;i<length;i++){
				JSONObject o = adsArray.optJSONObject(i);
				Ad ad = new Ad();
				ad.setAdId(o.optString("id"));
				ad.setPicUrl(o.optString("pic"));
				ad.setXpicUrl(o.optString("xpic"));
				ad.setLink(o.optString("link"));
				ads.add(ad);
			}
		}
		// Both tables are emptied even when the response has none of the arrays, which leaves them
		// empty.
		AdDB.removeTable(dbHelper,"ad");
		AdDB.removeTable(dbHelper,"ad_type");
		insertArray(dbHelper,adsATypeArray1,ads,"普通");
		insertArray(dbHelper,adsATypeArray2,ads,"线路");
		insertArray(dbHelper,adsATypeArray3,ads,"站点");
		insertArray(dbHelper,adsATypeArray4,ads,"周边");
	}

	/**
	 * For each category entry with a non-empty ads list, builds one AdType. Its type code 1 to 4
	 * and its extra fields follow the label passed in by parserAd. Every referenced ad that exists
	 * in ads is then stored with that AdType.
	 */
	private static void insertArray(DatabaseHelper dbHelper,JSONArray jsonArray,List<Ad> ads,String type){
		if (jsonArray!=null){
			int length = jsonArray.length();
			for (int i=0;i<length;i++){
				JSONObject o = jsonArray.optJSONObject(i);
				JSONArray adArray = o.optJSONArray("ads");
				if (adArray!=null && adArray.length()>0){
					AdType aType = new AdType();
					aType.setCid(o.optString("cid"));
					aType.setIsClose(o.optString("close"));
					if (type.equals("普通")){
						aType.setType("1");
						aType.setCodeName(o.optString("code"));
					}else if (type.equals("线路")){
						aType.setType("2");
						aType.setLineNumber(o.optString("no"));
					}else if (type.equals("站点")){
						aType.setType("3");
						aType.setStopName(o.optString("name"));
					}else if (type.equals("周边")){
						aType.setType("4");
						aType.setJingdu(PubFun.parseDouble(o.optString("jingdu")));
						aType.setWeidu(PubFun.parseDouble(o.optString("weidu")));
						// Location entries need an integer radius string. An empty or non-numeric
						// value makes Integer.parseInt throw NumberFormatException out of
						// parserAd.
						aType.setRadius(Integer.parseInt(o.optString("radius")));
					}
					int ADLength = adArray.length();
					for (int j=0;j<ADLength;j++){
						JSONObject ad = adArray.optJSONObject(j);
						String aid = ad.optString("id");
						int ALength = ads.size();
						// Linear search: only the first Ad with a matching id is updated, and ids
						// with no match are skipped without notice.
						for (int k=0;k<ALength;k++){
							Ad ads2 = ads.get(k);
							if (!ads2.getAdId().equals(aid)){
								continue;
							}else {
								String cid = aType.getCid();
								ads2.setCid(cid);
								ads2.setShowType(ad.optString("s"));
								// Appends the category id to the link. For example, link "L?a=1"
								// with cid 5 becomes "L?a=1&cid=5".
								ads2.setLink(ads2.getLink()+"&cid="+cid);
								// The AdType row is written once for each matched ad, just before
								// that ad.
								AdDB.insertAdType(dbHelper,aType);
								AdDB.insertAd(dbHelper,ads2);
								break;
							}
						}
					}
				}
			}
		}
	}

	public static <T> T parser( Class<T> clazz, NetResponseResult response){
		return parser(clazz, response.getDataJSONObject());
	}
	
	/**
	 * Fills a new T by reflection, setting every declared field from the JSON key of the same
	 * name. String fields use optString, so missing keys become "". Other fields get the raw opt
	 * value, which must fit the field's type or Field.set throws IllegalArgumentException.
	 */
	public static <T> T parser( Class<T> clazz, JSONObject json){
		T t = null;
		try {
			// A response with rows uses only its first row. An empty rows array leaves json null,
			// and the next step turns that into an empty object, so fields get "" or null.
			if(json.has("rows"))
				json = json.optJSONArray("rows").optJSONObject(0);
			if(json == null)
				json = new JSONObject();
			// T needs an accessible no-argument constructor. If instantiation fails, the exception
			// is printed and null is returned.
			t = clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			// Lets private fields be written as well.
			AccessibleObject.setAccessible(fields, true);
			for(Field f: fields){
				if(f.getType()==String.class)
					f.set(t, json.optString(f.getName()));
				else f.set(t, json.opt(f.getName()));
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return t;
	}


	/**
	 * Maps each element of the data array through parser, giving one result per element in array
	 * order. A non-object element throws JSONException.
	 */
	public static <T> List<T> parserList(Class<T> clazz, NetResponseResult response) throws JSONException{
		List<T> list = new ArrayList<T>();
		JSONArray array = response.getDataJSONArray();
		for(int i=0;i<array.length();i++){
			JSONObject json = array.getJSONObject(i);
			list.add(parser(clazz, json));
		}
		return list;
	}
	
	/**
	 * Envelope is head plus an info object built from the key/value pairs. Like every overload, it
	 * logs the full JSON, head device fields included.
	 */
	public static JSONObject getRequest(String action, String[][] params) throws JSONException{
		JSONObject json = new JSONObject();
		JSONObject head = getHead(action);
		JSONObject info = getInfo(params)   ;
		json.put("head",head);
		json.put("info",info);
		Log.d(TAG, json.toString());
		return json;
	}

	/**
	 * Here info goes in as a JSON string value, not a nested object, so it is serialized quoted.
	 */
	public static JSONObject getRequest(String action, String info) throws JSONException{
		JSONObject json = new JSONObject();
		JSONObject head = getHead(action);
		json.put("head", head);
		json.put("info", info);
		Log.d(TAG, json.toString());
		return json;
	}
	
	/**
	 * The map becomes the info object through JsonUtil.map2json.
	 */
	public static JSONObject getRequest(String action, Map<String, Object> map) throws JSONException{
		JSONObject json = new JSONObject();
		JSONObject head = getHead(action);
		JSONObject info = JsonUtil.map2json(map);
		json.put("head", head);
		json.put("info", info);
		Log.d(TAG, json.toString());
		return json;
	}
	
	public static JSONObject getRequest(String action, JSONObject infoJson) throws JSONException{
		JSONObject json = new JSONObject();
		JSONObject head = getHead(action);
		json.put("head", head);
		json.put("info", infoJson);
		Log.d(TAG, json.toString());
		return json;
	}

	/**
	 * Head carries the action, app key, OS and app versions, device model and udid. With a user
	 * present, it adds the user id, or "" when unset. For any action containing "login", it first
	 * clears that shared user's session.
	 */
	private static JSONObject getHead(String action) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("action", action);
		CustomApplication app = CustomApplication.sharedApp();
		json.put("appkey", CustomApplication.appKey);
		json.put("systemversion", DeviceParams.osVersion());
		json.put("appversion", app.appVersion);
		json.put("appversioncode", app.appVersionCode);
        json.put("deviceMode", DeviceParams.getModel());
		json.put("udid", app.udid);
		User user = app.user;
		if(user!=null){
			if(action.contains("login")){
				CustomApplication.sharedApp().user.setSession(null);
			}
			json.put("id", user.getUserId()==null?"":user.getUserId());
		}
		return json;
	}
	
	/**
	 * Pairs are written last to first, and put overwrites, so a repeated key keeps the earlier
	 * pair: {{"a","1"},{"a","2"}} yields a=1. Each inner array needs at least two elements.
	 */
	private static JSONObject getInfo(String[][] params) throws JSONException{
		JSONObject json = new JSONObject();
		if(params!=null&&params.length>0)
		for(int i=params.length-1;i>=0;i--){
			json.put(params[i][0], params[i][1]);
		}
		return json;
	}

	/**
	 * Missing l or i give "", a missing n gives "0" as text, and a missing o gives 0.
	 */
	public static List<BusLineCollected> parserCollected(JSONArray array) throws JSONException{
		List<BusLineCollected> list = new ArrayList<BusLineCollected>();
		for(int i = 0;i< array.length();i++){
			JSONObject jObject = array.getJSONObject(i);
			BusLineCollected busLineCollected = new BusLineCollected();
			busLineCollected.setLineId(jObject.optString("l"));
			busLineCollected.setStopId(jObject.optString("i"));
			busLineCollected.setStopNum(jObject.optInt("n")+"");
			busLineCollected.setOrder(jObject.optInt("o"));
			list.add(busLineCollected);
		}
		return list;
	}

	/**
	 * Parses the whole response text. The top-level data array and each line's nested data array
	 * are required; other fields default to "".
	 */
	public static FirstPageEntity firstPageList(String data) throws JSONException {
		FirstPageEntity firstPage = new FirstPageEntity();
		List<LineListDataEntity> lineArray = new ArrayList<LineListDataEntity>();
		JSONObject object =new JSONObject(data);
		JSONArray dataJSONArray = object.getJSONArray("data");
		for(int i=0;i<dataJSONArray.length();i++){
			JSONObject linejson = dataJSONArray.getJSONObject(i);
			LineListDataEntity lineList = new LineListDataEntity();
			lineList.setLineId(linejson.optString("lineId"));
			lineList.setStartName(linejson.optString("startName"));
			lineList.setEndName(linejson.optString("endName"));
			lineList.setLineNo(linejson.optString("lineNum"));
			JSONArray dataArray = linejson.getJSONArray("data");
			List<LineListDetailEntity> ListDetail = new ArrayList<LineListDetailEntity>();
			for(int j=0;j<dataArray.length();j++){
				JSONObject datajson = dataArray.getJSONObject(j);
				LineListDetailEntity Detail = new LineListDetailEntity();
				Detail.setId(datajson.optString("id"));
				Detail.setDepartureTime(datajson.optString("departureTime"));
				Detail.setPrice(datajson.optString("price"));
				Detail.setOnStation(datajson.optString("onStation"));
				Detail.setOffStation(datajson.optString("offStation"));
				ListDetail.add(Detail);
			}
			lineList.setData(ListDetail);
			lineArray.add(lineList);
		}
		firstPage.setLineArray(lineArray);
		return firstPage;
	}

	/**
	 * stationLineJson must be present: optJSONObject returns null otherwise, and the first read
	 * from it throws NullPointerException. The JSON key type is stored as the worker type.
	 */
	public static LineSchemeEntity detailLineList(JSONObject object) throws JSONException {
		LineSchemeEntity scheme = new LineSchemeEntity();
		scheme.setStartDate(object.optString("startDate"));
		scheme.setEndDate(object.optString("endDate"));
		JSONObject station = object.optJSONObject("stationLineJson");
		LineDetailEntity detail = new LineDetailEntity();
		detail.setStationLineId(station.optString("stationLineId"));
		detail.setSaddle(station.optString("saddle"));
		detail.setDepartureTime(station.optString("departureTime"));
		detail.setRoleTime(station.optString("roleTime"));
		detail.setPrice(station.optString("price"));
		detail.setLineNum(station.optString("lineNum"));
		detail.setDistance(station.optString("distance"));
		detail.setStartName(station.optString("startName"));
		detail.setEndName(station.optString("endName"));
		detail.setOnStation(station.optString("onStation"));
		detail.setOffStation(station.optString("offStation"));
		detail.setMapImage(station.optString("mapImage"));
		detail.setStreeImage(station.optString("streeImage"));
		detail.setImageUrl(station.optString("imageUrl"));
		detail.setAndroidDes(station.optString("androidDes"));
		detail.setRestList(station.optString("restList"));
		detail.setState(station.optString("state"));
		detail.setWorkerType(station.optString("type"));
		scheme.setStationLine(detail);
		return scheme;
	}

	/**
	 * Reads only orderId, which is "" when absent.
	 */
	public static OrderCallBackEntity parseOrder(JSONObject dataJSONObject) throws JSONException {
		OrderCallBackEntity order = new OrderCallBackEntity();
		order.setOrderId(dataJSONObject.optString("orderId"));
		return order;
	}
	/**
	 * Reads only tn, which is "" when absent.
	 */
	public static TNEntity parseNt(JSONObject dataJSONObject) throws JSONException {
		TNEntity tn = new TNEntity();
		tn.setTn(dataJSONObject.optString("tn"));
		return tn;
	}

	/**
	 * Fills the entity's public fields directly. The data array is required, while resultCode and
	 * resultDes default to "".
	 */
	public static NoticeEntity noticeList(String data) throws JSONException {
		NoticeEntity Noticelist = new NoticeEntity();
		JSONObject jsonObject=new JSONObject(data);
		Noticelist.resultCode=jsonObject.optString("resultCode");
		Noticelist.resultDes=jsonObject.optString("resultDes");
		JSONArray dataJSONArray = jsonObject.getJSONArray("data");
		Noticelist.data=new ArrayList<NoticeData>();
		for(int i=0;i<dataJSONArray.length();i++){
			JSONObject datajson = dataJSONArray.getJSONObject(i);
			NoticeData noticeData = new NoticeData();
			noticeData.setId(datajson.optString("id"));
			noticeData.setName(datajson.optString("name"));
			noticeData.setContent(datajson.optString("content"));
			noticeData.setCreateDate(datajson.optString("createDate"));
			Noticelist.data.add(noticeData);
		}
		return Noticelist;
	}

	/**
	 * Same layout as noticeList, but each item goes into a PassengerDetailEntity list.
	 */
	public static PassengersEntity passengerNotice(String data) throws JSONException {
		PassengersEntity passengerMsg = new PassengersEntity();
		JSONObject jsonObject=new JSONObject(data);
		passengerMsg.setResultCode(jsonObject.optString("resultCode"));
		passengerMsg.setResultDes(jsonObject.optString("resultDes"));
		JSONArray dataJSONArray = jsonObject.getJSONArray("data");
		List<PassengerDetailEntity> DetaliEntityList=new ArrayList<PassengerDetailEntity>();
		for(int i=0;i<dataJSONArray.length();i++){
			JSONObject datajson = dataJSONArray.getJSONObject(i);
			PassengerDetailEntity DetaliEntity = new PassengerDetailEntity();
			DetaliEntity.setId(datajson.optString("id"));
			DetaliEntity.setName(datajson.optString("name"));
			DetaliEntity.setContent(datajson.optString("content"));
			DetaliEntity.setCreateDate(datajson.optString("createDate"));
			DetaliEntityList.add(DetaliEntity);
		}
		passengerMsg.setData(DetaliEntityList);
		return passengerMsg;
	}

	/**
	 * Reads only the result code and description from the response text.
	 */
	public static StateMackEntity state(String data) throws JSONException {
		StateMackEntity stateMack = new StateMackEntity();
		JSONObject jsonObject=new JSONObject(data);
		stateMack.setResultCode(jsonObject.optString("resultCode"));
		stateMack.setResultDes(jsonObject.optString("resultDes"));
		return stateMack;
	}

	/**
	 * orderArray is required, and each entry becomes one OrderArrayListEntity with missing fields
	 * as "".
	 */
	public static OrderListEntity orderList(JSONObject data) throws JSONException {
		OrderListEntity orderListEntity = new OrderListEntity();
		JSONArray dataJSONArray = data.getJSONArray("orderArray");
		List<OrderArrayListEntity> DetaliEntityList=new ArrayList<OrderArrayListEntity>();
		for(int i=0;i<dataJSONArray.length();i++){
			JSONObject datajson = dataJSONArray.getJSONObject(i);
			OrderArrayListEntity DetaliEntity = new OrderArrayListEntity();
			DetaliEntity.setStationLineId(datajson.optString("stationLineId"));
			DetaliEntity.setStartName(datajson.optString("startName"));
			DetaliEntity.setEndName(datajson.optString("endName"));
			DetaliEntity.setOrderDate(datajson.optString("orderDate"));
			DetaliEntity.setCanPay(datajson.optString("canPay"));
			DetaliEntity.setTotalPrice(datajson.optString("totalPrice"));
			DetaliEntity.setStatus(datajson.optString("status"));
			DetaliEntity.setOrderId(datajson.optString("orderId"));
			DetaliEntityList.add(DetaliEntity);
		}
		orderListEntity.setOrderArray(DetaliEntityList);
		return orderListEntity;
	}
	/**
	 * orderJson, its stationLineJson and that object's userArray are all required. Each
	 * passenger's userNumber is stored as the user code.
	 */
	public static OrderEntity orderDetail(JSONObject data) throws JSONException {
		OrderEntity orderEntity = new OrderEntity();
		JSONObject orderJson = data.getJSONObject("orderJson");
		OrderArrayListEntity orderArrayList = new OrderArrayListEntity();
		orderArrayList.setRefund(orderJson.optString("refund"));
		orderArrayList.setTotalPrice(orderJson.optString("totalPrice"));
		orderArrayList.setSinglePrice(orderJson.optString("singlePrice"));
		orderArrayList.setDays(orderJson.optString("days"));
		orderArrayList.setNum(orderJson.optString("num"));
		orderArrayList.setStatus(orderJson.optString("status"));
		orderArrayList.setOrderDate(orderJson.optString("orderDate"));
		orderArrayList.setOrderId(orderJson.optString("orderId"));
		orderArrayList.setStartDate(orderJson.optString("startDate"));
		JSONObject orderSub = orderJson.getJSONObject("stationLineJson");
		OrderSubEntity order = new OrderSubEntity();
		order.setStationLineId(orderSub.optString("stationLineId"));
		order.setDepartureTime(orderSub.optString("departureTime"));
		order.setLineNum(orderSub.optString("lineNum"));
		order.setStartName(orderSub.optString("startName"));
		order.setEndName(orderSub.optString("endName"));
		order.setMapImage(orderSub.optString("mapImage"));
		order.setStreeImage(orderSub.optString("streeImage"));
		order.setAndroidDes(orderSub.optString("androidDes"));
		order.setImageUrl(orderSub.optString("imageUrl"));
		order.setOnStation(orderSub.optString("onStation"));
		order.setOffStation(orderSub.optString("offStation"));
		order.setState(orderSub.optString("state"));
		JSONArray userArray = orderSub.getJSONArray("userArray");
		List<OrderDetailEntity> userList = new ArrayList<OrderDetailEntity>();
		for(int i=0;i<userArray.length();i++){
			OrderDetailEntity userInfo = new OrderDetailEntity();
			JSONObject userjson = userArray.getJSONObject(i);
			userInfo.setOrderUserId(userjson.optString("orderUserId"));
			userInfo.setPhone(userjson.optString("phone"));
			userInfo.setName(userjson.optString("name"));
			userInfo.setUserCode(userjson.optString("userNumber"));
			userInfo.setAddress(userjson.optString("address"));
			userInfo.setDateList(userjson.optString("dateList"));
			userInfo.setStartTime(userjson.optString("startTime"));
			userInfo.setEndTime(userjson.optString("endTime"));
			userInfo.setCode(userjson.optString("code"));
			userInfo.setUserType(userjson.optString("userType"));
			userList.add(userInfo);
		}
		order.setUserArray(userList);
		orderArrayList.setStationLineJson(order);
		orderEntity.setOrderJson(orderArrayList);
		return orderEntity;
	}
	/**
	 * Same nesting as orderDetail but a smaller field set. It adds the order-level stationLineId
	 * and each passenger's price and startDate.
	 */
	public static OrderEntity refundPay(JSONObject data) throws JSONException {
		OrderEntity orderEntity = new OrderEntity();
		JSONObject orderJson = data.getJSONObject("orderJson");
		OrderArrayListEntity orderArray = new OrderArrayListEntity();
		orderArray.setStationLineId(orderJson.optString("stationLineId"));
		orderArray.setTotalPrice(orderJson.optString("totalPrice"));
		orderArray.setDays(orderJson.optString("days"));
		orderArray.setNum(orderJson.optString("num"));
		orderArray.setStatus(orderJson.optString("status"));
		orderArray.setOrderDate(orderJson.optString("orderDate"));
		orderArray.setOrderId(orderJson.optString("orderId"));

		JSONObject orderSub = orderJson.getJSONObject("stationLineJson");
		OrderSubEntity order = new OrderSubEntity();
		order.setStationLineId(orderSub.optString("stationLineId"));
		order.setStartName(orderSub.optString("startName"));
		order.setEndName(orderSub.optString("endName"));
		order.setState(orderSub.optString("state"));
		JSONArray userArray = orderSub.getJSONArray("userArray");
		List<OrderDetailEntity> userList = new ArrayList<OrderDetailEntity>();
		for(int i=0;i<userArray.length();i++){
			OrderDetailEntity userInfo = new OrderDetailEntity();
			JSONObject userjson = userArray.getJSONObject(i);
			userInfo.setOrderUserId(userjson.optString("orderUserId"));
			userInfo.setPhone(userjson.optString("phone"));
			userInfo.setName(userjson.optString("name"));
			userInfo.setAddress(userjson.optString("address"));
			userInfo.setDateList(userjson.optString("dateList"));
			userInfo.setStartTime(userjson.optString("startTime"));
			userInfo.setEndTime(userjson.optString("endTime"));
			userInfo.setPrice(userjson.optString("price"));
			userInfo.setStartDate(userjson.optString("startDate"));
			userList.add(userInfo);
		}
		order.setUserArray(userList);
		orderArray.setStationLineJson(order);
		orderEntity.setOrderJson(orderArray);
		return orderEntity;
	}

	/**
	 * Requires data.orderBackArray. Each item's dateList key is stored through setDataList.
	 */
	public static RefundEntity refundList(String data) throws JSONException {
		RefundEntity refundlist = new RefundEntity();
		JSONObject jsonObject=new JSONObject(data);
		refundlist.setResultCode(jsonObject.optString("resultCode"));
		refundlist.setResultDes(jsonObject.optString("resultDes"));
		JSONArray dataJSONArray = jsonObject.getJSONObject("data").getJSONArray("orderBackArray");
		List<RefundItemEntity> DetaliEntityList=new ArrayList<RefundItemEntity>();
		for(int i=0;i<dataJSONArray.length();i++){
			JSONObject datajson = dataJSONArray.getJSONObject(i);
			RefundItemEntity DetaliEntity = new RefundItemEntity();
			DetaliEntity.setStatus(datajson.optString("status"));
			DetaliEntity.setTotalPrice(datajson.optString("totalPrice"));
			DetaliEntity.setOrderBackId(datajson.optString("orderBackId"));
			DetaliEntity.setUserName(datajson.optString("userName"));
			DetaliEntity.setOrderId(datajson.optString("orderId"));
			DetaliEntity.setOrderDate(datajson.optString("orderDate"));
			DetaliEntity.setStartName(datajson.optString("startName"));
			DetaliEntity.setEndName(datajson.optString("endName"));
			DetaliEntity.setStartTime(datajson.optString("startTime"));
			DetaliEntity.setEndTime(datajson.optString("endTime"));
			DetaliEntity.setDataList(datajson.optString("dateList"));
			DetaliEntity.setState(datajson.optString("state"));
			DetaliEntityList.add(DetaliEntity);
		}
		refundlist.setOrderBackArray(DetaliEntityList);
		return refundlist;
	}
}
