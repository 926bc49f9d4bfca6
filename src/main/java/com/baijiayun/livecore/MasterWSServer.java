/*
 * Talks to the master server over WebSocket to obtain server info for entering a room.
 * requestServerInfo sends a server_info_req with class, user and media capability fields through
 * the base class's login send. getLoginObservable delivers the server_info_res reply as an
 * LPLoginModel on the main thread. On connection failure, onFailure steps through the backup
 * addresses and reconnects; once every backup has been tried, it reports an LPError with code -49
 * instead.
 */
package com.baijiayun.livecore;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.baijiayun.network.webscoket.BJNetworkClientState;
import com.baijiayun.network.webscoket.IBJNetworkClient;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okio.ByteString;

import java.util.List;
import java.util.Map;

public class MasterWSServer extends LPWSServer {
    public static final String SERVER_INFO_REQ_TYPE = "server_info_req";
    public static final String SERVER_INFO_RES_TYPE = "server_info_res";

    /**
     * Created once by getLoginObservable and reused after that.
     */
    public Observable<LPLoginModel> loginFlowable;

    public MasterWSServer(String currentIP, List<LPIpAddress> backupIpAddrs) {
        super(currentIP, backupIpAddrs);
        setClientName(MasterWSServer.class.getSimpleName());
    }

    @Override
    public void onClose(IBJNetworkClient iBJNetworkClient) {

    }

    @Override
    public void onFailure(IBJNetworkClient iBJNetworkClient, Throwable throwable) {
        // Worked case with two backups: the first failure sets backupIndex 0 and reconnectCount 1,
        // and the second sets 1 and 2. The third finds 2 >= 2 and emits the error without
        // reconnecting. An empty list errors on the first failure, and the count is not reset
        // here.
        if (reconnectCount >= this.backupIpAddrs.size()) {
            // No error is delivered when subjectOfFailure is null.
            if (subjectOfFailure != null) {
                subjectOfFailure.onNext(new LPError(-49, throwable));
            }
            return;
        } else {
            if (backupIpAddrs.size() > 0) {
                backupIndex = ++backupIndex % backupIpAddrs.size();
            }
            reconnectCount++;
            connect();
        }
        // Logged only on the retry path, because the error branch returns first.
        AliYunLogHelper.getInstance().addErrorLog(getWSServerName() + " onFailure 重连次数=" + reconnectCount + ", 当前备用地址下标=" + backupIndex
                + ", 备用地址个数：" + backupIpAddrs.size());
    }

    @Override
    public void onStateChanged(IBJNetworkClient iBJNetworkClient, BJNetworkClientState bJNetworkClientState) {

    }

    @Override
    public void onMessage(IBJNetworkClient iBJNetworkClient, ByteString byteString) {
    }

    @Override
    public String getWSServerName() {
        return "LPMasterServer";
    }

    public Observable<LPLoginModel> getLoginObservable() {
        if (loginFlowable == null) {
            loginFlowable = LPObservable.create(new LPWSResponseEmitter<>(this, LPLoginModel.class, SERVER_INFO_RES_TYPE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return loginFlowable;
    }

    /**
     * user must be non-null because its number and type are read directly; teacher_number is
     * filled from this user whatever its type.
     */
    public void requestServerInfo(String classId, String parentClassId, int classType, int linkCapability,
                                  int udpForeignProxy, int tcpForeignProxy,
                                  int audioCodec, int webrtcType,
                                  Map<Object, Object> msConfig,
                                  String partnerId, LPUserModel user) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", SERVER_INFO_REQ_TYPE);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("teacher_number", user.getNumber());
        jsonObject.addProperty("user_type", user.getType().getType());
        jsonObject.addProperty("class_type", classType);
        jsonObject.addProperty("end_type", LPConstants.LPEndType.Android.getType());
        jsonObject.addProperty("link_capability", linkCapability);
        jsonObject.addProperty("udp_foreign_proxy", udpForeignProxy);
        jsonObject.addProperty("tcp_foreign_proxy", tcpForeignProxy);
        jsonObject.addProperty("audio_codec", audioCodec);
        jsonObject.addProperty("webrtc_type", webrtcType);
        jsonObject.addProperty("partner_id", partnerId);
        // parent_class_id is included only when non-empty, and ms_config only when the map is
        // non-null, converted through Gson into a JSON tree.
        if (!TextUtils.isEmpty(parentClassId)) {
            jsonObject.addProperty("parent_class_id", parentClassId);
        }
        if (msConfig != null) {
            jsonObject.add("ms_config", LPJsonUtils.jsonParser.parse(LPJsonUtils.gson.toJson(msConfig)));
        }
        jsonObject.add("user", LPJsonUtils.toJsonObject(user));
        String request = LPJsonUtils.toString(jsonObject);
        // Sent through the base class's sendLoginRequest rather than a plain send, and the full
        // request is written to the verbose log afterwards.
        sendLoginRequest(request);
        AliYunLogHelper.getInstance().addVerboseLog(getWSServerName() + " 登录参数：" + request);
    }
}
