package com.fenvelin.parser;

import java.io.Serializable;

/**
 * Bounding box in degrees: x is the longitude, y the latitude.
 */
public class Bounds implements Serializable {

	private static final long serialVersionUID = 1L;

	public double xmin;
	public double xmax;
	public double ymin;
	public double ymax;
}
