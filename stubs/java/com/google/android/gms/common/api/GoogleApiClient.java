package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Play services class of that name (Play services needs its app on a device).
 * Connecting always succeeds: the client is marked connected at once and onConnected is posted to
 * the main looper. The connected clients of the process are kept in one list, which the Wearable
 * stand-in reads as its network of nodes.
 */
public class GoogleApiClient {
	/** The clients connected in this process. */
	public static final List<GoogleApiClient> connectedClients = new CopyOnWriteArrayList<>();
	private static int lastId;

	/** Unique in the process; the Wearable stand-in uses it as this client's node id. */
	public final String id = "node" + ++lastId;
	private final Context context;
	private final List<Api> apis = new ArrayList<>();
	private ConnectionCallbacks callbacks;
	private volatile boolean connected;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Does nothing while already connected, like the real client. */
	public void connect() {
		if (connected)
			return;
		connected = true;
		connectedClients.add(this);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected && callbacks != null)
				callbacks.onConnected(null);
		});
	}

	public void disconnect() {
		connected = false;
		connectedClients.remove(this);
	}

	public boolean isConnected() {
		return connected;
	}

	/** Always false: connect() completes at once. */
	public boolean isConnecting() {
		return false;
	}

	public boolean hasConnectedApi(Api api) {
		return connected && apis.contains(api);
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addApi(Api api) {
			client.apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		/** Not kept: the stand-in never fails to connect. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}
}
