/*
 * A recording is driven through the service's recorder subservice with simulated GPS positions.
 * The test then queries the recorder's SQLite tables Points, GPSTrace and Poi directly. Points are
 * taken on 5-second ticks, and only when a position's accuracy passes. POIs are added, renamed and
 * deleted through TrackRecorder. Pause, restart, stop and clear are checked through the binder
 * listener's event codes, the "recording" preference and the row counts.
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenvelin.libs.chrono.TrackRecorderDBHelper;
import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.parser.PointOfInterest;
import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.fenvelin.wearable.libs.chrono.TrackRecorder;
import com.fenvelin.wearable.service.FenvelinService;
import com.fenvelin.wearable.service.SityTrailService;
import com.fenvelin.wearable.service.sub.RecorderSubservice;
import com.fenvelin.wearable.start.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The watch records a track through the service: points, POIs, pause, stop, clear, restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class RecordingTest {

	/**
	 * The helper is opened once per test instance, and the queries below read the recorder's
	 * tables through it.
	 */
	private final SQLiteDatabase db = new TrackRecorderDBHelper().getReadableDatabase();

	@Test
	public void recordsAccurateFixesEveryFiveSecondsAndPoisUntilCleared() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		SityTrailService service = WatchHost.service.get();
		List<Integer> events = new ArrayList<>();
		((FenvelinService.FenvelinServiceBinder) service.onBind(null)).addListener((code, data) -> events.add(code));
		TrackRecorder track = TrackRecorder.getInstance();
		RecorderSubservice recorder = service.getRecorderInterface();
		recorder.startTrackRecording(); // its first tick finds no fix
		// Deadlines at started + 5500, + 10500 and + 15500 each fall just after one 5-second tick,
		// so each tick sees the position set just before it.
		long started = System.currentTimeMillis();
		Watch.run(300);
		AbstractLocationManager gps = AbstractLocationManager.getInstance();
		assertTrue(gps.isStarted());
		Watch.fix(45.0, 6.0, 10, 1);
		Watch.runUntil(started + 5500);
		Watch.fix(45.001, 6.0, 69, 1);
		Watch.runUntil(started + 10500);
		Watch.fix(45.002, 6.0, 70, 1); // too inaccurate
		Watch.runUntil(started + 15500);
		assertEquals(2, rows("Points"));
		assertEquals(2, rows("GPSTrace"));
		// Two points 0.001 degrees of latitude apart give the 111.2 m length.
		assertEquals(111.2, track.getTrailLength(), 0.5);
		// times are stored in UTC, as their Z says
		Instant time = Instant.parse(DatabaseUtils.stringForQuery(db, "SELECT time FROM GPSTrace", null));
		assertTrue(Math.abs(Duration.between(time, Instant.now()).getSeconds()) < 60);

		PointOfInterest poi = new PointOfInterest();
		poi.setLat(45.0005e6);
		poi.setLongitude(6e6);
		poi.addName("all", "Col");
		track.addPOI(poi);
		// A POI with no name gets a generated one, which later shows as "Point 2".
		track.addPOI(new PointOfInterest());
		poi.addName("all", "Col d'Izoard");
		track.updatePOI(poi);
		// The latitude is set as 45.0005e6 but stored in the table as 45.0005, so the row is found
		// by that value.
		assertEquals("Col d'Izoard", DatabaseUtils.stringForQuery(db, "SELECT name FROM Poi WHERE lat = 45.0005", null));
		track.deletePOI(poi.idRecorder);
		assertEquals("Point 2", DatabaseUtils.stringForQuery(db, "SELECT group_concat(name) FROM Poi", null));

		new RecorderSubservice(service); // a restart while recording goes on recording
		recorder.pauseTrackRecording();
		// The pause writes "recording" as false. The default true would be returned if the key
		// were absent, so a false result proves the write.
		assertFalse(FenvelinWearableApplication.getPreferences().getBoolean("recording", true));
		new RecorderSubservice(service); // nor does a restart after a pause
		recorder.stopTrackRecording();
		// Start, pause and stop are reflected here. Code 102 does not appear until the clear.
		assertEquals(List.of(100, 100, 103, 101), events);
		assertEquals(2, rows("Points"));
		// A stopped track keeps its two points and reports status 2.
		assertEquals(2, track.getCurrentStatus());
		recorder.stopAndClearTrackRecording();
		assertEquals(102, (int) events.get(4));
		// Clearing empties all three tables together.
		assertEquals(0, rows("Points") + rows("GPSTrace") + rows("Poi"));
	}

	/**
	 * Counts rows with DatabaseUtils.queryNumEntries over the whole table.
	 */
	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}
}
