/*
 * Drives TrailFollowingChecker with fixes set on a stub location manager and checks the number
 * each checkAlarm call returns. Each test moves the stub's fix off or onto a short trail running
 * north, or makes it unusable, and then calls checkAlarm repeatedly to trace how the returned
 * number changes from one check to the next. JUnit builds a new instance for each test, so every
 * test starts with a fresh trail, stub and checker.
 */
package com.fenvelin.libs;

import static org.junit.Assert.assertEquals;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.parser.GeoPointer;

import org.junit.Test;

import java.util.Vector;

/** The checker's counting rules, as AlarmSubservice builds it (2 checks off, 6 repeats). */
public class TrailFollowingCheckerTest {

	/**
	 * Two points 0.004 degrees of latitude apart, about 445 m of trail along longitude 6.
	 */
	private final Vector<GeoPointer> trail = new Vector<>();
	private final Gps gps = new Gps();
	/**
	 * Built with 2 and 6, as the class comment says AlarmSubservice does; the first argument is
	 * null here.
	 */
	private final TrailFollowingChecker checker = new TrailFollowingChecker(null, 2, 6);

	public TrailFollowingCheckerTest() {
		trail.add(new GeoPointer(45.0, 6.0));
		trail.add(new GeoPointer(45.004, 6.0));
	}

	@Test
	public void alarmsAfterTwoChecksOffRepeatsSixTimesThenOnceWithoutRepeatThenIsQuiet() {
		// Trace: the first check off returns 0, the next six return 200, the eighth returns 300,
		// and after that checks return 0 while still off.
		gps.at(45.002, 6.01); // about 790 m east
		assertEquals(0, checker.checkAlarm(trail));
		for (int i = 0; i < 6; i++)
			assertEquals(200, checker.checkAlarm(trail));
		assertEquals(300, checker.checkAlarm(trail));
		assertEquals(0, checker.checkAlarm(trail));
		assertEquals(0, checker.checkAlarm(trail));
		// 0.0003 degrees of longitude at latitude 45 is about 24 m; since an alarm was given, the
		// return to the trail yields 400 once.
		gps.at(45.002, 6.0003); // about 24 m away: on the trail
		assertEquals(400, checker.checkAlarm(trail));
		assertEquals(0, checker.checkAlarm(trail));
	}

	@Test
	public void backOnTrailOrResetStartsTheCountAgain() {
		gps.at(45.002, 6.01);
		assertEquals(0, checker.checkAlarm(trail));
		gps.at(45.002, 6.0);
		assertEquals(0, checker.checkAlarm(trail)); // no alarm was given: no 400
		gps.at(45.002, 6.01);
		assertEquals(0, checker.checkAlarm(trail));
		assertEquals(200, checker.checkAlarm(trail));
		// After the reset the count starts over: one quiet check, then 200 again.
		checker.resetAlarmCount();
		assertEquals(0, checker.checkAlarm(trail));
		assertEquals(200, checker.checkAlarm(trail));
	}

	@Test
	public void withoutAValidFixNothingChangesOrCounts() {
		// A fix 31 s old is ignored, as is an invalidated one or a stopped manager; none of them
		// count toward the two checks.
		gps.at(45.002, 6.01, 31000); // too old
		assertEquals(0, checker.checkAlarm(trail));
		gps.invalidateLocation();
		assertEquals(0, checker.checkAlarm(trail));
		gps.at(45.002, 6.01);
		gps.stop();
		assertEquals(0, checker.checkAlarm(trail));
		gps.start();
		assertEquals(0, checker.checkAlarm(trail)); // the first check that counts
		assertEquals(200, checker.checkAlarm(trail));
		// An empty trail gives 0.
		assertEquals(0, checker.checkAlarm(new Vector<>()));
	}

	/** The app's one location manager, with a fix set by the test. */
	private static class Gps extends AbstractLocationManager {
		Gps() {
			// Puts itself in the static slot that AbstractLocationManager keeps for the app's
			// instance, and marks itself started.
			instance_for_app_context = this;
			started = true;
		}

		void at(double lat, double lon) {
			at(lat, lon, 0);
		}

		void at(double lat, double lon, long ageMs) {
			latitude = lat;
			longitude = lon;
			// The fix time is now minus ageMs, so an age of 0 gives a fresh fix.
			lastlocationtime = System.currentTimeMillis() - ageMs;
		}

		/**
		 * The abstract methods are stubbed; only start and stop change state, which the third test
		 * uses to hide a fix.
		 */
		public void startifneeded() {}
		public void stopifneeded() {}
		protected void start() { started = true; }
		protected void stop() { started = false; }
		public boolean isNetworkProviderEnabled() { return false; }
		public void setNetworkProviderEnabled(boolean b) {}
		public ProviderStatus getGPSProviderStatus() { return ProviderStatus.ENABLED; }
		public int getUseCount() { return 1; }
		protected void setUseCount(int v) {}
	}
}
