/*
 * A trail the phone sends is checked from arrival to restart. It is saved under the files
 * directory at com.sity/track.ser, it vibrates the watch for 500 ms, and it becomes the alarm
 * subservice's GPX. Its start and end points are drawn on page 0 and, once a GPS position arrives,
 * on page 1. After the activity is destroyed and started again, page 0 draws them from the saved
 * file. A non-trail message leaves that file alone, and both loaders return null for a missing
 * file or one holding something other than a trail.
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.service.ServiceRunner;
import com.fenvelin.wearable.service.SityTrailService;
import com.fenvelin.wearable.start.WatchHost;
import com.fenvelin.wearable.utils.SaveAndLoadUtils;
import com.sity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A trail the phone sends is saved, shown on both map pages, checked, and shown again after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrailTest {

	@Test
	public void receivedTrailIsSavedShownCheckedAndShownAgainAfterRestart() throws Exception {
		ActivityController<MainActivityWearable> controller = Watch.start();
		MainActivityWearable activity = controller.get();
		SityTrailService service = (SityTrailService) ServiceRunner.getInstance().getService();
		// The path matches the folder "com.sity" and the name "track.ser" that loadTrackFromFile
		// is given below.
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.sity/track.ser");
		assertNull(service.getAlarmInterface().getGPX());
		// Before any trail there is no GPX and no start point drawn on page 0.
		assertFalse(Watch.shows(Watch.page(activity, 0), R.color.startPointColor));

		new Watch.Phone().send(Watch.trail("Col", "en", "Col"));
		assertTrue(saved.exists());
		// The vibrator shadow records the 500 ms length of the last vibration.
		assertEquals(500, shadowOf((Vibrator) Watch.system(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("Col", service.getAlarmInterface().getGPX().getName());
		assertStartAndEnd(Watch.page(activity, 0));
		Watch.fix(45.002, 6.0001, 5, 1); // the zoomed page centres on the projected position
		// Waiting 1100 ms lets the position reach the zoomed page before it is drawn.
		Watch.run(1100);
		assertStartAndEnd(Watch.page(activity, 1));

		// A full pause, stop and destroy, then a new start, so that page 0 can only draw the trail
		// from the saved file.
		controller.pause().stop().destroy();
		assertStartAndEnd(Watch.page(Watch.start().get(), 0));

		// Anything else from the phone leaves the trail as it is.
		new Watch.Phone().send("PAUSE");
		// The file still holds "Col" after the phone sends a plain string.
		assertEquals("Col", service.getAlarmInterface().loadTrackFromFile("com.sity", "track.ser").getName());

		// The rule the restart rests on: a missing or foreign file gives no trail.
		assertNull(activity.loadTrackFromFile("com.sity", "missing.ser"));
		// A String saved under the same folder stands for a file of another kind.
		SaveAndLoadUtils.SaveObjectToFile("not a trail", "com.sity", "foreign.ser", true);
		assertNull(activity.loadTrackFromFile("com.sity", "foreign.ser"));
		// Both the activity's loader and the alarm subservice's loader return null rather than a
		// wrong object.
		assertNull(service.getAlarmInterface().loadTrackFromFile("com.sity", "foreign.ser"));
	}

	/**
	 * Checks that the page draws both the start point and the end point colours.
	 */
	private static void assertStartAndEnd(View page) {
		assertTrue(Watch.shows(page, R.color.startPointColor));
		assertTrue(Watch.shows(page, R.color.endPointColor));
	}
}
