/*
 * The test starts the watch app, registers a service listener that records every event, and drives
 * the communication subservice through three cases. The cases are unreadable bytes from the phone,
 * a command the connected phone receives, and a command sent after the phone's client has
 * disconnected. Each case appends one code, so the final list fixes the order of events. That list
 * also pins the constants: EVENT_WEAR_ERROR is 404, EVENT_WEAR_ACK_RECEIVED is 402, and an
 * undelivered command is 403.
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvelin.communication.WearableObject;
import com.fenvelin.wearable.service.ServiceRunner;
import com.fenvelin.wearable.service.SityTrailService;
import com.fenvelin.wearable.service.sub.CommunicationSubservice;
import com.fenvelin.wearable.start.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The outcome of what the watch sends, and bad bytes from the phone, reach service listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class PhoneLinkTest {

	@Test
	public void deliveredUndeliveredAndUnreadableReachListenersAs402To404() throws Exception {
		Watch.start();
		List<Integer> codes = new ArrayList<>();
		List<Object> data = new ArrayList<>();
		// Codes and data go into parallel lists, so index i of each belongs to the same event.
		ServiceRunner.getInstance().addServiceListener((code, d) -> {
			codes.add(code);
			data.add(d);
		});
		CommunicationSubservice link = ((SityTrailService) ServiceRunner.getInstance().getService()).getReceiverInterface();
		Watch.Phone phone = new Watch.Phone();

		// Three bytes that do not parse raise an error event at once, with no Watch.run before the
		// check. Its map holds a null "object" and an Exception under "reason".
		phone.sendBytes(new byte[] {1, 2, 3});
		assertEquals(List.of(CommunicationSubservice.EVENT_WEAR_ERROR), codes);
		Map<?, ?> error = (Map<?, ?>) data.get(0);
		assertNull(error.get("object"));
		assertTrue(error.get("reason") instanceof Exception);

		link.sendCommand(5, "PAUSE");
		// Waiting 200 ms lets the send and the phone's acknowledgement complete before the second
		// event is checked.
		Watch.run(200);
		assertEquals(CommunicationSubservice.EVENT_WEAR_ACK_RECEIVED, (int) codes.get(1));
		assertEquals("PAUSE", ((WearableObject) data.get(1)).getSerializable());
		assertEquals(1, phone.received.size());

		phone.client.disconnect();
		// With the client gone the same command is not delivered: the phone's received list stays
		// at one entry.
		link.sendCommand(5, "PAUSE");
		Watch.run(200);
		// Error, then acknowledged, then undelivered: 404, 402, 403.
		assertEquals(List.of(404, 402, 403), codes);
		assertEquals(1, phone.received.size());
	}
}
