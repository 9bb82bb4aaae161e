/*
 * Two preferences are set before the activity starts. The test then checks the opened watch face:
 * the trail page is the pager's first child, the round layout and page dots are present, and the
 * battery text reads "GPS" with a time. The screen is also kept on, the GPS is started with one
 * user, mapScreen.isOn is set and the ongoing notification is posted. A long press opens the
 * dismiss overlay, and its shown button finishes the activity. Pause and stop turn the GPS off,
 * drop its use count to zero and clear mapScreen.isOn. Destroy removes the notification.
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
import android.os.SystemClock;
import android.support.wearable.view.GridViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.wearable.frames.TrackViewFrame;
import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.preferences.PreferencesManager;
import com.fenvelin.wearable.service.sub.AlarmSubservice;
import com.fenvelin.wearable.start.WatchHost;
import com.sity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start, from the application to the watch face and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class StartTest {

	@Test
	public void opensOnTheTrailPageWithGpsOnAndClosesWithItOff() throws Exception {
		PreferencesManager prefs = PreferencesManager.getInstance();
		// Both preferences are set before Watch.start, so they are in place when the activity is
		// created.
		prefs.putBooleanForPreference("nosleep", true);
		prefs.putBooleanForPreference("gps_deactivation", true);
		ActivityController<MainActivityWearable> controller = Watch.start();
		MainActivityWearable activity = controller.get();
		NotificationManager notifications = Watch.system(Context.NOTIFICATION_SERVICE);

		GridViewPager pager = activity.findViewById(R.id.gridViewPager);
		assertTrue(pager.getChildAt(0) instanceof TrackViewFrame);
		assertNotNull(activity.findViewById(R.id.linear_layout_round));
		assertNotNull(activity.findViewById(R.id.dotsPageIndicator));
		// The text is matched against "GPS" followed by a two-digit, colon-separated time, such as
		// "GPS 09:41".
		assertTrue(((TextView) activity.findViewById(R.id.textViewBattery)).getText().toString().matches("GPS \\d\\d:\\d\\d"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AbstractLocationManager gps = AbstractLocationManager.getInstance();
		assertTrue(gps.isStarted());
		assertEquals(AbstractLocationManager.ProviderStatus.ENABLED, gps.getGPSProviderStatus());
		// The activity is the only user of the GPS, so the count is 1.
		assertEquals(1, gps.getUseCount());
		assertTrue(prefs.getBooleanForPreference("mapScreen.isOn", false));
		assertNotNull(shadowOf(notifications).getNotification(AlarmSubservice.NOTIFICATION_SITYTRAIL_ONGOING));

		// A long press is a down event, 1000 ms of waiting, then an up event timed now + 1000. It
		// brings up the dismiss overlay.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		Watch.run(1000);
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
		// The first shown Button inside the overlay is the exit button. Clicking it marks the
		// activity as finishing.
		exitButton(activity.findViewById(R.id.dismiss_overlay)).performClick();
		assertTrue(activity.isFinishing());

		// Pause and stop release the GPS: the use count returns to 0 and mapScreen.isOn is
		// cleared.
		controller.pause().stop();
		assertFalse(gps.isStarted());
		assertEquals(0, gps.getUseCount());
		assertFalse(prefs.getBooleanForPreference("mapScreen.isOn", false));
		controller.destroy();
		// The ongoing notification is gone once the activity is destroyed.
		assertNull(shadowOf(notifications).getNotification(AlarmSubservice.NOTIFICATION_SITYTRAIL_ONGOING));
	}

	/**
	 * Searches depth first and returns the first Button that is shown, or null when none is.
	 */
	private static Button exitButton(View view) {
		if (view instanceof Button && view.isShown())
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = exitButton(((ViewGroup) view).getChildAt(i));
				if (button != null)
					return button;
			}
		return null;
	}
}
