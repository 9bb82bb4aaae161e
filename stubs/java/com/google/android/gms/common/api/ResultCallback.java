package com.google.android.gms.common.api;

/**
 * Stands in for the Play services interface of that name (Play services needs its app on a
 * device): receives the result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
