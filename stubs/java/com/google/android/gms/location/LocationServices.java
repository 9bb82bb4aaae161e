package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stands in for the Play services class of that name (Play services needs its app on a device):
 * the location API and its fused provider, here fed by the device's GPS provider.
 */
public class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
