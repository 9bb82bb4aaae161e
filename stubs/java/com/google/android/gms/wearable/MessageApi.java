package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Play services interface of that name (Play services needs its app on a
 * device): a message goes to the listeners added on the client of the node it names, on the main
 * looper.
 */
public class MessageApi {
	private final Map<GoogleApiClient, List<MessageListener>> listeners = new ConcurrentHashMap<>();

	/** Succeeds when the node named is connected; its listeners get the message afterwards. */
	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
			String path, byte[] data) {
		for (GoogleApiClient target : GoogleApiClient.connectedClients) {
			if (target.id.equals(nodeId) && target.hasConnectedApi(Wearable.API)) {
				MessageEvent event = new MessageEvent(path, data, client.id);
				new Handler(Looper.getMainLooper()).post(() -> {
					for (MessageListener l : listenersOf(target))
						l.onMessageReceived(event);
				});
				return new PendingResult<SendMessageResult>(() -> Status.RESULT_SUCCESS);
			}
		}
		Status failure = new Status(Status.ERROR, "Node not connected: " + nodeId);
		return new PendingResult<SendMessageResult>(() -> failure);
	}

	public void addListener(GoogleApiClient client, MessageListener listener) {
		listenersOf(client).add(listener);
	}

	public void removeListener(GoogleApiClient client, MessageListener listener) {
		listenersOf(client).remove(listener);
	}

	private List<MessageListener> listenersOf(GoogleApiClient client) {
		return listeners.computeIfAbsent(client, c -> new CopyOnWriteArrayList<>());
	}

	public interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	public interface SendMessageResult extends Result {
	}
}
