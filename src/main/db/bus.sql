-- Bundled database res/raw/bus (copied to bus.db3 by DatabaseHelper.initDatabase on first run).
-- Schema only: lines and stops arrive from the server through SyncService (bus/manage/syncs.do).
-- Each CREATE matches the SQL of the class named beside it (src/main/java/com/pelbevo/wbus/database).

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- BusLineDB.changeCity / BusStopDB.changeCity for city code 218 (CustomApplication default city)
CREATE TABLE busLine218 (startStopName VARCHAR, endStopName VARCHAR, firstTime VARCHAR, intervalTime VARCHAR,
  lastTime VARCHAR, lineId VARCHAR, lineName VARCHAR, lineNo VARCHAR, direction INTEGER);
CREATE INDEX busline_218_lineName_idx ON busLine218 (lineName ASC);
CREATE TABLE busstop218 (stopName VARCHAR, stopId VARCHAR, weidu DOUBLE, jingdu DOUBLE);
CREATE INDEX busstop_218_stopName_idx ON busstop218 (stopName ASC);

-- BicycleStationsDB (read only)
CREATE TABLE BicycleStations (StationId TEXT, StationName TEXT, Longitude DOUBLE, Latitude DOUBLE,
  DetailedAddress TEXT);

-- BusLineCollectedDB.init
CREATE TABLE buslinecollected (lineId VARCHAR, stopId VARCHAR, jingdu DOUBLE, weidu DOUBLE, direction INTEGER,
  phone VARCHAR, isDeleted INTEGER, isUpload INTEGER, cityCode VARCHAR, currentStopName VARCHAR,
  stopOrder INTEGER, earilierStop INTEGER, vibrationCounts INTEGER, soundPath VARCHAR, soundName VARCHAR,
  ringId VARCHAR, isInnerRing VARCHAR, isOpenService INTEGER, queryTimes INTEGER, lastQueryTime VARCHAR);

-- BusHistoryDB.init
CREATE TABLE bushistory (id VARCHAR, name VARCHAR, startName VARCHAR, endName VARCHAR, type INTEGER,
  queryTimes INTEGER, lastQueryTime VARCHAR, cityCode VARCHAR);

-- Preferences.init (no rows: every SettingPreference getter has its own default)
CREATE TABLE pref_setting (key VARCHAR, value VARCHAR);

-- SearchPoiDB.init
CREATE TABLE searchpoi (_id INTEGER PRIMARY KEY AUTOINCREMENT, position VARCHAR, address VARCHAR,
  lat DOUBLE, lng DOUBLE, queryTimes INTEGER, lastQueryTime VARCHAR);

-- TransferDB.init
CREATE TABLE transhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, startposition VARCHAR, startlat DOUBLE,
  startlng DOUBLE, endposition VARCHAR, endlat DOUBLE, endlng DOUBLE, queryTimes INTEGER, lastQueryTime VARCHAR);

-- AdDB.init
CREATE TABLE ad_type (cid VARCHAR, isClose VARCHAR, codeName VARCHAR, lineNumber VARCHAR, stopName VARCHAR,
  jingdu DOUBLE, weidu DOUBLE, radius INTEGER, type VARCHAR);
CREATE TABLE ad (id VARCHAR, cid VARCHAR, picUrl VARCHAR, xpicUrl VARCHAR, link VARCHAR, showType VARCHAR);

-- DatabaseHelper.DATABASE_VERSION, so SQLiteOpenHelper runs neither onCreate nor onUpgrade
PRAGMA user_version = 1;
