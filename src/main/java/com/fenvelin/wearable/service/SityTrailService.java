package com.fenvelin.wearable.service;

import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.libs.managers.ProjectionLocationManager;
import com.fenvelin.wearable.libs.chrono.TrackRecorder;
import com.fenvelin.wearable.location.FenvelinWearableLocationManager;
import com.fenvelin.wearable.service.sub.AlarmSubservice;
import com.fenvelin.wearable.service.sub.CommunicationSubservice;
import com.fenvelin.wearable.service.sub.RecorderSubservice;

import java.util.Timer;

/**
 * Concrete service that owns the communication, alarm and recorder subservices and cancels their
 * notifications and timers when destroyed.
 */
public class SityTrailService extends FenvelinService
{

	static final int NOTIFICATION_SITYTRAIL_RECORDING = 25795;

	private NotificationManager mNM;

	private RecorderSubservice mRecorder;

	private AlarmSubservice mAlarm;

	private CommunicationSubservice mReceiver;

	private LocationManager mLM;

	private Timer mTimerChrono;

	@Override
	public void onCreate()
	{

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		init();
	}

	/**
	 * Creates the app's track recorder and the three subservices, which start work in their
	 * constructors. The communication one connects and listens for tracks. The alarm one starts
	 * its battery and trail timers. The recorder one resumes a recording left running.
	 */
	public void init()
	{
		mReceiver = new CommunicationSubservice(this);
		mAlarm = new AlarmSubservice(this);
		TrackRecorder.getInstance();
		mRecorder = new RecorderSubservice(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY lets the system recreate the service after killing it, which runs onCreate
		// and init again.
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// We want this service to continue running until it is explicitly stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Cancel the persistent notifications.
		mNM.cancel(SityTrailService.NOTIFICATION_SITYTRAIL_RECORDING);
		mNM.cancel(AlarmSubservice.NOTIFICATION_SITYTRAIL_BATTERY_WARNING);
		mNM.cancel(AlarmSubservice.NOTIFICATION_SITYTRAIL_ONGOING);
		mNM.cancelAll();
		// Detaches from the wearable communication manager so it no longer calls back into this
		// service.
		mReceiver.removeListeners();
		// Ends the alarm and battery timer threads, which would otherwise outlive the service.
		mAlarm.stopAlarmCheck();
		mAlarm.stopBatteryCheck();

	}

	public RecorderSubservice getRecorderInterface()
	{
		return mRecorder;
	}

	public AlarmSubservice getAlarmInterface()
	{
		return mAlarm;
	}

	public CommunicationSubservice getReceiverInterface()
	{
		return mReceiver;
	}

	public FenvelinWearableLocationManager getLocationManager()
	{
		// The cast throws ClassCastException if the wearable instance is not a
		// FenvelinWearableLocationManager.
		return (FenvelinWearableLocationManager) AbstractLocationManager.getInstanceForWearable();
	}

	public ProjectionLocationManager getProjectionManager()
	{
		return ProjectionLocationManager.getInstanceForWearable();
	}

	// UTILITY METHODS

	public void showNotification() {
	}

	/**
	 * true also removes the notification that was shown with startForeground.
	 */
	public void hideNotification()
	{
		stopForeground(true);
	}

}
