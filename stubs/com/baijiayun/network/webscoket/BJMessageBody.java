// Stand-in for the vendor's websocket client library (com.baijiayun.network.webscoket), on
// OkHttp's WebSocket: one text message waiting in a client's request queue.
package com.baijiayun.network.webscoket;

public class BJMessageBody {
    private final String content;

    public BJMessageBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
