package com.fenvelin.communication;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one link to the paired device: WearableObjects travel Java-serialized as Wearable
 * messages on PATH, to every connected node. Received objects and the outcome of sends are told
 * to the registered WearableObjectReceiverListeners.
 */
public class WearableObjectCommunicationManager
		implements GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {
	/** The message path of WearableObjects, the same on both devices. */
	public static final String PATH = "/fenvelin/wearable_object";

	private static WearableObjectCommunicationManager instance;

	private final Context context;
	private final List<WearableObjectReceiverListener> listeners = new CopyOnWriteArrayList<>();
	private GoogleApiClient client;

	private WearableObjectCommunicationManager(Context context) {
		this.context = context;
	}

	public static synchronized WearableObjectCommunicationManager getInstance(Context context) {
		if (instance == null)
			instance = new WearableObjectCommunicationManager(context.getApplicationContext());
		return instance;
	}

	/** Connects; the message listener is added once connected (onConnected). */
	public void connect() {
		if (client == null)
			client = new GoogleApiClient.Builder(context).addApi(Wearable.API)
			                                             .addConnectionCallbacks(this)
			                                             .build();
		client.connect();
	}

	public void removeListenerAndDisconnect() {
		Wearable.MessageApi.removeListener(client, this);
		client.disconnect();
	}

	public void addWearableObjectReceiverListener(WearableObjectReceiverListener l) {
		listeners.add(l);
	}

	public void removeWearableObjectReceiverListener(WearableObjectReceiverListener l) {
		listeners.remove(l);
	}

	/**
	 * Sends wo to every connected node. Each node reached gives an onACKReceived, each node not
	 * reached (or no node at all) an onACKFailed. Serialization errors are thrown; errors of the
	 * sending itself go to onError.
	 */
	public void sendWearableObject(WearableObject wo) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(wo);
		}
		byte[] data = bytes.toByteArray();
		try {
			Wearable.NodeApi.getConnectedNodes(client).setResultCallback(result -> {
				if (result.getNodes().isEmpty())
					tellAck(wo, false);
				for (Node node : result.getNodes())
					Wearable.MessageApi.sendMessage(client, node.getId(), PATH, data)
					                   .setResultCallback(r -> tellAck(wo, r.getStatus().isSuccess()));
			});
		} catch (Exception e) {
			for (WearableObjectReceiverListener l : listeners)
				l.onError(wo, e);
		}
	}

	private void tellAck(WearableObject wo, boolean delivered) {
		for (WearableObjectReceiverListener l : listeners)
			if (delivered)
				l.onACKReceived(wo);
			else
				l.onACKFailed(wo);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Wearable.MessageApi.addListener(client, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/** Deserializes a message on PATH and hands the object to every listener. */
	@Override
	public void onMessageReceived(MessageEvent event) {
		if (!PATH.equals(event.getPath()))
			return;
		WearableObject o;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(event.getData()))) {
			o = (WearableObject) in.readObject();
		} catch (Exception e) {
			for (WearableObjectReceiverListener l : listeners)
				l.onError(null, e);
			return;
		}
		for (WearableObjectReceiverListener l : listeners)
			l.onWearableObjectReceived(o);
	}
}
