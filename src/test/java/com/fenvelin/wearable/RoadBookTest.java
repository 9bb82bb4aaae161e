package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.start.WatchHost;
import com.sity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The road book arrow on pages 1 and 2, and the double taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoadBookTest {

	@Test
	public void arrowTurnsByTheRoadBookAngleLessTheWayDirection() throws Exception {
		MainActivityWearable activity = Watch.start().get();
		new Watch.Phone().send(Watch.trail("North"));
		for (int i = 1; i <= 6; i++)
			Watch.fix(45 + i * 0.0001, 6 + i % 2 * 0.00001, 5, 1.5f);
		Watch.run(1500);

		// page 1 centres on the walker, 67 m from the start; double taps on its right and left
		// halves zoom in and out by 1.5; its road book arrow stands on the right
		View map = Watch.page(activity, 1);
		double near = distance(map, R.color.startPointColor, R.color.userPositionColorGpsOk);
		doubleTap(map, map.getWidth() - 5);
		assertEquals(1.5, distance(map, R.color.startPointColor, R.color.userPositionColorGpsOk) / near, 0.05);
		doubleTap(map, 5);
		assertEquals(near, distance(map, R.color.startPointColor, R.color.userPositionColorGpsOk), 1);
		int arrow = BitmapFactory.decodeResource(map.getResources(), R.drawable.arrow_gps_compass).getPixel(60, 60);
		assertTrue(spot(map, arrow)[0] > map.getWidth() * 0.7);

		// on the trail northwards, the road book and the way both point north: the arrow points up
		View roadBook = Watch.page(activity, 2);
		int dot = roadBook.getResources().getColor(R.color.roadBookPointColor);
		assertEquals("up", pointing(spot(roadBook, arrow)));
		assertTrue(spot(roadBook, dot)[1] < roadBook.getHeight() / 4);
		// walking east off the trail while the road book still points north: the arrow points left
		Watch.fix(45.00061, 6.001, 5, 1.5f);
		Watch.fix(45.00062, 6.0012, 5, 1.5f);
		Watch.run(1500);
		assertEquals("left", pointing(spot(roadBook, arrow)));
		// a double tap puts the dot on the right, and the arrow turns with it
		doubleTap(roadBook, 5);
		assertEquals("up", pointing(spot(roadBook, arrow)));
		assertTrue(spot(roadBook, dot)[0] > roadBook.getWidth() * 3 / 4);
	}

	/** Where an arrow points, from where its pixels lie in their box: its base is the heavy end. */
	private static String pointing(float[] spot) {
		float dx = spot[2], dy = spot[3];
		return Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? "left" : "right") : (dy > 0 ? "up" : "down");
	}

	private static void doubleTap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
	}

	/** Centre of the pixels of that colour, less the centre of their box: {x, y, dx, dy}. */
	private static float[] spot(View view, int color) {
		Bitmap bitmap = Watch.draw(view);
		float sx = 0, sy = 0, n = 0;
		int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color) {
					sx += x;
					sy += y;
					n++;
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
		return new float[] {sx / n, sy / n, sx / n - (minX + maxX) / 2f, sy / n - (minY + maxY) / 2f};
	}

	private static double distance(View view, int colorA, int colorB) {
		float[] a = spot(view, view.getResources().getColor(colorA));
		float[] b = spot(view, view.getResources().getColor(colorB));
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}
}
