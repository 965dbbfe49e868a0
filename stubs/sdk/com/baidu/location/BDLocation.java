// Stand-in for the Baidu location SDK: one position, taken from Android's LocationManager.
package com.baidu.location;

/**
 * Immutable and built only in this package, unlike Baidu's BDLocation, which has setters.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String province;

	BDLocation(double latitude, double longitude, String addrStr, String province) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.province = province;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}
}
