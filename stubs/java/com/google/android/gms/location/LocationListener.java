package com.google.android.gms.location;

import android.location.Location;

/**
 * Stands in for the Play services interface of that name (Play services needs its app on a
 * device): receives the fixes that FusedLocationProviderApi hands on.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
