/*
 * Tracks the device position through the fused location API and turns each fix into state kept by
 * the base location manager: coordinates, speed in km/h, altitude, heading, a rolling average
 * speed and the last accepted position. Callers bracket their use with startifneeded and
 * stopifneeded. A use count stored in preferences, so it outlives the process, decides when the
 * client connects and disconnects. onConnected requests high-accuracy updates and marks the
 * manager started only once the request succeeds. Each fix reaches onLocationChanged, which
 * updates heading and averages, snaps the position to the loaded track and runs the projection
 * algorithm at a throttled rate.
 */
package com.fenvelin.wearable.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.libs.managers.ProjectionLocationManager;
import com.fenvelin.libs.managers.RoadBookManager;
import com.fenvelin.libs.util.GeoUtils;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.parser.ProjectionInformation;
import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.fenvelin.wearable.preferences.PreferencesManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;

public class FenvelinWearableLocationManager extends AbstractLocationManager
		implements
			LocationListener,
			GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Built once in the constructor; start and stop connect and disconnect it, and the fused API
	 * calls below go through it.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Requested update interval in milliseconds; together with FASTEST_INTERVAL_MS the client asks
	 * for fixes as often as every 50 ms.
	 */
	private static final int UPDATE_INTERVAL_MS = 50;

	/**
	 * Lazily creates the single instance, bound to the application, in the field inherited from
	 * the base class; synchronized so two threads cannot each build a client.
	 */
	public synchronized static FenvelinWearableLocationManager getInstance() {
		if (instance_for_app_context == null)
			instance_for_app_context = new FenvelinWearableLocationManager(
			                                                               FenvelinWearableApplication.getApplication());
		return (FenvelinWearableLocationManager) instance_for_app_context;
	}

	/**
	 * Same as the no-argument form, except the first caller's context builds the instance; a
	 * context passed once the instance exists is ignored.
	 */
	public synchronized static FenvelinWearableLocationManager getInstance(Context ctxt) {
		if (instance_for_app_context == null)
			instance_for_app_context = new FenvelinWearableLocationManager(ctxt);
		return (FenvelinWearableLocationManager) instance_for_app_context;
	}

	@Override
	public synchronized boolean isNetworkProviderEnabled() {
		// Always reports the network provider as off, so start only takes its logging branch for
		// it.
		return false;
	}

	@Override
	public synchronized void setNetworkProviderEnabled(boolean b) {
	}

	@Override
	public synchronized AbstractLocationManager.ProviderStatus getGPSProviderStatus() {
		// UNKNOWN while connecting, ENABLED once the update request succeeds, DISABLED after a
		// failed request, a suspension or a connection failure.
		return gpsProviderStatus;
	}

	private FenvelinWearableLocationManager(Context context) {
		mGoogleApiClient = new GoogleApiClient.Builder(context) //
												.addApi(LocationServices.API)//
												.addConnectionCallbacks(this) //
												.addOnConnectionFailedListener(this)//
												.build();
		Log.d("FenvelinWearabe", "mGoogleApiClient is null ? " + (mGoogleApiClient == null));

		// The use count is read from preferences, so a count left above zero by an earlier run
		// connects the client as soon as the instance is created.
		if (getUseCount() > 0)
			start();
	}

	@Override
	public synchronized void startifneeded() {
		Log.d("FenvelinWearabe", "Starting Location API. Use Count = " + getUseCount());
		// Only the first user, when the count goes from 0 to 1, connects; later calls just raise
		// the count.
		if (getUseCount() == 0) {
			Log.i("FenvelinLocationManager", "starting");
			start();
		}
		setUseCount(getUseCount() + 1);
		Log.i("FenvelinLocationManager", "usecount=" + getUseCount());
	}

	/**
	 * Start the necessary location listeners
	 */
	@Override
	protected synchronized void start() {
		// started turns true only in the update-request callback, so calling start again while the
		// client is still connecting calls connect again.
		if (!started) {
			if (isNetworkProviderEnabled()) {
				// Catch exceptions in case some devices don't support one or the other providers
				try {

					Log.i("networkprovider", "Network provider enabled (start)");
				} catch (Exception ex) {
				}
			} else {
				Log.i("networkprovider", "Network provider not enabled (start)");
			}

			try {
				// Stays UNKNOWN until the request result in onConnected sets ENABLED or DISABLED.
				gpsProviderStatus = AbstractLocationManager.ProviderStatus.UNKNOWN;
				if (mGoogleApiClient != null)
					mGoogleApiClient.connect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void stopifneeded() {
		// Decrement first, then stop only on reaching exactly zero: a count of 1 goes to 0 and
		// disconnects, while a count of 0 goes to -1, skips stop and is clamped back to 0 below.
		setUseCount(getUseCount() - 1);
		if (getUseCount() == 0) {
			Log.i("FenvelinLocationManager", "stopping");
			stop();
		}
		if (getUseCount() < 0)
			setUseCount(0);
		Log.i("FenvelinLocationManager", "usecount=" + getUseCount());

	}

	/**
	 * Stop the location providers
	 */
	@Override
	protected void stop() {
		// A client still connecting, or connected with its request not yet answered, is stopped
		// too, so that no updates start after the last user has gone.
		if (started || mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
			// Updates are only requested from onConnected, so a client that is still connecting
			// has none to remove and disconnecting is enough.
			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			}
			mGoogleApiClient.disconnect();
			invalidateLocation();
			started = false;
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("FenvelinWearabe", "LOCATION UPDATE");
		long locationtime;
		lastprovider = location.getProvider();

		latitude = location.getLatitude();

		longitude = location.getLongitude();

		Calendar cal = Calendar.getInstance();
		locationtime = cal.getTimeInMillis();

		boolean distancetoosmall = false;
		double tempdirection;

		accuracy = location.getAccuracy();

		// The fix gives metres per second; times 3.6 gives km/h, e.g. 5 m/s becomes 18 km/h.
		speed = location.getSpeed() * 3.6;
		// A NaN correctedAltitude means no correction is available and the fix altitude is used;
		// any other value replaces the fix altitude.
		if (Double.isNaN(correctedAltitude)) {
			altitude = location.getAltitude();
		} else
			altitude = correctedAltitude;

		// Heading defaults to the previous one and is only recomputed when the move from the
		// reference point passes the checks below.
		tempdirection = orientation;
		float DistanceAmeliaThreshold = 8;
		float AccuracyAmeliaThreshold = 20;

		// Both coordinates must differ from the reference point; a fix that shares either its
		// latitude or its longitude skips the heading, speed and track update and is flagged as
		// too small.
		if (oldOrientationLongitude != longitude && oldOrientationLatitude != latitude) {
			double distance = GeoUtils.distanceBetween(oldOrientationLatitude,
			                                           oldOrientationLongitude, latitude,
			                                           longitude);
			// The move must exceed 8 m and the reported accuracy must be under 20 m; otherwise the
			// reference point is kept, so small moves add up until one passes.
			if (distance > DistanceAmeliaThreshold && accuracy < AccuracyAmeliaThreshold) {
				// run this algorithm if covering enough distance and good accuracy
				// trace degrees between user old and most recent positions
				tempdirection = 90 - (180 / Math.PI)
				                    * Math.atan((latitude - oldOrientationLatitude) / (longitude - oldOrientationLongitude));
				// The heading is measured against the reference, over the whole move that passed the
				// check. A step of -1 in latitude and -1 in longitude (south-west) gives
				// 90 - 45 + 180 = 225. A 0/0 step gives NaN, which is reset to 0 below.
				if (longitude < oldOrientationLongitude) {
					tempdirection += 180;
				}
				if (Double.isNaN(tempdirection))
					tempdirection = 0;

				// Get the average speed on the 20 last positions:
				// one tab holds distances, the other durations; once 20 values are collected,
				// the sums give the average speed.
				// only if old position was set
				if ((oldOrientationLatitude != -1) && (oldOrientationLongitude != -1)) {
					distance = GeoUtils.distanceBetween(oldOrientationLatitude,
					                                    oldOrientationLongitude, latitude,
					                                    longitude);

					// get time, and do diff with global saved
					long timeMillis = System.currentTimeMillis();
					// Milliseconds since the previous accepted move, stored alongside that move's
					// distance in the two buffers.
					double diff = timeMillis - time_millis_avg_speed;
					time_millis_avg_speed = timeMillis;

					updateValuesTabAverageSpeed(tabDistancesAverageSpeed, distance);
					updateValuesTabAverageSpeed(tabTimeAverageSpeed, diff);

					cpt_buf_avg_speed++;

					// Once 20 samples are in, every accepted move sums the buffers and steps the
					// counter back to 19, so the average is recomputed on each later move; e.g.
					// 400 m over 60000 ms gives 0.4 km / 0.0167 h = 24 km/h.
					if (cpt_buf_avg_speed == 20) {
						double distances_meters = 0;
						long time_milliseconds = 0;

						for (int i = 0; i < 20; i++) {
							distances_meters += tabDistancesAverageSpeed[i];
							time_milliseconds += tabTimeAverageSpeed[i];
						}
						// Time
						double time_hours = time_milliseconds / 3600000.0;
						// Distance
						double distance_km = distances_meters / 1000.0f;
						averageSpeed = distance_km / time_hours;
						cpt_buf_avg_speed--;
					}
				} else {
					// the first accepted position starts the clock of the first movement
					time_millis_avg_speed = System.currentTimeMillis();
				}

				// Updated only after the speed step, which needs the previous reference for its
				// distance.
				oldOrientationLatitude = latitude;
				oldOrientationLongitude = longitude;

				// check location against gpx
				GeoPointer sensorpointerforgeopointer = new GeoPointer(latitude, longitude);
				// Projects the raw fix onto the track: an on-track result records the projected
				// point, an off-track one records the raw fix, and a null result records nothing.
				ProjectionInformation gpxpointpointer = ProjectionLocationManager.getInstanceForWearable()
				                                                                 .getProjectedGeoPointer(sensorpointerforgeopointer);

				if (gpxpointpointer != null) {
					if (gpxpointpointer.isOnTrack()) {

						updateLastAcceptedGpsPositions(gpxpointpointer.getLatitude(),
						                               gpxpointpointer.getLongitude());
					} else {
						updateLastAcceptedGpsPositions(latitude, longitude);
					}
				}
			}
		} else {
			// Only this branch sets the flag, and the flag blocks the projection run below for
			// this fix.
			distancetoosmall = true;
		}

		orientation = tempdirection;

		// runProjectionAlgorithm projects these two values, so they must be set before it runs.
		lastlongitude = longitude;
		lastlatitude = latitude;

		// With the map screen on, the projection runs at most every 2000 ms, otherwise every 15000
		// ms; because of Math.abs it also runs after the clock moves back by more than the limit.
		if (PreferencesManager.getInstance().getBooleanForPreference("mapScreen.isOn", false)) {
			// run the projection algorithm at most every 2s
			if (Math.abs(lastlocationtimeforprojectionalgorithm - locationtime) > 2000
			    // and only if this new position was accepted
			    && distancetoosmall == false)
			{
				runProjectionAlgorithm();
				// set last time location for algorithm
				lastlocationtimeforprojectionalgorithm = locationtime;

			}
		} else {
			// run the projection algorithm at most every 15s
			if (Math.abs(lastlocationtimeforprojectionalgorithm - locationtime) > 15000
			    // and only if this new position was accepted
			    && distancetoosmall == false)
			{
				runProjectionAlgorithm();
				// set last time location for algorithm
				lastlocationtimeforprojectionalgorithm = locationtime;

			}

		}
		lastlocationtime = locationtime;
	}

	/**
	 * Runs the projection for the last fix on the calling thread; locking the shared projection
	 * manager and checking its executing flag keeps two runs from overlapping, and a caller that
	 * finds a run in progress does nothing.
	 */
	private void runProjectionAlgorithm() {
		Log.d("TIMER MAPSCREEN", "Projection Algorithm is running now!");
		/**
		 * The following call will run the projection algorithm in the same thread
		 */

		synchronized (ProjectionLocationManager.getInstanceForWearable()) {
			if (!ProjectionLocationManager.getInstanceForWearable().isExecuting()) {
				long algoStart = System.currentTimeMillis();
				ProjectionLocationManager.getInstanceForWearable().setExecuting(true);

				// Both steps run unless their preference keys are set to false, and the roadbook
				// step only runs inside the projection step.
				if (FenvelinWearableApplication.getPreferences().getBoolean("debugAlgorithm.projection",
				                                                       true)) {
					ProjectionInformation projected = ProjectionLocationManager.getInstanceForWearable()
					                                                           .getProjectedGeoPointer(new GeoPointer(lastlatitude,
					                                                                                                  lastlongitude));

					if (projected != null) {
						if (projected.isOnTrack()) {
							updateLastAcceptedGpsPositions(projected.getLatitude(), projected.getLongitude());
						}
					}
					if (FenvelinWearableApplication.getPreferences().getBoolean("debugAlgorithm.roadbook",
					                                                       true)) {
						boolean follow = ProjectionLocationManager.getInstanceForWearable()
																							.getFollowedDirection();

						RoadBookManager.getInstance().getDirectionAngle(10, 5, follow);

					}

				}
				long algoEnd = System.currentTimeMillis();
				ProjectionLocationManager.getInstanceForWearable().setExecuting(false);
				Log.d("PROJECTION_RESOLVE", "Algorithm duration: " + (algoEnd - algoStart));
			}
		}

	}

	@Override
	public synchronized int getUseCount() {
		// Kept in preferences rather than in a field; a key that was never written falls back to
		// the defaults asset, or to -1 if the asset lacks it.
		return PreferencesManager.getInstance().getIntForPreference("app_lm_use_count");
	}

	@Override
	protected synchronized void setUseCount(int v) {
		Log.v("Location", "count of gps use: " + v);
		PreferencesManager.getInstance().putIntForPreference("app_lm_use_count", v);
	}

	private static final int FASTEST_INTERVAL_MS = 50;

	@Override
	public void onConnected(Bundle bundle) {
		Log.d("FenvelinWearabe", "Location API now connected!");
		// High accuracy at 50 ms intervals; the request result arrives asynchronously in the
		// callback below.
		LocationRequest mLocationRequest = LocationRequest.create()
														.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY) //
														.setInterval(UPDATE_INTERVAL_MS) //
														.setFastestInterval(FASTEST_INTERVAL_MS);

		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
		                                                         mLocationRequest,//
		                                                         this)//
										.setResultCallback(new ResultCallback<Status>() {
											@Override
											public void onResult(Status status) {
												if (status.getStatus().isSuccess()) {
													Log.d("ROBIN",
													      "Successfully requested location updates");
													// started becomes true only once the request
													// succeeds, not when the client connects.
													started = true;
													gpsProviderStatus = ProviderStatus.ENABLED;
												} else {
													Log.e("ROBIN",
													      "Failed in requesting location updates, "
													              + "status code: "
													              + status.getStatusCode()
													              + ", message: "
													              + status.getStatusMessage());
													lastprovider = "";
													gpsProviderStatus = ProviderStatus.DISABLED;
												}
											}
										});
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Clearing started lets the next start call connect again.
		started = false;
		lastprovider = "";
		gpsProviderStatus = ProviderStatus.DISABLED;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Same reset as a suspension.
		started = false;
		lastprovider = "";
		gpsProviderStatus = ProviderStatus.DISABLED;
	}
}
