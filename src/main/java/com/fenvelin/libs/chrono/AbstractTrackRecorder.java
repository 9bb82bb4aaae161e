package com.fenvelin.libs.chrono;

/**
 * Base of the app's track recorder. The last one built is the app's recorder, given by
 * getInstance() to code that does not know the concrete class.
 */
public abstract class AbstractTrackRecorder {

	private static AbstractTrackRecorder instance;

	protected AbstractTrackRecorder() {
		instance = this;
	}

	/** The app's recorder, null until one is built. */
	public static AbstractTrackRecorder getInstance() {
		return instance;
	}

	/** @param enableGPS true to let the recorder start the GPS, false to manage it yourself */
	public abstract void startRecording(boolean enableGPS);

	public abstract void stopRecording();

	public abstract void pauseRecording();

	public abstract void stopAndClearRecording();
}
