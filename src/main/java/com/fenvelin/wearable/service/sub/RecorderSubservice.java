/*
 * Front for the shared track recorder. Each control method calls the AbstractTrackRecorder
 * singleton, then broadcasts the matching event through the service with null data. On
 * construction it starts recording, with GPS management, when the recording preference is set.
 */
package com.fenvelin.wearable.service.sub;

import com.fenvelin.libs.chrono.AbstractTrackRecorder;
import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.fenvelin.wearable.service.FenvelinService;

public class RecorderSubservice
	{
		public static final int EVENT_TRACK_RECORDING_STARTED = 100;
		public static final int EVENT_TRACK_RECORDING_STOPPED = 101;
		public static final int EVENT_TRACK_RECORDING_CLEARED = 102;
		public static final int EVENT_TRACK_RECORDING_PAUSED = 103;
		
		public static final int EVENT_CHRONO_UPDATED = 111;
		public static final int EVENT_TRACK_UPDATED = 110;
		
		FenvelinService mService;

	public RecorderSubservice(FenvelinService service)
	{
		mService = service;
		checkIfMustRun();
	}
	

	private void checkIfMustRun()
	{
		// The preference defaults to false, so recording resumes only when it was stored as true.
		if (FenvelinWearableApplication.getPreferences().getBoolean("recording", false))
			startTrackRecording();
	}

	/**
	 * Starts the track recording with GPS management enabled
	 */
	public void startTrackRecording()
	{
		startTrackRecording(true);
	}

	/**
	 * Starts the track recording
	 * @param enableGPS true to manage the GPS, false if you want to do it manually.
	 */
	public void startTrackRecording(boolean enableGPS)
	{
		AbstractTrackRecorder.getInstance().startRecording(enableGPS);
		mService.warnEvent(EVENT_TRACK_RECORDING_STARTED,null);
	}

	public void stopTrackRecording(){
		AbstractTrackRecorder.getInstance().stopRecording();
		mService.warnEvent(EVENT_TRACK_RECORDING_STOPPED,null);
	}
	
	public void pauseTrackRecording()
	{
		AbstractTrackRecorder.getInstance().pauseRecording();
		mService.warnEvent(EVENT_TRACK_RECORDING_PAUSED,null);
	}
	
	public void stopAndClearTrackRecording(){
		AbstractTrackRecorder.getInstance().stopAndClearRecording();
		mService.warnEvent(EVENT_TRACK_RECORDING_CLEARED,null);
	}

	/**
	 * Only relays to service listeners; the recorder is not called.
	 */
	public void onChronoUpdated()
	{
		mService.warnEvent(EVENT_CHRONO_UPDATED,null);
	}

	public void onTrackUpdated(){
		mService.warnEvent(EVENT_TRACK_UPDATED,null);
	}

}
