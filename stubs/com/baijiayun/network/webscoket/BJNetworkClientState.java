// Stand-in for the vendor's websocket client library (com.baijiayun.network.webscoket), on
// OkHttp's WebSocket: the states a client reports to its listener.
package com.baijiayun.network.webscoket;

public enum BJNetworkClientState {
    Disconnected,
    Connecting,
    Connected
}
