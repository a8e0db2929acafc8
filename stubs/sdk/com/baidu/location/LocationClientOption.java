package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK LocationClientOption. The stand-in device keeps only the scan
 * span (ms; 1000 or more: a fix every span); the other options are taken and not kept.
 */
public class LocationClientOption {
	int scanSpan;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setCoorType(String coorType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDirect) {
	}
}
