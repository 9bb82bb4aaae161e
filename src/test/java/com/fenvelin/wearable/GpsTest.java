package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.fenvelin.libs.managers.AbstractLocationManager.ProviderStatus;
import com.fenvelin.libs.util.GeoUtils;
import com.fenvelin.wearable.location.FenvelinWearableLocationManager;
import com.fenvelin.wearable.start.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The GPS, started by use count, fed by the device's GPS provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class GpsTest {

	private static final double STEP = 0.0001;

	@Test
	public void countsItsUsersAndReportsEachFix() throws Exception {
		Watch.start();
		FenvelinWearableLocationManager gps = FenvelinWearableLocationManager.getInstance();
		assertEquals(1, gps.getUseCount());
		gps.startifneeded();
		assertEquals(2, gps.getUseCount());
		gps.stopifneeded();
		assertTrue(gps.isStarted());
		assertEquals(ProviderStatus.ENABLED, gps.getGPSProviderStatus());

		// 20 movements north-east of 13 m each: heading 45, then the average speed of the 20
		long begin = System.currentTimeMillis();
		Watch.fix(45, 6, 5, 2.5f);
		assertEquals(45, gps.getLatitude(), 0);
		assertEquals(6, gps.getLongitude(), 0);
		assertEquals(5, gps.getAccuracy(), 0);
		assertEquals(9, gps.getSpeed(), 1e-6);
		assertEquals(1000, gps.getAltitude(), 0);
		assertTrue(gps.isLocationValid());
		double metres = 0;
		for (int i = 1; i <= 20; i++) {
			assertEquals(-1, gps.getAverageSpeed(), 0);
			Watch.fix(45 + i * STEP, 6 + i * STEP, 5, 2.5f);
			metres += GeoUtils.distanceBetween(45 + (i - 1) * STEP, 6 + (i - 1) * STEP, 45 + i * STEP, 6 + i * STEP);
		}
		long elapsed = System.currentTimeMillis() - begin;
		assertEquals(45, gps.getOrientation(), 1e-6);
		double kmh = gps.getAverageSpeed();
		assertTrue("average " + kmh, kmh >= metres / elapsed * 3600 && kmh <= metres / 2000 * 3600);

		// the heading waits for a move over 8 m with an accuracy under 20 m
		Watch.fix(45 + 19 * STEP, 6 + 19 * STEP, 30, 1);
		Watch.fix(45 + 20.3 * STEP, 6 + 20.3 * STEP, 5, 1);
		assertEquals(45, gps.getOrientation(), 1e-6);
		Watch.fix(45 + 19 * STEP, 6 + 19 * STEP, 5, 1);
		assertEquals(225, gps.getOrientation(), 1e-6);
		// the heading is that of the whole move from the last accepted fix, not of the last step
		Watch.fix(45 + 19.65 * STEP, 6 + 19.01 * STEP, 5, 1);
		Watch.fix(45 + 19.65 * STEP, 6 + 19.65 * STEP, 5, 1);
		assertEquals(45, gps.getOrientation(), 1e-6);

		gps.stopifneeded();
		assertFalse(gps.isStarted());
		assertFalse(gps.isLocationValid());
		Watch.fix(46, 7, 5, 1);
		assertEquals(45 + 19.65 * STEP, gps.getLatitude(), 1e-9);
		gps.stopifneeded();
		assertEquals(0, gps.getUseCount());

		gps.startifneeded();
		Watch.run(100);
		assertTrue(gps.isStarted());
		gps.forceStop();
		assertFalse(gps.isStarted());
		assertEquals(0, gps.getUseCount());
		// the last user leaves before the connection is answered: no updates start after
		gps.startifneeded();
		gps.stopifneeded();
		Watch.run(100);
		assertFalse(gps.isStarted());

		shadowOf((LocationManager) Watch.system(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps.startifneeded();
		Watch.run(100);
		assertFalse(gps.isStarted());
		assertEquals(ProviderStatus.DISABLED, gps.getGPSProviderStatus());
	}
}
