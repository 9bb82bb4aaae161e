package com.fenvelin.libs.managers;

/**
 * Base of the location managers: the state of the last fix and a use count that starts and stops
 * the providers. Subclasses fill the fields from their provider. There is one instance per app.
 */
public abstract class AbstractLocationManager {

	public enum ProviderStatus {
		UNKNOWN, ENABLED, DISABLED
	}

	/** A fix older than this is no longer a valid location. */
	private static final long LOCATION_VALIDITY_MS = 30000;

	protected static AbstractLocationManager instance_for_app_context = null;

	protected ProviderStatus gpsProviderStatus = ProviderStatus.UNKNOWN;
	protected boolean started = false;
	protected String lastprovider = "";

	/** Degrees (NaN while unknown), metres and km/h (-1 while unknown). */
	protected double latitude = Double.NaN;
	protected double longitude = Double.NaN;
	protected double accuracy = -1;
	protected double speed = -1;
	protected double altitude = 0;
	/** NaN: no correction, the fix's own altitude is used. */
	protected double correctedAltitude = Double.NaN;

	/** Heading in degrees clockwise from north. */
	protected double orientation = 0;
	/** Position the heading was last measured from; -1 while unset. */
	protected double oldOrientationLatitude = -1;
	protected double oldOrientationLongitude = -1;
	protected double lastlatitude = 0;
	protected double lastlongitude = 0;

	/** Average speed over the last 20 movements: their distances (m) and durations (ms). */
	protected long time_millis_avg_speed = 0;
	protected double[] tabDistancesAverageSpeed = new double[20];
	protected double[] tabTimeAverageSpeed = new double[20];
	protected int cpt_buf_avg_speed = 0;
	protected double averageSpeed = -1;

	/** Device times (ms) of the last projection run and of the last fix; 0: none. */
	protected long lastlocationtimeforprojectionalgorithm = 0;
	protected long lastlocationtime = 0;

	public static AbstractLocationManager getInstance() {
		return instance_for_app_context;
	}

	public static AbstractLocationManager getInstanceForWearable() {
		return instance_for_app_context;
	}

	public boolean isStarted() {
		return started;
	}

	/** True while the last fix is recent. */
	public boolean isLocationValid() {
		return lastlocationtime > 0 && System.currentTimeMillis() - lastlocationtime < LOCATION_VALIDITY_MS;
	}

	public void invalidateLocation() {
		lastlocationtime = 0;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public Double getAccuracy() {
		return accuracy;
	}

	public Double getSpeed() {
		return speed;
	}

	public Double getAverageSpeed() {
		return averageSpeed;
	}

	public Double getOrientation() {
		return orientation;
	}

	/** Stops the providers whatever the use count, which goes back to 0. */
	public synchronized void forceStop() {
		setUseCount(0);
		stop();
	}

	/** Shifts the 20 values of tab one place and puts value last. */
	protected void updateValuesTabAverageSpeed(double[] tab, double value) {
		System.arraycopy(tab, 1, tab, 0, tab.length - 1);
		tab[tab.length - 1] = value;
	}

	/** A position the app accepted (on the trail, the projected one): it gives the way direction. */
	protected void updateLastAcceptedGpsPositions(double lat, double lon) {
		WayDirector.getInstance().update(lat, lon);
	}

	public abstract void startifneeded();

	public abstract void stopifneeded();

	protected abstract void start();

	protected abstract void stop();

	public abstract boolean isNetworkProviderEnabled();

	public abstract void setNetworkProviderEnabled(boolean b);

	public abstract ProviderStatus getGPSProviderStatus();

	public abstract int getUseCount();

	protected abstract void setUseCount(int v);
}
