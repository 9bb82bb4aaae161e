package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stands in for the Play services class of that name (Play services needs its app on a device),
 * which links the watch and the phone. Here every connected GoogleApiClient built with API is a
 * node, and messages go between the clients of one process: a try or a test plays the phone with
 * a client of its own.
 */
public class Wearable {
	public static final Api API = new Api();
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();
}
