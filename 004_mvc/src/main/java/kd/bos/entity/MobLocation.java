/*
 * Immutable position a mobile client reported: longitude and latitude as doubles, an address text
 * and a city id, set once with no range checks.
 */
package kd.bos.entity;

/**
 * Where a mobile client is, as it reported.
 */
public class MobLocation {

	private final double longitude;
	private final double latitude;
	private final String address;
	private final long cityId;

	public MobLocation(double longitude, double latitude, String address, long cityId) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.cityId = cityId;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getAddress() {
		return address;
	}

	public long getCityId() {
		return cityId;
	}
}
