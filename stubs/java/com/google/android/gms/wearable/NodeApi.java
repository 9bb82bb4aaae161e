package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Play services interface of that name (Play services needs its app on a
 * device): lists the nodes, here the other connected clients built with Wearable.API.
 */
public class NodeApi {
	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		List<Node> nodes = new ArrayList<>();
		for (GoogleApiClient c : GoogleApiClient.connectedClients)
			if (c != client && c.hasConnectedApi(Wearable.API))
				nodes.add(new Node(c.id));
		return new PendingResult<>(new GetConnectedNodesResult(nodes));
	}

	public static class GetConnectedNodesResult implements Result {
		private final List<Node> nodes;

		GetConnectedNodesResult(List<Node> nodes) {
			this.nodes = nodes;
		}

		public List<Node> getNodes() {
			return nodes;
		}

		@Override
		public Status getStatus() {
			return Status.RESULT_SUCCESS;
		}
	}
}
