/*
 * Wraps one WebSocket client with failover across backup addresses and dispatch of incoming frames
 * by their message_type field. Subclasses name the server and register, per message type, a model
 * class and a listener. onMessage parses each frame as JSON, finds the listener for its type,
 * converts the frame to that class and calls back. When the connection fails, onFailure moves to
 * the next backup address and reconnects, once per backup, then reports an LPError on the failure
 * subject. reset() restarts that count.
 */
package com.baijiayun.livecore.network;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.webscoket.BJMessageBody;
import com.baijiayun.network.webscoket.BJNetworkClientListener;
import com.baijiayun.network.webscoket.BJNetworkClientState;
import com.baijiayun.network.webscoket.BJWebSocketClient;
import com.baijiayun.network.webscoket.IBJNetworkClient;
import com.google.gson.JsonObject;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class LPWSServer implements BJNetworkClientListener {

    public static final String LP_WS_KEY_MESSAGE_TYPE = "message_type";
    private static final String LOG_USE = " use ";
    /**
     * OkHttp sends a WebSocket ping at this interval, in seconds.
     */
    private static final int PING_INTERVAL = 10;
    public IBJNetworkClient wsClient;
    public PublishSubject<LPError> subjectOfFailure;
    /**
     * Keyed by message_type, one listener per type; registering the same type again replaces the
     * earlier entry.
     */
    public ConcurrentHashMap<String, ResponseListener> responseListeners = new ConcurrentHashMap<>();

    // 备用ip地址
    public List<LPIpAddress> backupIpAddrs;
    /**
     * -1 means no backup is selected, so getCurrentIpAddress falls back to the client's own
     * address.
     */
    public int backupIndex = -1;

    // 已经重连的次数
    public int reconnectCount = 0;

    public LPWSServer() {
        this(null);
    }

    public LPWSServer(String defaultAddress) {
        this(defaultAddress, 0);
    }

    public LPWSServer(String defaultAddress, int port) {
        this(defaultAddress, port, null);
    }

    public LPWSServer(String defaultAddress, List<LPIpAddress> backupAddresses) {
        this(defaultAddress, 0, backupAddresses);
    }

    /**
     * The client is built first, then the backups are copied; setBackupIpAddrs also resets
     * backupIndex to -1.
     */
    public LPWSServer(String defaultAddress, int port, List<LPIpAddress> backupAddresses) {
        wsClient = createWSClient(defaultAddress, port);
        setBackupIpAddrs(backupAddresses);
    }

    /**
     * Assigns wsClient itself and also returns it, and the constructor assigns the return value
     * again.
     */
    private IBJNetworkClient createWSClient(String defaultAddress, int port) {
        OkHttpClient okHttpClient = OkHttpClientSingleton.getInstance().newBuilder()
                .pingInterval(PING_INTERVAL, TimeUnit.SECONDS)
                .build();
        BJWebSocketClient client = new BJWebSocketClient(defaultAddress, okHttpClient);
        wsClient = client;
        client.setLogLevel(LPLogger.enable ? BJWebSocketClient.LogLevel.Info : BJWebSocketClient.LogLevel.None);
        if (port == 0) {
            wsClient.setAddress("wss://" + defaultAddress);
        } else {
            wsClient.setAddress("wss://" + defaultAddress + ":" + port);
        }
        wsClient.setListener(this);
        return wsClient;
    }

    public abstract String getWSServerName();

    /**
     * Goes through getSubjectOfFailure so a subject exists even if no caller has asked for one
     * yet.
     */
    private void emitFailure(LPError error) {
        String msg = "LPRoomServer 连接失败  " + error.getMessage();
        AliYunLogHelper.getInstance().addErrorLog(msg);
        getSubjectOfFailure().onNext(error);
    }

    /**
     * Sets the address first, so that after onFailure advances backupIndex the new attempt targets
     * the chosen backup.
     */
    public void connect() {
        wsClient.setAddress(getCurrentIpAddress());
        wsClient.connect();
        AliYunLogHelper.getInstance().addDebugLog(getWSServerName() + LOG_USE + " connect " + getCurrentIpAddress());
    }

    /**
     * Completing the subject ends its subscribers' streams, but the field keeps the completed
     * subject, and getSubjectOfFailure will return it again later.
     */
    public void disconnect() {
        wsClient.disconnect();
        if (subjectOfFailure != null) {
            subjectOfFailure.onComplete();
        }
    }

    /**
     * With backups [A, B] and backupIndex 1 this returns B's url; with index -1 or no backups it
     * returns the client's current address.
     */
    public String getCurrentIpAddress() {
        if (backupIpAddrs.isEmpty() || backupIndex < 0) {
            return wsClient.getAddress();
        } else {
            return backupIpAddrs.get(backupIndex).url;
        }
    }

    public PublishSubject<LPError> getSubjectOfFailure() {
        if (subjectOfFailure == null) {
            subjectOfFailure = PublishSubject.create();
        }
        return subjectOfFailure;
    }

    public BJNetworkClientState getWSConnectionState() {
        return wsClient.getState();
    }

    /**
     * Heartbeat and user-count messages are left out of the verbose log in onMessage.
     */
    public boolean isImportantMessage(String messageType) {
        return !"heart_beat".equals(messageType) && !"user_count_change".equals(messageType);
    }

    /**
     * Trace with two backups: the first failure sets index 0 and count 1 and connects to A; the
     * second sets index 1 and count 2 and connects to B; the third finds 2 >= 2 and emits error
     * -11. With no backups, the first failure emits the error at once.
     */
    @Override
    public void onFailure(IBJNetworkClient wsClient, Throwable throwable) {
        if (reconnectCount >= backupIpAddrs.size()) {
            emitFailure(new LPError(-11, throwable));
            return;
        }
        if (!backupIpAddrs.isEmpty()) {
            backupIndex = (backupIndex + 1) % backupIpAddrs.size();
        }
        reconnectCount++;
        connect();
    }

    /**
     * Each frame must be a JSON object carrying message_type. Types with no registered listener
     * return before any logging.
     */
    @Override
    public void onMessage(IBJNetworkClient wsClient, String responseMessage) {
        JsonObject responseJsonObject = LPJsonUtils.toJsonObject(responseMessage);
        String messageModelType = responseJsonObject.get(LP_WS_KEY_MESSAGE_TYPE).getAsString();
        ResponseListener responseListener = responseListeners.get(messageModelType);
        if (responseListener == null) {
            return;
        }
        if (isImportantMessage(messageModelType)) {
            AliYunLogHelper.getInstance().addVerboseLog(getWSServerName() + " 接收消息: " + LPJsonUtils.toString(responseJsonObject));
        }

        // A listener registered with a null class still causes the frame to be logged, but nothing
        // is delivered.
        if (responseListener.clazz == null) {
            return;
        }

        LPDataModel model;
        // LPJsonModel receives the raw JsonObject unparsed; any other class is built from the JSON
        // through LPJsonUtils.
        if (LPJsonModel.class.equals(responseListener.clazz)) {
            LPJsonModel lpJsonModel = new LPJsonModel();
            lpJsonModel.data = responseJsonObject;
            model = lpJsonModel;
        } else {
            model = (LPDataModel) LPJsonUtils.parseJsonObject(responseJsonObject, responseListener.clazz);
        }
        if (responseListener.listener != null) {
            responseListener.listener.onResponseModel(model);
        }
    }

    @Override
    public void onReconnect(IBJNetworkClient client) {
        wsClient.disconnect();
    }

    @Override
    public void onSentMessageFailure(IBJNetworkClient networkClient, BJMessageBody messageBody) {
        String msg = getWSServerName() + " 发送消息失败： " + messageBody.getContent();
        AliYunLogHelper.getInstance().addErrorLog(msg);
    }

    /**
     * The class and listener are stored as raw types, so the match between T and the frame's
     * content is not checked when onMessage calls back.
     */
    public <T> void registerResponseListenerAndModel(Class<T> clazz, OnResponseModelListener<T> listener, String messageType) {
        ResponseListener responseListener = new ResponseListener();
        responseListener.responseKey = messageType;
        responseListener.clazz = clazz;
        responseListener.listener = listener;
        responseListeners.put(messageType, responseListener);
    }

    /**
     * Clears the failover state so the next failure starts again from the first backup. Without
     * it, once the backups are used up, every later failure is reported at once.
     */
    public void reset() {
        backupIndex = -1;
        reconnectCount = 0;
    }

    public void sendLoginRequest(String loginRequestJson) {
        wsClient.sendMessage(loginRequestJson);
    }

    public void setAddress(LPIpAddress ipAddr) {
        wsClient.setAddress(ipAddr.url);
    }

    /**
     * Copies the list, so later changes to the caller's list have no effect here; null becomes
     * empty. reconnectCount is left unchanged.
     */
    public void setBackupIpAddrs(List<LPIpAddress> backupIpAddrs) {
        if (backupIpAddrs != null) {
            this.backupIpAddrs = new ArrayList<>(backupIpAddrs);
        } else {
            this.backupIpAddrs = new ArrayList<>();
        }
        backupIndex = -1;
    }

    public void setClientName(String clientName) {
        wsClient.setClientName(clientName);
    }

    public <T> void unregisterResponseListener(String messageType) {
        responseListeners.remove(messageType);
    }

    public interface OnResponseModelListener<T> {
        void onError(Exception e);

        void onResponseModel(T model);
    }

    public static class ResponseListener {
        public String responseKey;
        public Class clazz;
        public OnResponseModelListener listener;
    }

}
