package com.fenvelin.wearable.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;

import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.fenvelin.wearable.service.SityTrailService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of a start, which Robolectric leaves out: like Android, it creates the one
 * SityTrailService, hands its binder to bindService and sends the sticky battery broadcast; the
 * app itself then starts as it does on a watch.
 */
public class WatchHost extends FenvelinWearableApplication {

	public static ServiceController<SityTrailService> service;

	@Override
	public void onCreate() {
		service = Robolectric.buildService(SityTrailService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SityTrailService.class),
				service.get().onBind(null));
		sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		super.onCreate();
		service.create();
	}
}
