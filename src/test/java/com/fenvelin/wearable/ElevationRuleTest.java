package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenvelin.libs.chrono.TrackRecorderDBHelper;
import com.fenvelin.wearable.libs.chrono.TrackRecorder;
import com.fenvelin.wearable.start.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Points keeps the raw elevation until a fix more accurate than 20 m, then the Kalman-filtered
 * one, corrected only by accurate fixes after 10 m of walk; GPSTrace keeps the raw one; a clear
 * starts over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class)
public class ElevationRuleTest {

	private final SQLiteDatabase db = new TrackRecorderDBHelper().getReadableDatabase();
	private final TrackRecorder track = TrackRecorder.getInstance();

	@Test
	public void rawUntilAnAccurateFixThenFiltered() {
		track.startRecording(false); // no GPS: the timer adds no point
		track.addPoint(6, 45.0, 1000, 30);
		track.addPoint(6, 45.001, 1100, 20);
		track.addPoint(6, 45.002, 1200, 5); // accurate, 222 m walked: corrects the filter
		track.addPoint(6, 45.00205, 1300, 5); // accurate but 5.6 m further: no correction
		track.addPoint(6, 45.003, 1400, 30); // 111 m further but inaccurate: no correction
		String[] z = zs("Points").split(" ");
		assertEquals("1000.0", z[0]);
		assertEquals("1100.0", z[1]);
		assertEquals(1200, Double.parseDouble(z[2]), 10);
		assertNotEquals(1200, Double.parseDouble(z[2]), 0.01);
		assertEquals(Double.parseDouble(z[2]), Double.parseDouble(z[3]), 20);
		assertEquals(Double.parseDouble(z[3]), Double.parseDouble(z[4]), 20);
		assertEquals("1000.0 1100.0 1200.0 1300.0 1400.0", zs("GPSTrace"));

		track.stopAndClearRecording();
		track.startRecording(false);
		track.addPoint(6, 45.0, 1500, 30);
		assertEquals("1500.0", zs("Points"));
	}

	private String zs(String table) {
		return DatabaseUtils.stringForQuery(db, "SELECT group_concat(z, ' ') FROM " + table, null);
	}
}
