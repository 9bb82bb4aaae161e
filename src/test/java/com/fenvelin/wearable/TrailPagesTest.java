/*
 * Walking a long trail is checked through the figures and drawings of pages 0, 3 and 4. The phone
 * sends a 55.6 km trail due north, and 23 GPS positions 11 m apart are fed along it. Page 3 shows
 * traveled and remaining metres, and page 4 shows the time left, derived from the average speed.
 * The direction button swaps the two distances and updates the ProjectionLocationManager state. On
 * page 0, a position about 3 km off the trail switches the user's colour to the out-of-track one.
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.libs.managers.ProjectionLocationManager;
import com.fenvelin.parser.GPXObject;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.start.WatchHost;
import com.sity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Vector;

/** Walking a trail the phone sent, as pages 0, 3 and 4 show it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrailPagesTest {

	@Test
	public void showsTheWalkOnTheTrailAndItsDirection() throws Exception {
		MainActivityWearable activity = Watch.start().get();
		// 55.6 km due north, so that the time left shows minutes
		Vector<GeoPointer> points = new Vector<>();
		// Half a degree of latitude makes the trail about 55 598 m long.
		points.add(new GeoPointer(45.0, 6.0));
		points.add(new GeoPointer(45.5, 6.0));
		new Watch.Phone().send(new GPXObject("Long", new HashMap<>(), points));
		// 22 moves of 11 m north on the trail; the longitude wavers by 0.8 m, as a heading needs
		for (int i = 0; i <= 22; i++)
			Watch.fix(45 + i * 0.0001, 6 + i % 2 * 0.00001, 5, 1.5f);
		// Waiting 1500 ms lets the positions reach the pages.
		Watch.run(1500);

		View page = Watch.page(activity, 3);
		// The last position is 22 × 0.0001 degrees north, about 245 m. That leaves 55 598 − 245 =
		// 55 353 m.
		assertEquals("245 m", text(page, R.id.textViewTraveledDistance));
		assertEquals("55353 m", text(page, R.id.textViewRemainingDistance));
		page = Watch.page(activity, 4);
		// Minutes are the remaining kilometres divided by the average speed, times 60. At 5 km/h,
		// 664 minutes show as "11:04".
		int minutes = (int) (55.353 / AbstractLocationManager.getInstance().getAverageSpeed() * 60);
		assertTrue(minutes > 0);
		assertEquals(String.format("%d:%02d", minutes / 60, minutes % 60), text(page, R.id.textViewRemainingTime));

		ImageButton direction = page.findViewById(R.id.changeTrackDirectionButton);
		// The click inverts the followed direction, and the button's icon becomes the left arrow.
		direction.performClick();
		assertEquals(R.drawable.left_arrow, shadowOf(direction.getDrawable()).getCreatedFromResId());
		assertFalse(ProjectionLocationManager.getInstance().getFollowedDirection());
		Watch.run(1500);
		assertEquals("0:00", text(page, R.id.textViewRemainingTime));
		page = Watch.page(activity, 3);
		// After the inversion the metres walked and left trade places.
		assertEquals("55353 m", text(page, R.id.textViewTraveledDistance));
		assertEquals("245 m", text(page, R.id.textViewRemainingDistance));

		page = Watch.page(activity, 0);
		assertTrue(Watch.shows(page, R.color.userPositionColorGpsOk));
		assertFalse(Watch.shows(page, R.color.outOfTrackColor));
		// 3 km east of the trail: the raw position, drawn within the map
		Watch.fix(45.0023, 6.04, 5, 1.5f);
		Watch.run(1500);
		assertTrue(Watch.shows(page, R.color.outOfTrackColor));
		assertFalse(Watch.shows(page, R.color.userPositionColorGpsOk));
	}

	/**
	 * Reads a TextView of the page as a plain string.
	 */
	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
