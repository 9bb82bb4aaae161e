package com.google.android.gms.common.api;

/**
 * Stands in for the Play services class of that name (Play services needs its app on a device):
 * a plain marker naming an API that a GoogleApiClient is built with.
 */
public class Api {
}
