/*
 * Reads every row of the BicycleStations table into BusStop objects, with the station id, name,
 * longitude (jingdu), latitude (weidu) and address.
 */
package com.pelbevo.wbus.database;

import android.database.Cursor;

import com.pelbevo.wbus.model.BusStop;

import java.util.ArrayList;

public class BicycleStationsDB {
	
	public ArrayList<BusStop> queryAllBicycleStop(DatabaseHelper db){
		ArrayList<BusStop> stationArray = new ArrayList<BusStop>();
		Cursor c = null;
		String sql = "select * from BicycleStations";
		// The query runs outside the try, so a failure here reaches the caller; errors while
		// reading rows are swallowed, and the stations read so far are returned.
		c = db.getReadableDatabase().rawQuery(sql, null);
		try {
			while(c!=null&&c.moveToNext()){
				BusStop stationModel = new BusStop();
				stationModel.setStopId(c.getString(c.getColumnIndex("StationId")));
				stationModel.setStopName(c.getString(c.getColumnIndex("StationName")));
				stationModel.setJingdu(c.getDouble(c.getColumnIndex("Longitude")));
				stationModel.setWeidu(c.getDouble(c.getColumnIndex("Latitude")));
				stationModel.setDes(c.getString(c.getColumnIndex("DetailedAddress")));
				stationArray.add(stationModel);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return stationArray;
	}

}
