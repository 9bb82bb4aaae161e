package com.fenvelin.libs.managers;

/**
 * The walker's direction: the bearing from the previous accepted position to the last one.
 */
public class WayDirector {

	private static WayDirector instance = null;

	private double lastLatitude = Double.NaN;
	private double lastLongitude = Double.NaN;
	private Double wayDirection = null;

	public static synchronized WayDirector getInstance() {
		if (instance == null)
			instance = new WayDirector();
		return instance;
	}

	/** Degrees clockwise from north; null until the walker has moved between two accepted positions. */
	public Double getWayDirection() {
		return wayDirection;
	}

	synchronized void update(double lat, double lon) {
		if (lat == lastLatitude && lon == lastLongitude)
			return;
		if (!Double.isNaN(lastLatitude))
			wayDirection = bearing(lastLatitude, lastLongitude, lat, lon);
		lastLatitude = lat;
		lastLongitude = lon;
	}

	/** Initial bearing in degrees [0, 360) from point 1 to point 2. */
	static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dLon = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dLon) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}
}
