// Stand-in for the vendor's websocket client library (com.baijiayun.network.webscoket), on
// OkHttp's WebSocket: the client as its callers see it.
package com.baijiayun.network.webscoket;

import java.util.List;

public interface IBJNetworkClient {
    void connect();

    void disconnect();

    /**
     * Queues the message and sends the queue in order while connected.
     */
    void sendMessage(String message);

    BJNetworkClientState getState();

    String getAddress();

    void setAddress(String address);

    void setListener(BJNetworkClientListener listener);

    void setClientName(String clientName);

    /**
     * Messages not yet handed to the socket, oldest first. The list itself is returned, so callers
     * may reorder or thin it.
     */
    List<BJMessageBody> getRequestQueue();
}
