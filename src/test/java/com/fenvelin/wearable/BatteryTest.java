/*
 * Runs AlarmSubservice's battery check by hand on a Robolectric watch and tracks listener events,
 * the battery-warning notification and the GPS state. Every check() starts one check and lets the
 * watch run 200 ms. First, fixes that spread widely keep the GPS on; the tenth fix within about
 * 100 m gives event 205, the warning, a stopped GPS and a use count of 0. Then, with an inaccurate
 * fix, checks run while gps_auto_disable is false do not count, and the eleventh counted check
 * stops the GPS again.
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.fenvelin.wearable.service.FenvelinService;
import com.fenvelin.wearable.service.sub.AlarmSubservice;
import com.fenvelin.wearable.start.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The battery economizer puts the GPS to sleep when the walker stays put or has no fix. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class BatteryTest {

	private final AlarmSubservice alarm = WatchHost.service.get().getAlarmInterface();
	private final NotificationManager notifications = Watch.system(Context.NOTIFICATION_SERVICE);
	private final List<Integer> events = new ArrayList<>();

	@Test
	public void sleepsAfterTenFixesWithin300mOrElevenChecksWithoutAUsableFix() throws Exception {
		((FenvelinService.FenvelinServiceBinder) WatchHost.service.get().onBind(null)).addListener((code, data) -> events.add(code));
		Watch.start();
		AbstractLocationManager gps = AbstractLocationManager.getInstance();
		// Steps of 0.00045 degrees of latitude, about 50 m each.
		for (int i = 0; i < 10; i++) // 450 m walked: awake
			checkAfterFix(45 + i * 0.00045);
		// Steps of 0.0001 degrees, about 11 m each.
		for (int i = 0; i < 9; i++) // 99 m walked
			checkAfterFix(45.1 + i * 0.0001);
		assertNull(warning());
		assertTrue(gps.isStarted());
		// The tenth fix in this cluster, 0.0009 degrees (about 100 m) from its first, puts the GPS
		// to sleep.
		checkAfterFix(45.1009);
		assertNotNull(warning());
		assertEquals(List.of(205), events);
		assertFalse(gps.isStarted());
		assertEquals(0, gps.getUseCount());

		// Clears the first warning, so warning() can only find a new one, and restarts the GPS.
		notifications.cancelAll();
		gps.startifneeded();
		Watch.fix(45.1, 6, 100, 0); // too poor to count
		FenvelinWearableApplication.getPreferences().edit().putBoolean("gps_auto_disable", false).commit();
		// These 11 checks run with the setting off and are not counted.
		for (int i = 0; i < 11; i++)
			check();
		FenvelinWearableApplication.getPreferences().edit().putBoolean("gps_auto_disable", true).commit();
		// Ten counted checks still leave the GPS on; the next one stops it.
		for (int i = 0; i < 10; i++)
			check();
		assertNull(warning());
		assertTrue(gps.isStarted());
		check();
		assertNotNull(warning());
		assertEquals(List.of(205, 205), events);
		assertFalse(gps.isStarted());
	}

	private void checkAfterFix(double latitude) throws InterruptedException {
		Watch.fix(latitude, 6, 10, 1);
		check();
	}

	/** One run of the minute's check. */
	private void check() throws InterruptedException {
		// The 200 ms run lets the started check finish before the test asserts.
		alarm.startBatteryCheck();
		Watch.run(200);
	}

	private Object warning() {
		return shadowOf(notifications).getNotification(AlarmSubservice.NOTIFICATION_SITYTRAIL_BATTERY_WARNING);
	}
}
