package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvelin.libs.managers.ProjectionLocationManager;
import com.fenvelin.libs.managers.RoadBookManager;
import com.fenvelin.libs.util.GeoUtils;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.parser.ProjectionInformation;

import org.junit.Test;

import java.util.Vector;

/** The projection onto the trail and the road book's bearing to the point ahead. */
public class ProjectionRulesTest {

	/** 111 m north from 45N 6E, then 79 m east. */
	private static final Vector<GeoPointer> TRAIL = new Vector<>();
	static {
		TRAIL.add(new GeoPointer(45.0, 6.0));
		TRAIL.add(new GeoPointer(45.001, 6.0));
		TRAIL.add(new GeoPointer(45.001, 6.001));
	}
	private static final double NORTH = GeoUtils.distanceBetween(45, 6, 45.001, 6);
	private static final double EAST = GeoUtils.distanceBetween(45.001, 6, 45.001, 6.001);
	/** Degrees of longitude per metre at 45N. */
	private static final double LON_METRE = 1 / (Math.cos(Math.toRadians(45)) * 111195);

	private static void assertProjection(ProjectionInformation p, double lat, double lon, boolean onTrack,
			double traveled, double remaining) {
		assertEquals(lat, p.getLatitude(), 1e-9);
		assertEquals(lon, p.getLongitude(), 1e-9);
		assertEquals(onTrack, p.isOnTrack());
		assertEquals(traveled, p.getTraveledDistance(), 0.01);
		assertEquals(remaining, p.getRemainingDistance(), 0.01);
	}

	@Test
	public void projectsOnTheNearestSegmentWithinTheTrailEnds() {
		// 22 m north of the east segment's middle, 39 m east of the north one: the east one is nearest
		assertProjection(ProjectionLocationManager.project(TRAIL, new GeoPointer(45.0012, 6.0005), true),
				45.001, 6.0005, true, NORTH + EAST / 2, EAST / 2);
		// before the start and past the end: the ends themselves
		assertProjection(ProjectionLocationManager.project(TRAIL, new GeoPointer(44.9997, 6.0), true),
				45, 6, true, 0, NORTH + EAST);
		assertProjection(ProjectionLocationManager.project(TRAIL, new GeoPointer(45.001, 6.0013), true),
				45.001, 6.001, true, NORTH + EAST, 0);
		// on the trail up to ON_TRACK_DISTANCE (50 m) from it
		assertTrue(ProjectionLocationManager.project(TRAIL, new GeoPointer(45.0005, 6 - 49 * LON_METRE), true).isOnTrack());
		assertFalse(ProjectionLocationManager.project(TRAIL, new GeoPointer(45.0005, 6 - 51 * LON_METRE), true).isOnTrack());
		// followed backwards, the metres walked count from the last point
		assertProjection(ProjectionLocationManager.project(TRAIL, new GeoPointer(45.0005, 6.0), false),
				45.0005, 6, true, NORTH / 2 + EAST, NORTH / 2);
		assertNull(ProjectionLocationManager.project(new Vector<>(), new GeoPointer(45.0, 6.0), true));
	}

	@Test
	public void invertingTheDirectionSwapsWalkedAndLeftMetres() {
		ProjectionLocationManager manager = new ProjectionLocationManager();
		assertNull(manager.getProjectedGeoPointer(new GeoPointer(45.0005, 6.0)));
		manager.setTrailPoints(TRAIL);
		manager.getProjectedGeoPointer(new GeoPointer(45.0005, 6.0));
		assertTrue(manager.getFollowedDirection());
		manager.invertFollowedDirection();
		assertFalse(manager.getFollowedDirection());
		assertProjection(manager.getLastProjectionInformation(), 45.0005, 6, true, NORTH / 2 + EAST, NORTH / 2);
		assertProjection(manager.getProjectedGeoPointer(new GeoPointer(45.001, 6.0005)), 45.001, 6.0005, true,
				EAST / 2, NORTH + EAST / 2);
	}

	@Test
	public void roadBookAimsAtTheFirstPointAheadAtLeastMinDistanceAway() {
		ProjectionLocationManager projection = new ProjectionLocationManager();
		RoadBookManager roadBook = RoadBookManager.buildForManagers(null, projection);
		roadBook.setTrailPoints(TRAIL);
		projection.setTrailPoints(TRAIL);
		assertNull(roadBook.getDirectionAngle(10, 5, true));
		// 2 m before the corner: the corner itself when 1 m is enough, else the east end
		projection.getProjectedGeoPointer(new GeoPointer(45.00098, 6.0));
		assertEquals(0, roadBook.getDirectionAngle(10, 1, true), 0.01);
		double toEnd = roadBook.getDirectionAngle(10, 5, true);
		assertTrue(toEnd > 85 && toEnd < 90);
		assertEquals(180, roadBook.getDirectionAngle(10, 5, false), 0.01);
		// past the end there is no point ahead: the last angle is kept
		projection.getProjectedGeoPointer(new GeoPointer(45.001, 6.0013));
		assertEquals(180, roadBook.getDirectionAngle(10, 5, true), 0.01);
		assertEquals(270, roadBook.getDirectionAngle(10, 5, false), 0.01);
	}
}
