package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Play services fused location provider (Play services needs its app on a
 * device). It hands on the fixes of the device's own LocationManager GPS provider, delivered on
 * the main looper.
 */
public class FusedLocationProviderApi {
	/** The GPS listener registered for each listener of the caller. */
	private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

	/**
	 * Succeeds when the client is connected and the GPS provider enabled. A new request for the
	 * same listener replaces the previous one.
	 */
	public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
			LocationRequest request, LocationListener listener) {
		LocationManager lm = locationManager(client);
		if (!client.isConnected() || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return new PendingResult<>(new Status(Status.ERROR, "GPS provider not available"));
		android.location.LocationListener gpsListener = listener::onLocationChanged;
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0,
			                         gpsListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			return new PendingResult<>(new Status(Status.ERROR, e.getMessage()));
		}
		android.location.LocationListener old = registered.put(listener, gpsListener);
		if (old != null)
			lm.removeUpdates(old);
		return new PendingResult<>(Status.RESULT_SUCCESS);
	}

	public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
			LocationListener listener) {
		android.location.LocationListener gpsListener = registered.remove(listener);
		if (gpsListener != null)
			locationManager(client).removeUpdates(gpsListener);
		return new PendingResult<>(Status.RESULT_SUCCESS);
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
