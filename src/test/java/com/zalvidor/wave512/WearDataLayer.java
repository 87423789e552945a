package com.zalvidor.wave512;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wear data layer (Play services) as the tests drive it under Robolectric: the test hands in
 * message events itself, and the shadows of the classes behind Wearable.NodeApi and
 * Wearable.MessageApi (play-services-wearable 17.1.0) give one connected node and keep each message
 * the app sends, for the test to read back. Both the phone's tests and the watch's use it.
 */
public class WearDataLayer {
    /** The messages sent in this test, oldest first. */
    public static final List<MessageEvent> SENT = new ArrayList<>();

    public static MessageEvent message(final String path, final byte[] data) {
        return new MessageEvent() {
            @Override public int getRequestId() { return 0; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return data; }
            @Override public String getSourceNodeId() { return "node"; }
        };
    }

    /** The data of the last message sent on the path, or null if none was. */
    public static DataMap lastSent(String path) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            if (SENT.get(i).getPath().equals(path)) {
                return DataMap.fromByteArray(SENT.get(i).getData());
            }
        }
        return null;
    }

    @Implements(className = "com.google.android.gms.wearable.internal.zzfp")
    public static class ShadowNodeApi {
        @Implementation
        protected PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final Node node = new Node() {
                @Override public String getId() { return "node"; }
                @Override public String getDisplayName() { return "node"; }
                @Override public boolean isNearby() { return true; }
            };
            return PendingResults.immediatePendingResult(new NodeApi.GetConnectedNodesResult() {
                @Override public List<Node> getNodes() { return Collections.singletonList(node); }
                @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
            });
        }
    }

    @Implements(className = "com.google.android.gms.wearable.internal.zzfc")
    public static class ShadowMessageApi {
        @Implementation
        protected PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            SENT.add(message(path, data));
            return null;
        }

        @Resetter
        public static void reset() {
            SENT.clear();
        }
    }
}
