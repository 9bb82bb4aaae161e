package com.fenvelin.parser;

import java.io.Serializable;

/**
 * A geographic point, built from micro-degrees or degrees, read back in degrees.
 */
public class GeoPointer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;

	/** Micro-degrees: 50500000 is 50.5 degrees. */
	public GeoPointer(int latitudeE6, int longitudeE6) {
		this(latitudeE6 / 1000000d, longitudeE6 / 1000000d);
	}

	public GeoPointer(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
