package com.google.android.gms.common.api;

/**
 * Stands in for the Play services class of that name (Play services needs its app on a device):
 * a status code (SUCCESS or ERROR) with an optional message.
 */
public class Status implements Result {
	public static final int SUCCESS = 0;
	public static final int ERROR = 13;
	public static final Status RESULT_SUCCESS = new Status(SUCCESS, null);

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
