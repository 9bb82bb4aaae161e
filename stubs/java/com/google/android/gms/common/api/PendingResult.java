package com.google.android.gms.common.api;

/**
 * Stands in for the Play services class of that name (Play services needs its app on a device).
 * The stand-in's calls complete at once, so this only holds their already-known result.
 */
public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/** Hands the result to the callback straight away, on the calling thread. */
	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}

	public R await() {
		return result;
	}
}
