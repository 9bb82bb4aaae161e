package com.fenvelin.libs.chrono;

import com.fenvelin.libs.util.GeoUtils;

/**
 * Singleton keeping the figures of the current recording: elapsed time, distance and elevation
 * gain and loss.
 */
public class Chrono {

	/** Accuracy in metres under which a fix's elevation is trusted. */
	public static final double MAX_INACCURACY_ELEVATION_VALUE = 20d;

	private static Chrono instance;

	private long mElapsedMillis;
	private long mLastTick; // 0: not timing
	private double mDistance, mElevationGain, mElevationLoss;
	private boolean mHasLast;
	private double mLastLat, mLastLon, mLastZ;

	public static synchronized Chrono getInstance() {
		if (instance == null) {
			instance = new Chrono();
		}
		return instance;
	}

	/** Starts or resumes timing: time before this call (a pause) is not counted. */
	public synchronized void init() {
		mLastTick = System.currentTimeMillis();
	}

	/** Adds the time elapsed since the last call or init(). */
	public synchronized void updateValues() {
		if (mLastTick != 0) {
			long now = System.currentTimeMillis();
			mElapsedMillis += now - mLastTick;
			mLastTick = now;
		}
	}

	/**
	 * Takes a recorded point. When newPoint is true, the distance and the elevation change from
	 * the previous point are added; otherwise the point only becomes the previous one.
	 */
	public synchronized void updateValues(boolean newPoint, double lat, double lon, double z) {
		if (newPoint && mHasLast) {
			mDistance += GeoUtils.distanceBetween(mLastLat, mLastLon, lat, lon);
			if (z > mLastZ) {
				mElevationGain += z - mLastZ;
			} else {
				mElevationLoss += mLastZ - z;
			}
		}
		mHasLast = true;
		mLastLat = lat;
		mLastLon = lon;
		mLastZ = z;
	}

	/** Zeroes everything and stops timing. */
	public synchronized void reset() {
		mElapsedMillis = 0;
		mLastTick = 0;
		mDistance = mElevationGain = mElevationLoss = 0d;
		mHasLast = false;
	}
}
