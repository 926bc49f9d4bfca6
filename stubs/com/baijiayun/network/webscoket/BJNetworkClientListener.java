// Stand-in for the vendor's websocket client library (com.baijiayun.network.webscoket), on
// OkHttp's WebSocket: what a client reports. Callbacks come on OkHttp's socket thread, except
// those raised inside connect, disconnect and sendMessage, which come on the caller's thread.
package com.baijiayun.network.webscoket;

import okio.ByteString;

public interface BJNetworkClientListener {
    void onStateChanged(IBJNetworkClient client, BJNetworkClientState state);

    void onMessage(IBJNetworkClient client, String message);

    void onMessage(IBJNetworkClient client, ByteString message);

    /**
     * The connection failed or broke; the client does not reconnect by itself.
     */
    void onFailure(IBJNetworkClient client, Throwable throwable);

    /**
     * The server closed the connection.
     */
    void onClose(IBJNetworkClient client);

    /**
     * Raised by a client that reconnects by itself, before it does so. This stand-in never
     * reconnects by itself, so it does not raise it.
     */
    void onReconnect(IBJNetworkClient client);

    /**
     * The message could not go out now. It stays in the request queue and is sent once connected.
     */
    void onSentMessageFailure(IBJNetworkClient client, BJMessageBody messageBody);
}
