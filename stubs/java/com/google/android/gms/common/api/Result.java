package com.google.android.gms.common.api;

/**
 * Stands in for the Play services interface of that name (Play services needs its app on a
 * device): the outcome of a call, with its status.
 */
public interface Result {
	Status getStatus();
}
