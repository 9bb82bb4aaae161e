package com.fenvelin.communication;

/**
 * Told by WearableObjectCommunicationManager of received objects and of the outcome of sends.
 */
public interface WearableObjectReceiverListener {
	/** Returns whether the object was handled. */
	boolean onWearableObjectReceived(WearableObject o);

	/** The object reached a connected node. */
	void onACKReceived(WearableObject wo);

	/** No node was connected, or the object did not reach one. */
	void onACKFailed(WearableObject wo);

	void onError(WearableObject wo, Exception reason);
}
