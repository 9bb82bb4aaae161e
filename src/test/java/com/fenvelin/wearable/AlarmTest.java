package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.fenvelin.wearable.service.FenvelinService;
import com.fenvelin.wearable.service.sub.AlarmSubservice;
import com.fenvelin.wearable.start.WatchHost;
import com.sity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Off the trail the watch warns (notification, vibration, popup); back on it, the notification goes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class AlarmTest {

	@Test
	public void warnsOffTheTrailAndClearsBackOnIt() throws Exception {
		NotificationManager notifications = Watch.system(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = Watch.system(Context.VIBRATOR_SERVICE);
		// Registered before the watch face, so it sees the service's own vibration first.
		List<String> events = new ArrayList<>();
		((FenvelinService.FenvelinServiceBinder) WatchHost.service.get().onBind(null)).addListener((code, data) -> {
			if (code != 405)
				events.add(code + " " + shadowOf(vibrator).getMilliseconds() + " "
						+ (shadowOf(notifications).getNotification(AlarmSubservice.NOTIFICATION_SITYTRAIL_OUTSIDE_TRAIL) != null));
		});
		Watch.start();
		Watch.fix(45.002, 6.01, 5, 1); // about 790 m east of the trail
		new Watch.Phone().send(Watch.trail("T")); // restarts the check: first off-trail check, no alarm yet
		long sent = System.currentTimeMillis();
		Watch.run(1000);
		assertEquals(List.of(), events);
		assertNull(shadowOf(notifications).getNotification(AlarmSubservice.NOTIFICATION_SITYTRAIL_OUTSIDE_TRAIL));

		Watch.runUntil(sent + 10800); // the second check comes 10 s after the first
		assertEquals(List.of("200 500 true"), events);
		assertEquals(2000, shadowOf(vibrator).getMilliseconds());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alertOutOfTrack), ShadowToast.getTextOfLatestToast());

		Watch.fix(45.002, 6.0, 5, 1);
		Watch.runUntil(sent + 20800);
		assertEquals(1, events.size());
		assertNull(shadowOf(notifications).getNotification(AlarmSubservice.NOTIFICATION_SITYTRAIL_OUTSIDE_TRAIL));
		assertEquals(1, ShadowToast.shownToastCount());

		// the service's end ends its check threads
		WatchHost.service.destroy();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("AlarmCheck") || thread.getName().equals("batterytimer")) {
				thread.join(1000);
				assertFalse(thread.isAlive());
			}
	}

}
