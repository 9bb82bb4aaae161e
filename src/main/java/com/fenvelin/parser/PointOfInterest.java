package com.fenvelin.parser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A point of interest: position in micro-degrees, names and descriptions by language, type and
 * medias. idRecorder is its id in the track recorder's Poi table.
 */
public class PointOfInterest implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lon, lat;
	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, String> descs = new HashMap<String, String>();
	private String type;
	private final Vector<MediaPoint> medias = new Vector<MediaPoint>();

	public int idRecorder;

	public void setLongitude(double lon) {
		this.lon = lon;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public void addName(String lang, String text) {
		names.put(lang, text);
	}

	/** Names by language. */
	public Map<String, String> getName() {
		return names;
	}

	public void addDesc(String lang, String text) {
		descs.put(lang, text);
	}

	/** Descriptions by language. */
	public Map<String, String> getDesc() {
		return descs;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void addMedia(MediaPoint media) {
		medias.add(media);
	}

	public Vector<MediaPoint> getMedias() {
		return medias;
	}
}
