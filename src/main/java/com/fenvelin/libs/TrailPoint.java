package com.fenvelin.libs;

/**
 * A recorded point: longitude (x), latitude (y), elevation (z) in degrees and metres, with the
 * fix's accuracy in metres and its time.
 */
public class TrailPoint {

	private final double x, y, z, accuracy;
	private final String time;

	public TrailPoint(double x, double y, double z, double accuracy, String time) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.accuracy = accuracy;
		this.time = time;
	}

	/** Longitude in degrees. */
	public double getX() {
		return x;
	}

	/** Latitude in degrees. */
	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
