// Stand-in for the Baidu location SDK: the options a LocationClient is set up with (this stand-in always reads the GPS and network providers' last fix).
package com.baidu.location;

/**
 * Setters keep nothing here, unlike the Baidu SDK's option.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void disableCache(boolean cacheDisabled) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setOpenGps(boolean openGps) {
	}
}
