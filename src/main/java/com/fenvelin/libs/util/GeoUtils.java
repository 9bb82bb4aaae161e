package com.fenvelin.libs.util;

/**
 * Distances on the Earth's surface.
 */
public class GeoUtils {

	private static final double EARTH_RADIUS_METERS = 6371000d;

	/** Great-circle (haversine) distance in metres between two points given in degrees. */
	public static float distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1d, Math.sqrt(a))));
	}
}
