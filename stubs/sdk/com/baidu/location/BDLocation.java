package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK BDLocation: one position fix from the stand-in
 * LocationClient (degrees, radius in metres, address and city from the city data file).
 */
public class BDLocation {
	double latitude;
	double longitude;
	float radius = 50;
	float direction;
	String addrStr;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getDerect() {
		return direction;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
