package com.fenvelin.libs.managers;

import com.fenvelin.libs.maps.Bounds;
import com.fenvelin.libs.util.GeoUtils;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.parser.ProjectionInformation;

import java.util.Vector;

/**
 * Projects positions onto the trail: the nearest point of the nearest segment, whether the walker
 * is on the trail, and the metres walked and left in the followed direction. One instance per app.
 */
public class ProjectionLocationManager {

	/** Within this many metres of the trail, the walker is on it. */
	public static final double ON_TRACK_DISTANCE = 50;

	/** Metres per degree of latitude. */
	private static final double METERS_PER_DEGREE = 111195d;

	private static ProjectionLocationManager instance = null;

	private Vector<GeoPointer> trailPoints;
	private Bounds bbox;
	private ProjectionInformation lastProjectionInformation;
	private boolean followedDirection = true;
	private boolean executing = false;

	public static synchronized ProjectionLocationManager getInstance() {
		if (instance == null)
			instance = new ProjectionLocationManager();
		return instance;
	}

	public static ProjectionLocationManager getInstanceForWearable() {
		return getInstance();
	}

	public synchronized void setTrailPoints(Vector<GeoPointer> trailPoints) {
		this.trailPoints = trailPoints;
	}

	public synchronized void setBBox(Bounds bbox) {
		this.bbox = bbox;
	}

	/** Projects the position onto the trail and keeps the result as the last one; null without a trail. */
	public synchronized ProjectionInformation getProjectedGeoPointer(GeoPointer position) {
		lastProjectionInformation = project(trailPoints, position, followedDirection);
		return lastProjectionInformation;
	}

	public synchronized ProjectionInformation getLastProjectionInformation() {
		return lastProjectionInformation;
	}

	/** True when the trail is followed from its first point to its last. */
	public synchronized boolean getFollowedDirection() {
		return followedDirection;
	}

	/** Turns the followed direction round; the last projection's walked and left metres swap. */
	public synchronized void invertFollowedDirection() {
		followedDirection = !followedDirection;
		ProjectionInformation p = lastProjectionInformation;
		if (p != null)
			lastProjectionInformation = new ProjectionInformation(p.getLatitude(), p.getLongitude(), p.isOnTrack(),
					p.getRemainingDistance(), p.getTraveledDistance());
	}

	public boolean isExecuting() {
		return executing;
	}

	public void setExecuting(boolean executing) {
		this.executing = executing;
	}

	/**
	 * Projects the position onto the nearest segment of the trail; null for a trail without points.
	 * forward: the metres walked count from the first point, else from the last.
	 */
	public static ProjectionInformation project(Vector<GeoPointer> trail, GeoPointer position, boolean forward) {
		if (trail == null || trail.isEmpty())
			return null;
		double[] nearest = nearest(trail, position);
		int index = (int) nearest[0];
		double t = nearest[1];
		GeoPointer a = trail.get(index);
		GeoPointer b = trail.get(Math.min(index + 1, trail.size() - 1));
		double traveled = 0;
		double total = 0;
		for (int i = 0; i + 1 < trail.size(); i++) {
			double length = GeoUtils.distanceBetween(trail.get(i).getLatitude(), trail.get(i).getLongitude(),
					trail.get(i + 1).getLatitude(), trail.get(i + 1).getLongitude());
			if (i < index)
				traveled += length;
			else if (i == index)
				traveled += t * length;
			total += length;
		}
		double remaining = total - traveled;
		return new ProjectionInformation(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
				a.getLongitude() + t * (b.getLongitude() - a.getLongitude()), nearest[2] <= ON_TRACK_DISTANCE,
				forward ? traveled : remaining, forward ? remaining : traveled);
	}

	/**
	 * The trail's segment nearest to the position: {index of its first point, place of the nearest
	 * point on it from 0 to 1, distance in metres}. Uses a flat projection around the position.
	 */
	static double[] nearest(Vector<GeoPointer> trail, GeoPointer position) {
		double cosLat = Math.cos(Math.toRadians(position.getLatitude()));
		double[] best = {0, 0, Double.MAX_VALUE};
		for (int i = 0; i == 0 || i + 1 < trail.size(); i++) {
			GeoPointer a = trail.get(i);
			GeoPointer b = trail.get(Math.min(i + 1, trail.size() - 1));
			double ax = (a.getLongitude() - position.getLongitude()) * cosLat * METERS_PER_DEGREE;
			double ay = (a.getLatitude() - position.getLatitude()) * METERS_PER_DEGREE;
			double dx = (b.getLongitude() - a.getLongitude()) * cosLat * METERS_PER_DEGREE;
			double dy = (b.getLatitude() - a.getLatitude()) * METERS_PER_DEGREE;
			double lengthSquared = dx * dx + dy * dy;
			double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
			double distance = Math.hypot(ax + t * dx, ay + t * dy);
			if (distance < best[2])
				best = new double[] {i, t, distance};
		}
		return best;
	}
}
