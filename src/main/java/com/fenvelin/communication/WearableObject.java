package com.fenvelin.communication;

import java.io.Serializable;

/**
 * An object sent between the watch and the phone: a Serializable payload and an int tag that
 * says what it is for.
 */
public class WearableObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Serializable payload;
	private int tag;

	public WearableObject(Serializable payload) {
		this.payload = payload;
	}

	public Serializable getSerializable() {
		return payload;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
