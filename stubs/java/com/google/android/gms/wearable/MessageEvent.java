package com.google.android.gms.wearable;

/**
 * Stands in for the Play services interface of that name (Play services needs its app on a
 * device): a message received from another node.
 */
public class MessageEvent {
	private final String path;
	private final byte[] data;
	private final String sourceNodeId;

	public MessageEvent(String path, byte[] data, String sourceNodeId) {
		this.path = path;
		this.data = data;
		this.sourceNodeId = sourceNodeId;
	}

	public String getPath() {
		return path;
	}

	public byte[] getData() {
		return data;
	}

	public String getSourceNodeId() {
		return sourceNodeId;
	}
}
