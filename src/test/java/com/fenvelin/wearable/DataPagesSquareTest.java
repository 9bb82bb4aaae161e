/*
 * Opens the main watch activity on a square screen, sends a trail from the fake phone and advances
 * the watch 1.5 s between checks, past the once-a-second refresh. It reads the header's time,
 * battery and GPS colour, and the distance and speed pages. It covers three GPS states: started
 * without a fix (yellow, "--"), with a fix (green, values) and force-stopped (red, "--").
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.start.WatchHost;
import com.sity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a square screen: the header and the data pages, refreshed every second by the GPS state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.SQUARE)
public class DataPagesSquareTest {

	@Test
	public void pagesFollowTheFixAndTheHeaderTheGpsState() throws Exception {
		MainActivityWearable activity = Watch.start().get();
		View screen = activity.getWindow().getDecorView();
		new Watch.Phone().send(Watch.trail("North"));
		Watch.run(1500);
		// The time is shown as two digits, a colon, two digits and a trailing space.
		assertTrue(text(screen, R.id.textViewTime).matches("\\d\\d:\\d\\d "));
		assertEquals("80 %", text(screen, R.id.textViewBattery));
		// started, no fix yet
		assertGps(activity, R.color.yellow);
		View page = Watch.page(activity, 3);
		assertEquals("--", text(page, R.id.textViewTraveledDistance));
		assertEquals("--", text(page, R.id.textViewRemainingDistance));

		// A speed of 2.5 m/s shows as 9.0 km/h (2.5 × 3.6); 0.0015 degrees of latitude is about
		// 167 m walked, and with 278 m left the two add to 445 m.
		Watch.fix(45.0015, 6.0, 5, 2.5f);
		Watch.run(1500);
		assertGps(activity, R.color.green);
		assertEquals("167 m", text(page, R.id.textViewTraveledDistance));
		assertEquals("278 m", text(page, R.id.textViewRemainingDistance));
		page = Watch.page(activity, 5);
		assertEquals("9.0 km/h", text(page, R.id.textViewCurrentSpeed));
		// With a single fix there is no average yet.
		assertEquals("--", text(page, R.id.textViewAverageSpeed));
		// At 5 m/s: 5 × 3.6 = 18.0 km/h.
		Watch.fix(45.0016, 6.00001, 5, 5);
		Watch.run(1500);
		assertEquals("18.0 km/h", text(page, R.id.textViewCurrentSpeed));

		// After a forced stop the header turns red and the live values go back to "--".
		AbstractLocationManager.getInstance().forceStop();
		Watch.run(1500);
		assertGps(activity, R.color.red);
		assertEquals("--", text(page, R.id.textViewCurrentSpeed));
		page = Watch.page(activity, 4);
		assertEquals("--", text(page, R.id.textViewRemainingTime));
	}

	private static void assertGps(MainActivityWearable activity, int color) {
		TextView gps = activity.findViewById(R.id.textViewGPS);
		// Compares the resolved colour with the label's colour, and checks the label text without
		// its padding.
		assertEquals(activity.getResources().getColor(color), gps.getCurrentTextColor());
		assertEquals("GPS", gps.getText().toString().trim());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
