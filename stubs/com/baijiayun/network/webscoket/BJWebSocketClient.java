// Stand-in for the vendor's websocket client library (com.baijiayun.network.webscoket), on
// OkHttp's WebSocket: one connection to one address, with a queue of the messages that wait to go
// out. It never reconnects by itself; its owner reconnects from onFailure.
package com.baijiayun.network.webscoket;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class BJWebSocketClient implements IBJNetworkClient {

    public enum LogLevel {
        None,
        Info
    }

    private final OkHttpClient okHttpClient;
    /**
     * Also the lock of this client: a synchronized list locks on itself, so the callers' own
     * changes to the queue and the sending below exclude each other.
     */
    private final List<BJMessageBody> requestQueue = Collections.synchronizedList(new ArrayList<>());
    private volatile BJNetworkClientState state = BJNetworkClientState.Disconnected;
    private String address;
    private String clientName = "BJWebSocketClient";
    private LogLevel logLevel = LogLevel.None;
    private BJNetworkClientListener listener;
    /**
     * The socket of the current connection; callbacks of any earlier socket are ignored.
     */
    private volatile WebSocket webSocket;

    public BJWebSocketClient(String address, OkHttpClient okHttpClient) {
        this.address = address;
        this.okHttpClient = okHttpClient;
    }

    /**
     * Drops any earlier connection without callbacks and opens a new one to the current address.
     * An address that is not a ws, wss, http or https URL throws IllegalArgumentException.
     */
    @Override
    public void connect() {
        Request request = new Request.Builder().url(address).build();
        log("connect " + address);
        synchronized (requestQueue) {
            if (webSocket != null) {
                webSocket.cancel();
            }
            state = BJNetworkClientState.Connecting;
            // Reported before the socket exists, so it always comes before Connected.
            listener.onStateChanged(this, BJNetworkClientState.Connecting);
            webSocket = okHttpClient.newWebSocket(request, new SocketListener());
        }
    }

    /**
     * Closes the connection and drops the messages still queued.
     */
    @Override
    public void disconnect() {
        BJNetworkClientState oldState;
        synchronized (requestQueue) {
            oldState = state;
            if (webSocket != null) {
                if (oldState == BJNetworkClientState.Connected) {
                    webSocket.close(1000, null);
                } else {
                    webSocket.cancel();
                }
                webSocket = null;
            }
            requestQueue.clear();
            state = BJNetworkClientState.Disconnected;
        }
        if (oldState != BJNetworkClientState.Disconnected) {
            log("disconnect");
            listener.onStateChanged(this, BJNetworkClientState.Disconnected);
        }
    }

    /**
     * While not connected the message waits in the queue and is reported as not sent.
     */
    @Override
    public void sendMessage(String message) {
        BJMessageBody body = new BJMessageBody(message);
        requestQueue.add(body);
        if (state == BJNetworkClientState.Connected) {
            sendQueue();
        } else {
            listener.onSentMessageFailure(this, body);
        }
    }

    /**
     * Hands the queue to the socket in order. A message the socket refuses (it is closing) stays
     * at the head, is reported, and stops the sending.
     */
    private void sendQueue() {
        BJMessageBody refused;
        synchronized (requestQueue) {
            while (true) {
                if (state != BJNetworkClientState.Connected || webSocket == null || requestQueue.isEmpty()) {
                    return;
                }
                BJMessageBody body = requestQueue.get(0);
                if (!webSocket.send(body.getContent())) {
                    refused = body;
                    break;
                }
                requestQueue.remove(body);
                log("send " + body.getContent());
            }
        }
        listener.onSentMessageFailure(this, refused);
    }

    @Override
    public BJNetworkClientState getState() {
        return state;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setListener(BJNetworkClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    @Override
    public List<BJMessageBody> getRequestQueue() {
        return requestQueue;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    private void log(String message) {
        if (logLevel == LogLevel.Info) {
            Log.i(clientName, message);
        }
    }

    /**
     * Marks the connection of this socket as ended; false if it is no longer the current one.
     */
    private boolean endConnection(WebSocket socket) {
        synchronized (requestQueue) {
            if (socket != webSocket) {
                return false;
            }
            webSocket = null;
            state = BJNetworkClientState.Disconnected;
            return true;
        }
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (requestQueue) {
                if (socket != webSocket) {
                    return;
                }
                state = BJNetworkClientState.Connected;
            }
            log("connected " + address);
            listener.onStateChanged(BJWebSocketClient.this, BJNetworkClientState.Connected);
            sendQueue();
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (socket == webSocket) {
                log("receive " + text);
                listener.onMessage(BJWebSocketClient.this, text);
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (socket == webSocket) {
                listener.onMessage(BJWebSocketClient.this, bytes);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // The server closes: answer its close frame, onClosed follows.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            if (endConnection(socket)) {
                log("closed " + code + " " + reason);
                listener.onStateChanged(BJWebSocketClient.this, BJNetworkClientState.Disconnected);
                listener.onClose(BJWebSocketClient.this);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (endConnection(socket)) {
                log("failure " + t);
                listener.onStateChanged(BJWebSocketClient.this, BJNetworkClientState.Disconnected);
                listener.onFailure(BJWebSocketClient.this, t);
            }
        }
    }
}
