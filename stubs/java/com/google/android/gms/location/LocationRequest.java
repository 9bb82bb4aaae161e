package com.google.android.gms.location;

/**
 * Stands in for the Play services class of that name (Play services needs its app on a device).
 * Only the fastest interval is used: the GPS provider behind the stand-in has one accuracy, and
 * the fastest interval is its minimum time between fixes.
 */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long fastestInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public long getFastestInterval() {
		return fastestInterval;
	}
}
