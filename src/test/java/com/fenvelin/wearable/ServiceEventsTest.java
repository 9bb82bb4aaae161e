/*
 * ServiceRunner's listener list is checked across a dropped connection. Listeners can be added
 * while the runner is not ready or after it reconnects. Each one receives every
 * EVENT_TRACK_RECEIVED exactly once, even when added twice. Listeners removed before the events
 * receive nothing. Events arrive both from a trail the phone sends and from warnEvent called on
 * the service directly.
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;

import com.fenvelin.parser.GPXObject;
import com.fenvelin.wearable.service.ServiceEventListener;
import com.fenvelin.wearable.service.ServiceRunner;
import com.fenvelin.wearable.service.SityTrailService;
import com.fenvelin.wearable.service.sub.CommunicationSubservice;
import com.fenvelin.wearable.start.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Listeners added through ServiceRunner, before or after the connection, get the service's events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class ServiceEventsTest {

	/**
	 * Only track-received data is kept, so other events raised by the same send do not change the
	 * counts.
	 */
	static class Listener implements ServiceEventListener {
		final List<Object> data = new ArrayList<>();

		@Override
		public void onEvent(int eventcode, Object eventdata) {
			if (eventcode == CommunicationSubservice.EVENT_TRACK_RECEIVED)
				data.add(eventdata);
		}
	}

	@Test
	public void listenersGetEachEventOnceUntilRemoved() throws Exception {
		ServiceRunner runner = ServiceRunner.getInstance();
		SityTrailService service = WatchHost.service.get();
		// The runner hands out the same service instance the host created.
		assertSame(service, runner.getService());
		Listener before = new Listener(), after = new Listener(), goneBefore = new Listener(), goneAfter = new Listener();

		// Android drops the connection and connects again: listeners added meanwhile join then.
		ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
		ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), SityTrailService.class);
		connection.onServiceDisconnected(name);
		// After the disconnect the runner reports not ready, yet it still accepts listener
		// changes.
		assertFalse(runner.isReady());
		runner.addServiceListener(before);
		// Adding the same listener twice registers it once: its count stays at one per event
		// below.
		runner.addServiceListener(before);
		runner.addServiceListener(goneBefore);
		runner.removeServiceListener(goneBefore);
		// Listeners added while disconnected join when the connection returns.
		connection.onServiceConnected(name, service.onBind(null));
		assertTrue(runner.isReady());
		runner.addServiceListener(after);
		runner.addServiceListener(after);
		runner.addServiceListener(goneAfter);
		runner.removeServiceListener(goneAfter);

		GPXObject trail = Watch.trail("T");
		// Delivery is synchronous, since the counts are checked with no Watch.run in between.
		new Watch.Phone().send(trail);
		assertEquals(1, before.data.size());
		assertEquals("T", ((GPXObject) before.data.get(0)).getName());
		assertEquals(1, after.data.size());
		// A direct warnEvent reaches the listeners added before and after the reconnect alike,
		// taking each count to two.
		service.warnEvent(CommunicationSubservice.EVENT_TRACK_RECEIVED, "x");
		assertEquals("x", after.data.get(1));
		assertEquals(2, before.data.size());
		// Listeners removed before any event got nothing, in both the disconnected and the
		// connected phase.
		assertEquals(0, goneBefore.data.size() + goneAfter.data.size());
	}
}
