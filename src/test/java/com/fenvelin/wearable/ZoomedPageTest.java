package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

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

/** Page 1, the zoomed trail, turns with the heading about the walker and draws him off the trail where he is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomedPageTest {

	@Test
	public void zoomedPageTurnsAboutTheWalkerAndKeepsAnOffTrailPositionOnItsSide() throws Exception {
		MainActivityWearable activity = Watch.start().get();
		Vector<GeoPointer> points = new Vector<>();
		points.add(new GeoPointer(45.0, 6.0));
		points.add(new GeoPointer(45.002, 6.0));
		points.add(new GeoPointer(45.002, 6.004));
		new Watch.Phone().send(new GPXObject("Corner", new HashMap<>(), points));
		// east along the second leg: the page turns by the heading of about 90 degrees
		for (int i = 0; i <= 12; i++)
			Watch.fix(45.002 + i % 2 * 0.00001, 6.0005 + i * 0.0002, 5, 1.5f);
		Watch.run(2500);
		Bitmap page = Watch.draw(Watch.page(activity, 1));
		int ok = activity.getColor(R.color.userPositionColorGpsOk);
		assertEquals(ok, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));

		// 89 m north of the trail, measured too roughly to change the heading: north turns left
		Watch.fix(45.0028, 6.0029, 25, 1.5f);
		Watch.run(2500);
		page = Watch.draw(Watch.page(activity, 1));
		int out = activity.getColor(R.color.outOfTrackColor), left = 0, right = 0;
		for (int x = 0; x < page.getWidth(); x++)
			for (int y = 0; y < page.getHeight(); y++)
				if (page.getPixel(x, y) == out) {
					if (x < page.getWidth() / 2)
						left++;
					else
						right++;
				}
		assertTrue(left > 0);
		assertEquals(0, right);
	}
}
