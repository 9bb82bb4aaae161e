package com.fenvelin.parser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * A trail as the phone builds and sends it: its name, its names by language and its points.
 */
public class GPXObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final HashMap<String, String> gpxInfoName;
	private final Vector<GeoPointer> trailPoints;

	public GPXObject(String name, HashMap<String, String> gpxInfoName, Vector<GeoPointer> trailPoints) {
		this.name = name;
		this.gpxInfoName = gpxInfoName;
		this.trailPoints = trailPoints;
	}

	public String getName() {
		return name;
	}

	/** Language code -> name of the trail. */
	public HashMap<String, String> getGpxInfoName() {
		return gpxInfoName;
	}

	public Vector<GeoPointer> getTrailPoints() {
		return trailPoints;
	}

	/** Bounds of the trail points; all infinite for a trail without points. */
	public Bounds getBBox() {
		Bounds b = new Bounds();
		b.xmin = b.ymin = Double.POSITIVE_INFINITY;
		b.xmax = b.ymax = Double.NEGATIVE_INFINITY;
		for (GeoPointer p : trailPoints) {
			b.xmin = Math.min(b.xmin, p.getLongitude());
			b.xmax = Math.max(b.xmax, p.getLongitude());
			b.ymin = Math.min(b.ymin, p.getLatitude());
			b.ymax = Math.max(b.ymax, p.getLatitude());
		}
		return b;
	}
}
