package com.fenvelin.libs.maps;

/**
 * Bounding box of a map area in degrees: x is the longitude, y the latitude.
 */
public class Bounds {

	public final double xmin;
	public final double xmax;
	public final double ymin;
	public final double ymax;

	public Bounds(double xmin, double xmax, double ymin, double ymax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}
}
