package com.google.android.gms.common;

/**
 * Stands in for the Play services class of that name (Play services needs its app on a device).
 * The stand-in's clients always connect, so no connection failure is ever reported with it.
 */
public class ConnectionResult {
}
