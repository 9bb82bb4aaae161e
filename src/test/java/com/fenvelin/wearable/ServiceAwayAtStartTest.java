/*
 * Android is made to drop the service connection before the watch face starts, and the connection
 * is restored afterwards with a fresh binder from the same service. Recording then turns the GPS
 * on, the phone sends a trail, and one GPS position 0.001 degrees of latitude north of 45N
 * arrives. Page 3 must show 111 m traveled, which proves the activity picked up the service once
 * it was back.
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.widget.TextView;

import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.service.ServiceRunner;
import com.fenvelin.wearable.service.SityTrailService;
import com.fenvelin.wearable.start.WatchHost;
import com.sity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A watch face that started while the service connection was away still shows the walk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class ServiceAwayAtStartTest {

	@Test
	public void aWatchFaceStartedWhileTheServiceIsAwayShowsTheWalkOnceATrailComes() throws Exception {
		// getInstance binds the service, so the shadow application has a connection at index 0.
		ServiceRunner.getInstance();
		ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
		ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), SityTrailService.class);
		// Disconnecting before Watch.start means the activity starts with no service behind the
		// runner.
		connection.onServiceDisconnected(name);
		MainActivityWearable activity = Watch.start().get();
		// The same service instance comes back through a new binder, as on an Android reconnect.
		connection.onServiceConnected(name, WatchHost.service.get().onBind(null));
		WatchHost.service.get().getRecorderInterface().startTrackRecording(); // turns the GPS on
		new Watch.Phone().send(Watch.trail("T"));
		Watch.fix(45.001, 6.0, 5, 1);
		// Waiting 2500 ms lets the position travel through the service to the page before its text
		// is read.
		Watch.run(2500);
		assertEquals("111 m", ((TextView) Watch.page(activity, 3).findViewById(R.id.textViewTraveledDistance)).getText().toString());
	}
}
