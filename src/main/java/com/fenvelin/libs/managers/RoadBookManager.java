package com.fenvelin.libs.managers;

import android.content.Context;

import com.fenvelin.libs.util.GeoUtils;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.parser.ProjectionInformation;

import java.util.Vector;

/**
 * The road book: the bearing of the trail ahead of the walker's projected position, in the
 * followed direction. One instance per app.
 */
public class RoadBookManager {

	private static RoadBookManager instance = null;

	private ProjectionLocationManager projectionManager = ProjectionLocationManager.getInstance();
	private Vector<GeoPointer> trailPoints;
	private Double oldCalculatedAngle = null;

	public static synchronized RoadBookManager getInstance() {
		if (instance == null)
			instance = new RoadBookManager();
		return instance;
	}

	public static RoadBookManager getInstance(Context context) {
		return getInstance();
	}

	/**
	 * The instance, taking its positions from the given projection manager. The location manager
	 * is not needed: the projection already holds the position on the trail.
	 */
	public static RoadBookManager buildForManagers(AbstractLocationManager locationManager,
			ProjectionLocationManager projectionManager) {
		RoadBookManager manager = getInstance();
		manager.projectionManager = projectionManager;
		return manager;
	}

	public synchronized void setTrailPoints(Vector<GeoPointer> trailPoints) {
		this.trailPoints = trailPoints;
	}

	/**
	 * Bearing in degrees from the last projected position to the trail point it aims at: the first
	 * of the next maxPointsAhead points that lies at least minDistance metres away (else the
	 * farthest of them). The angle is kept; without a projection or a point ahead, the kept one is
	 * returned.
	 */
	public synchronized Double getDirectionAngle(int maxPointsAhead, int minDistance, boolean followedDirection) {
		ProjectionInformation position = projectionManager.getLastProjectionInformation();
		if (trailPoints == null || trailPoints.isEmpty() || position == null)
			return oldCalculatedAngle;
		int index = (int) ProjectionLocationManager.nearest(trailPoints, position)[0];
		int step = followedDirection ? 1 : -1;
		int next = followedDirection ? index + 1 : index;
		GeoPointer target = null;
		float distance = 0;
		for (int i = next, n = 0; i >= 0 && i < trailPoints.size() && n < maxPointsAhead && distance < minDistance; i += step, n++) {
			target = trailPoints.get(i);
			distance = GeoUtils.distanceBetween(position.getLatitude(), position.getLongitude(),
					target.getLatitude(), target.getLongitude());
		}
		if (distance > 0)
			oldCalculatedAngle = WayDirector.bearing(position.getLatitude(), position.getLongitude(),
					target.getLatitude(), target.getLongitude());
		return oldCalculatedAngle;
	}

	/** The last angle computed by getDirectionAngle; null until then. */
	public synchronized Double getOldCalculatedAngle() {
		return oldCalculatedAngle;
	}
}
