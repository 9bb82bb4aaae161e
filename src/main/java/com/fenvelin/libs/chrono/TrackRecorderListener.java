package com.fenvelin.libs.chrono;

/** Told when the recording changes: status, points or POIs. */
public interface TrackRecorderListener {

	void onRecordChanged();
}
