package com.google.android.gms.wearable;

/**
 * Stands in for the Play services interface of that name (Play services needs its app on a
 * device): a connected GoogleApiClient of the process, named by its id.
 */
public class Node {
	private final String id;

	Node(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return id;
	}
}
