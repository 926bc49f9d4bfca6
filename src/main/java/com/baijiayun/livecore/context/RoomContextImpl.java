/*
 * Holds the state of one live room session and drives entry into it; task items, view models and
 * servers read and write these public fields directly. A launch queues a network check, an
 * enter-room web request (by sign or by code), the master server login and the room server login.
 * Each step fills fields that later steps read, such as enterRoomConfig, partnerConfig, roomInfo,
 * masterInfo and roomLoginModel, so that order must hold. The master login result starts the chat
 * task queue through the chat view model, and the room login result sets up the AV manager, speak
 * queue and online users. View models, servers and managers are created lazily by their getters
 * and dropped by onDestroy, resetForReconnect or releaseRoomConnection; a lost room server after
 * launch calls reconnect, which reruns the master and room tasks.
 */
package com.baijiayun.livecore.context;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijia.baijiashilian.liveplayer.LivePlayerImpl;
import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.baijiayun.livecore.ChatWSServer;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.MasterWSServer;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.hubble.LPHubbleManager;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPRoomServerAdditionUserModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.chatresponse.LPResChatLoginModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.models.request.LPReqEnterRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.network.LPWebServer;
import com.baijiayun.livecore.network.RoomSocketServer;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.impl.LPChatViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPCloudFileViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPGlobalViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUsersViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.baijiayun.livecore.wrapper.LPAVManager;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.impl.LPAVManagerImpl;
import com.baijiayun.livecore.wrapper.impl.LPRTCRecorderImpl;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;
import com.baijiayun.network.webscoket.BJNetworkClientState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lazy getters below keep returning the same view model, server or manager until one of the
 * teardown methods nulls its field; the next call then builds a new one.
 */
public class RoomContextImpl implements LPSDKContext {
    /**
     * bufferTime is derived: applyBufferTime sets it from bufferTcpDefault and udp2tcpDelay, and
     * getBufferTime overwrites it with the mix-mode delay while mix mode is on.
     */
    public float bufferTime;
    public float bufferTcpDefault;
    public float udp2tcpDelay;
    public RoomSocketServer roomServer;
    public ChatWSServer chatServer;
    public LPWebServer webServer;

    //进房间临时数据
    public SharePreferenceUtil sharePreference;
    public LPRoomInfo roomInfo;
    public LPEnterRoomNative.LPParentRoomInfo parentRoomInfo;
    public LPMediaModel mediaInfo;
    /**
     * userToken is the sign sent by EnterRoomWithSignTask. roomToken comes from the enter-room
     * response and is swapped for the parent user's token when the class switches to the parent
     * room.
     */
    public String userToken;
    public String roomToken;
    public LPEnterRoomNative enterRoomConfig;
    public LPLoginModel masterInfo;
    public LPResRoomLoginModel roomLoginModel;//房间提供信息
    public LPResChatLoginModel chatLoginModel;//聊天提供信息
    public LPUserModel currentUser;//用户信息
    public LPRoomServerAdditionUserModel additionUser;//额外用户信息

    public LPUserModel teacherUser;
    /**
     * Set from the master server's current address after each connect, then split on ':' by
     * getMasterServerIpAddress.
     */
    public String masterServerAddress;

    /**
     * Set only by checkEnterRoomConfig, and only when the partner config gives a master wss ip;
     * MasterServerTask fails with -6 while this is null.
     */
    public LPIpAddress wssIpAddress;
    public Context context;
    public LPConstants.LPDeployType deployType;
    /**
     * Synchronized because tasks and socket callbacks append from different places; entries mostly
     * read "millis#roomId-message".
     */
    public List<String> debugLogList;//日志

    /**
     * Set from the room login's switchClass (1 means true), and also by toggleReconnectFlag and
     * setReconnectFlag.
     */
    public boolean reconnectFlag;//重连flag
    /**
     * Room server failure subscription. Each RoomServerTask run disposes it before subscribing
     * again, so one room server has a single failure handler; teardown methods dispose it too.
     */
    public Disposable subscription;

    public LPHubbleManager hubbleManager;

    public LPMediaViewModel mediaVM;
    public LPGlobalViewModel globalVM;
    public SpeakQueueVM speakQueueVM;
    public OnlineUserVM onlineUserVM;
    public CloudFileVM cloudFileVM;
    public ChatVM chatVM;

    public boolean broadcasting;//是否正在直播
    public String broadcastRoomId;
    public OnLiveRoomListener errorListener;//出现问题监听

    public LPAVManager avManager;
    public LPLaunchListener launchListener;
    public LPRoomStatusListener roomStatusListener;
    public LPSDKTaskQueue taskQueue;
    // the launch's queue listener, which also hears the room task queue of a reconnect
    public LPSDKTaskQueue.LPTaskQueueListener launchQueueListener;
    /**
     * True when the room logged into differs from the room in the enter-room config; a switch to
     * the parent room then happens at most once.
     */
    public boolean inSwitchedClass;

    public String partnerId;
    public LPEnterRoomNative.LPPartnerConfig partnerConfig;
    public boolean dualStreamModelEnabled;
    /**
     * -1 means the manifest has not been read yet; isDualTeacher caches 0 or 1 here.
     */
    public int dualTeacherCache = -1;
    /**
     * Kept at "" unless bindCurrentUser gets a non-empty role; sent only when non-empty.
     */
    public String replaceUserRole = "";

    public String enterCode;

    /**
     * Each construction reruns initWebHosts, so the static web host list follows the current
     * LiveSDK environment settings.
     */
    public RoomContextImpl(Context context, LPConstants.LPDeployType deployType) {
        this.context = context;
        this.deployType = deployType;
        debugLogList = Collections.synchronizedList(new ArrayList<String>());
        initWebHosts();
    }

    /**
     * Fills the static three-entry HOSTS_WEB, which getWebServer indexes by deployType.getType().
     * The host is built from the API prefix, or from the environment prefix and infix, plus the
     * suffix.
     */
    public static void initWebHosts() {
        String customEnvironmentSuffix;
        // An empty suffix falls back to the default domain.
        if (TextUtils.isEmpty(LiveSDK.customEnvironmentSuffix)) {
            customEnvironmentSuffix = "baijiayun.com";
        } else {
            customEnvironmentSuffix = LiveSDK.customEnvironmentSuffix;
        }
        if (TextUtils.isEmpty(LiveSDK.customEnvironmentPrefix)) {
            // Only the "www" API prefix gets separate hosts per deploy type: the first two entries
            // gain a "test-" and "beta-" prefix, and the third is the plain host. Any other prefix
            // repeats one host three times, so every deploy type reaches the same server.
            if ("www".equals(LiveSDK.customAPIPrefix)) {
                LPConstants.HOSTS_WEB = new String[]{
                        "https://".concat("test-").concat(LiveSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                        "https://".concat("beta-").concat(LiveSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                        "https://".concat(LiveSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix).concat("/")
                };
            } else {
                LPConstants.HOSTS_WEB = new String[]{
                        "https://".concat(LiveSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                        "https://".concat(LiveSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                        "https://".concat(LiveSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                };
            }
        } else {
            // With an environment prefix, the "at" infix likewise gets test-, beta- and plain
            // variants; any other infix maps all three deploy types to one host.
            if ("at".equals(LiveSDK.customEnvironmentInfix)) {
                LPConstants.HOSTS_WEB = new String[]{
                        "https://".concat(LiveSDK.customEnvironmentPrefix).concat(".test-").concat(LiveSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                        "https://".concat(LiveSDK.customEnvironmentPrefix).concat(".beta-").concat(LiveSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                        "https://".concat(LiveSDK.customEnvironmentPrefix).concat(".").concat(LiveSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix).concat("/")
                };
            } else {
                LPConstants.HOSTS_WEB = new String[]{
                        "https://".concat(LiveSDK.customEnvironmentPrefix).concat(".").concat(LiveSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                        "https://".concat(LiveSDK.customEnvironmentPrefix).concat(".").concat(LiveSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix).concat("/"),
                        "https://".concat(LiveSDK.customEnvironmentPrefix).concat(".").concat(LiveSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix).concat("/")
                };
            }
        }
    }

    public void setEnterCode(String enterCode) {
        this.enterCode = enterCode;
    }

    //初始化相关信息
    @Override
    public LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener initQueueListener) {
        // The queue is kept in taskQueue so onDestroy and resetForReconnect can stop it. The
        // listener is kept because reconnect builds its room task queue under the same listener.
        taskQueue = new LPSDKTaskQueue(initQueueListener);//TaskQueue(MasterServerTask)==>TaskQueue(RoomServerTask)
        launchQueueListener = initQueueListener;
        // The network check comes first, and the enter-room task that follows fills the config,
        // roomInfo and currentUser fields that the master and room tasks read.
        taskQueue.addTaskItem(new NetCheckTask(null));
        // A non-empty enterCode from setEnterCode selects the quick-enter request; otherwise the
        // sign in userToken is used.
        if (TextUtils.isEmpty(enterCode))
            taskQueue.addTaskItem(new EnterRoomWithSignTask(null));
        else
            taskQueue.addTaskItem(new EnterRoomWithCodeTask(null));
        taskQueue.addTaskItem(new MasterServerTask(null));//MS连接
        taskQueue.addTaskItem(new RoomServerTask(null));//房间连接
        return taskQueue;
    }

    @Override
    public LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener roomQueueListener) {
        // Used by reconnect. There is no network check or enter-room request, so enterRoomConfig,
        // partnerConfig, wssIpAddress and currentUser from the first launch must still be set.
        LPSDKTaskQueue roomTaskQueue = new LPSDKTaskQueue(roomQueueListener);
        roomTaskQueue.addTaskItem(new MasterServerTask(null));//MS连接
        roomTaskQueue.addTaskItem(new RoomServerTask(null));//RS连接
        return roomTaskQueue;
    }

    @Override
    public LPSDKTaskQueue createChatTaskQueue(LPSDKTaskQueue.LPTaskQueueListener chatQueueListener) {
        // Holds only the chat login. Its tasks read masterInfo for the chat address, so it must
        // run after the master login result.
        LPSDKTaskQueue chatTaskQueue = new LPSDKTaskQueue(chatQueueListener);
        chatTaskQueue.addTaskItem(new ChatServerTask(null));
        return chatTaskQueue;
    }

    //额外信息
    @Override
    public LPRoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    public LPLoginModel getMasterInfo() {
        return masterInfo;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    @Override
    public List<LPExpressionModel> getExpressions() {
        // Returns a fresh empty list until checkEnterRoomConfig has parsed partnerConfig.
        return partnerConfig == null ? new ArrayList<>() : partnerConfig.expressions;
    }

    @Override
    public LPEnterRoomNative getEnterRoomConfig() {
        return enterRoomConfig;
    }

    @Override
    public LPConstants.LPDeployType getDeployType() {
        return deployType;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public LPMediaModel getMediaInfo() {
        // Creates and keeps an empty media model on first call, so callers never get null.
        return mediaInfo == null ? mediaInfo = new LPMediaModel() : mediaInfo;
    }

    @Override
    public LPUserModel getCurrentUser() {
        return currentUser;
    }

    @Override
    public LPIpAddress getMasterServerIpAddress() {
        // An empty or null address yields an LPIpAddress with default fields. Example: "h:443"
        // splits into two parts, giving host "h" and port 443; with three parts the first part is
        // dropped. Any other part count leaves the defaults, and a non-numeric port throws
        // NumberFormatException.
        LPIpAddress masterServerAddr = new LPIpAddress();
        if (!TextUtils.isEmpty(masterServerAddress)) {
            String[] addressers = masterServerAddress.split(":");
            if (addressers.length == 3) {//scheme:host:port
                masterServerAddr.ipAddr = addressers[1];
                masterServerAddr.port = Integer.parseInt(addressers[2]);
            } else if (addressers.length == 2) {
                masterServerAddr.ipAddr = addressers[0];
                masterServerAddr.port = Integer.parseInt(addressers[1]);
            }
        }
        return masterServerAddr;
    }

    @Override
    public List<String> getBackupPicHosts() {
        // Requires partnerConfig, which is set only by checkEnterRoomConfig; before that this
        // dereferences null.
        return partnerConfig.backupPicHosts;
    }

    @Override
    public String getDefaultPicHost() {
        return partnerConfig.defaultPicHost;
    }

    @Override
    public OnLiveRoomListener getRoomErrorListener() {
        // With no listener set, a default one is created that only logs code and message;
        // setErrorListener replaces it.
        if (errorListener == null) {
            errorListener = new OnLiveRoomListener() {
                @Override
                public void onError(LPError error) {
                    LPLogger.e("LiveRoomError", "code:" + error.getCode() + " message:" + error.getMessage());
                }
            };
        }
        return errorListener;
    }

    @Override
    public void setErrorListener(OnLiveRoomListener listener) {
        errorListener = listener;
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        // pullLinkType stays null until subscribeLinkType runs on a room with webRTCType 0.
        return pullLinkType;
    }

    @Override
    public ArrayList<String> getDebugLog() {
        // Returns a copy, so callers can iterate it while sockets keep appending to the
        // synchronized list.
        return new ArrayList<>(debugLogList);
    }


    public void setRoomInfoValue(LPRoomInfo info) {
        roomInfo = info;
    }

    /**
     * Stores the given user object itself and stamps it as an Android client joined now. A
     * non-empty replaceUserNumber makes the user Invisible, which EnterRoomWithSignTask then sends
     * as userStatus 1. An empty role leaves the previous replaceUserRole in place.
     */
    public void bindCurrentUser(LPUserModel user, String userRole) {
        currentUser = user;
        currentUser.endType = LPConstants.LPEndType.Android;
        currentUser.joinTime = new Date();
        if (TextUtils.isEmpty(user.replaceUserNumber)) {
            currentUser.status = LPConstants.LPUserState.Online;
        } else {
            currentUser.status = LPConstants.LPUserState.Invisible;
        }
        //如果是替身代替的状态, 记录userRole
        if (!TextUtils.isEmpty(userRole)) {
            replaceUserRole = userRole;
        }

    }


    public void setUserToken(String token) {
        userToken = token;
    }

    public LPEnterRoomNative.LPParentRoomInfo getParentRoomInfo() {
        return parentRoomInfo;
    }

    @Override
    public boolean isDualStreamModelEnabled() {
        return dualStreamModelEnabled;
    }

    @Override
    public void setDualStreamModeEnabled(boolean enabled) {
        dualStreamModelEnabled = enabled;
    }

    @Override
    public boolean isDualTeacher() {
        // The manifest is read once. Any exception caches 0 and the lookup is not retried: missing
        // meta-data or a null metaData bundle, and a non-Integer value whose cast throws. A
        // meta-data value of 1 gives true; any other integer gives false.
        if (dualTeacherCache < 0) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                dualTeacherCache = (int) appInfo.metaData.get("dualTeacher");
            } catch (Exception exception) {
                exception.printStackTrace();
                dualTeacherCache = 0;
            }
        }
        return dualTeacherCache == 1;
    }

    /**
     * Connects to the master server with wssIpAddress, asks it for the server info of this room,
     * and on the login result fills masterInfo and currentUser. The socket is closed once the
     * result arrives, since later tasks only need the info it returned.
     */
    public class MasterServerTask extends LPSDKTaskQueue.TaskItem<LPLoginModel> {

        /**
         * Kept across reruns of the same task instance; onCancel nulls it so the next run builds
         * and subscribes a new one.
         */
        public MasterWSServer masterServer;
        public Disposable masterSubscription;
        public Disposable failureSubscription;

        public MasterServerTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            // The server and its failure subscription are created only on the first run, so a
            // rerun does not add a second failure handler.
            if (masterServer == null) {
                if (wssIpAddress == null) {
                    setError(new LPError(-6, "master server is null"));
                    return;
                }
                // Reads getPartnerConfig().ms. That holds when wssIpAddress came from
                // checkEnterRoomConfig, which sets it only after finding ms non-null.
                masterServer = new MasterWSServer(wssIpAddress.url, getPartnerConfig().ms.proxy);
                masterServer.setAddress(wssIpAddress);

                failureSubscription = masterServer.getSubjectOfFailure()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(error -> onMasterServerFailure(error));
            }
            // A connected socket is closed first so every run starts a fresh connection.
            if (masterServer.getWSConnectionState() == BJNetworkClientState.Connected) {
                masterServer.disconnect();
            }
            // A connect exception closes the socket and reports -48 to the queue; no login request
            // is sent.
            try {
                masterServer.connect();
            } catch (Exception e) {
                masterServer.disconnect();
                setError(LPError.getNewError(-48));
                e.printStackTrace();
                return;
            }

            if (getRoomInfo() != null) {
                debugLogList.add(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-尝试连接MasterServer");
            }

            // Recorded for getMasterServerIpAddress.
            masterServerAddress = masterServer.getCurrentIpAddress();
            // No observeOn here, unlike the room and chat tasks, so onMasterLoginResult runs on
            // whatever thread the server emits its login on.
            masterSubscription = masterServer.getLoginObservable()
                    .subscribe(value -> onMasterLoginResult(value));

            // A config without a room type is treated as Multi. The room task's speak state,
            // enableBLive and other checks read this value.
            if (getRoomInfo().roomType == null) {
                getRoomInfo().roomType = LPConstants.LPRoomType.Multi;
            }

            // The parent room id is sent only when parent room info exists; otherwise an empty
            // string goes in its place.
            if (parentRoomInfo() == null || parentRoomInfo().parentRoomInfo == null) {

                masterServer.requestServerInfo(String.valueOf(getRoomInfo().roomId), "",
                        getRoomInfo().roomType.getType(),
                        getRoomInfo().linkCapability,
                        getPartnerConfig().liveUDPForeignProxy,
                        getPartnerConfig().liveTCPForeignProxy,
                        getRoomInfo().audioCodec,
                        getRoomInfo().webRTCType,
                        getPartnerConfig().msConfig,
                        partnerId(),
                        currentUser());

            } else {

                masterServer.requestServerInfo(String.valueOf(getRoomInfo().roomId), String.valueOf(parentRoomInfo().parentRoomInfo.roomId),
                        getRoomInfo().roomType.getType(),
                        getRoomInfo().linkCapability,
                        getPartnerConfig().liveUDPForeignProxy,
                        getPartnerConfig().liveTCPForeignProxy,
                        getRoomInfo().audioCodec,
                        getRoomInfo().webRTCType,
                        getPartnerConfig().msConfig,
                        partnerId(),
                        currentUser());
            }
        }

        /**
         * Any failure on the master socket becomes error -49 for the queue, whatever the cause.
         */
        private void onMasterServerFailure(LPError lpError) throws Exception {
            setError(LPError.getNewError(-49, "ms 服务已断开，请确认网络连接，并尝试重连"));
        }

        /**
         * Fills masterInfo and replaces currentUser with the server's user before setResult, so
         * the queued room task reads them. The server's numeric userId is written as a string, and
         * extraInfo is copied from the enter-room user data, which must be present.
         */
        private void onMasterLoginResult(final LPLoginModel value) throws Exception {
            getHubbleManager().enterRoomPayloadPut("time_ms_connect", String.valueOf(System.currentTimeMillis()));
            masterInfo = value;
            currentUser = value.user;
            currentUser.userId = String.valueOf(value.userId);
            currentUser.webRTCInfo = value.webRTCInfo;
            currentUser.extraInfo = getEnterRoomConfig().userData.extraInfo;//透传自定义信息
            // A teacher is remembered as teacherUser, which getPresenterUser falls back to when no
            // presenter is set.
            if (getCurrentUser().type == LPConstants.LPUserType.Teacher) {
                setTeacherUser(currentUser);
            }

            setResult(value);
            if (getRoomInfo() != null) {
                debugLogList.add(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-MasterServer连接成功");
            }
            // The master socket is closed after the result. The chat view model is created here if
            // absent and told to start its chat task queue, which needs the masterInfo set above.
            masterServer.disconnect();
            ((LPChatViewModel) getChatVM()).startChatTaskQueue();

        }

        @Override
        public void onCancel() {
            // Nulling masterServer makes the next run create a new server and failure
            // subscription.
            if (masterServer != null) {
                masterServer.disconnect();
                masterServer = null;
            }
            LPRxUtils.dispose(masterSubscription);
            LPRxUtils.dispose(failureSubscription);
        }

        @Override
        public String getTaskName() {
            return "TaskItemMasterServer";
        }
    }


    /**
     * Connects to the room server chosen from masterInfo and logs in. On success it starts media,
     * the speak queue and online users. A login that asks for a class switch instead moves the
     * session to the parent room and queues a new master and room login.
     */
    public class RoomServerTask extends LPSDKTaskQueue.TaskItem<LPResRoomLoginModel> {


        public Disposable roomSubscription;

        public RoomServerTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            // getRoomServer builds a new server when the field is null, which happens after a
            // reconnect, a switch or a failed connect. A connected one is closed and reset before
            // reuse.
            getRoomServer();
            if (roomServer.getWSConnectionState() == BJNetworkClientState.Connected) {
                roomServer.disconnect();
            }
            roomServer.reset();
            // The old failure subscription is disposed first so the server has only one failure
            // handler; the subscription field is shared with the teardown methods.
            LPRxUtils.dispose(subscription);
            subscription = getRoomServer()
                    .getSubjectOfFailure()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(error -> onRoomServerFailure(error));

            try {
                // When the room being entered is the parent room, the parent room server is used
                // if the master returned one with a non-empty kcpServer. Any exception in these
                // lookups, such as a missing parent room info, falls back to the normal room
                // server.
                if (getEnterRoomConfig().parentRoomInfo != null && roomInfo() != null && roomInfo().roomId == getEnterRoomConfig().parentRoomInfo.parentRoomInfo.roomId) {
                    if (masterInfo().parentRoomServer != null && !TextUtils.isEmpty(masterInfo().parentRoomServer.kcpServer)) {
                        roomServer.setAddress(masterInfo().parentRoomServer);
                    } else {
                        roomServer.setAddress(masterInfo().roomServer);
                    }
                } else {
                    roomServer.setAddress(masterInfo().roomServer);
                }
            } catch (Exception e) {
                roomServer.setAddress(masterInfo().roomServer);
            }
            roomServer.setBackupIpAddrs(masterInfo().roomServerProxyList);
            // The user's id, group, number and type go into the connect parameters as
            // signal_send_by, with class_id empty when roomInfo is null.
            additionUser = new LPRoomServerAdditionUserModel();
            additionUser.userId = String.valueOf(masterInfo().userId);
            additionUser.groupId = currentUser().groupId;
            additionUser.number = currentUser().number;
            additionUser.type = currentUser().type;
            HashMap<String, Object> extraParams = new HashMap<>();
            extraParams.put("class_id", roomInfo() == null ? "" : String.valueOf(roomInfo().roomId));
            extraParams.put("user_id", String.valueOf(masterInfo().userId));
            extraParams.put("signal_send_by", LPJsonUtils.toJsonObject(additionUser));
            roomServer.setExtraParams(extraParams);
            try {
                // On a connect failure roomServer is nulled so the next run builds a new one, and
                // -48 with the exception message goes to the queue.
                roomServer.connect();
            } catch (Exception e) {
                roomServer.disconnect();
                roomServer = null;
                setError(LPError.getNewError(-48, e.getMessage()));
                e.printStackTrace();
                return;
            }
            // Example: the config was entered for room 100 and a switch has moved roomInfo to
            // parent room 200, so this is true; back in room 100 it is false.
            inSwitchedClass = roomInfo() != null && roomInfo().roomId != enterRoomConfig().roomInfo.roomId;
            // Multi rooms log in with a limited speak state; every other room type logs in with a
            // free one.
            LPConstants.LPSpeakState speakState = LPConstants.LPSpeakState.Free;
            if (roomInfo() != null && roomInfo().roomType == LPConstants.LPRoomType.Multi) {
                speakState = LPConstants.LPSpeakState.Limit;
            }
            getHubbleManager().enterRoomPayloadPut("time_rs_connect", String.valueOf(System.currentTimeMillis()));
            // Ensures the global view model exists before the login result arrives.
            getGlobalVM();
            roomSubscription = roomServer.getLoginObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> onRoomLoginResult(value));
            // The static check flag is cleared for a non-teacher; nothing here sets it back to
            // true.
            if (currentUser() != null && currentUser().type != LPConstants.LPUserType.Teacher) {
                LiveSDK.checkTeacherUnique = false;
            }
            // The final argument tells the room server whether this is a NewSmallGroup room.
            roomServer.requestLogin(roomInfo().title, speakState, currentUser(), roomToken(),
                    partnerConfig().liveTeacherPreferredLinkType.getType(), partnerConfig().liveLinkTypeConsistency, partnerId(), LiveSDK.checkTeacherUnique, getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup);
        }

        /**
         * The message is filled with the current connectivity type name through the same network
         * failure string the net check uses.
         */
        private void onRoomServerFailure(LPError error) throws Exception {
            // a lost socket's exception (EOF) may have no message: the user is told the network failed
            if (TextUtils.isEmpty(error.getMessage())) {
                error.setMessage(context.getString(R.string.bjy_live_network_failure, Connectivity.create(context).typeName()));
            }
            AliYunLogHelper.getInstance().addErrorLog("roomServer 连接失败：" + error.getCode() + " 回调到外层：" + (getQueue() == null));
            // While the task still belongs to a queue, setError lets the queue report the failure.
            // Once it has left the queue, the error goes to the room error listener and the room
            // reconnects.
            if (getQueue() == null) {
                getRoomErrorListener().onError(error);
                reconnect();
            }
            // setError runs on both paths; when the task is no longer queued it comes after
            // reconnect has already started a new room task queue.
            setError(error);
        }

        private void onRoomLoginResult(final LPResRoomLoginModel loginModel) throws Exception {
            // Non-zero codes are login refusals. 2 gives -10 (room full), 3 gives -21 (kicked), 5
            // gives -40 carrying the audition end tip and link, 6 gives -52 (class expired), and
            // any other code gives -7. Each of these goes to both the queue and the launch
            // listeners.
            if (loginModel.code != 0) {
                AliYunLogHelper.getInstance().addErrorLog("RoomServer进房间失败，错误码： " + loginModel.code);

                String logStr = "";

                switch (loginModel.code) {
                    case 2:
                        if (getRoomInfo() != null) {
                            if (currentUser().getUserId() == null) {
                                logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-RoomServer连接失败， 房间人数超过限制";
                            } else {
                                logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser().getUserId() + "-RoomServer连接失败， 房间人数超过限制";
                            }
                        }

                        LPError error = LPError.getNewError(-10, "房间人数超过限制");
                        setError(error);
                        onLaunchError(error);

                        break;
                    case 3:
                        if (getRoomInfo() != null) {
                            if (currentUser().getUserId() == null) {
                                logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-RoomServer连接失败， 您已被踢出房间";
                            } else {
                                logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser().getUserId() + "-RoomServer连接失败， 您已被踢出房间";
                            }
                        }

                        error = LPError.getNewError(-21, context.getString(R.string.bjy_live_logout_kick_out));
                        setError(error);
                        onLaunchError(error);
                        break;

                    // For code 4 only a teacher gets a launch error, -39; setError is not called
                    // on this path.
                    case 4:
                        if (currentUser() != null && currentUser().type == LPConstants.LPUserType.Teacher) {
                            onLaunchError(LPError.getNewError(-39));
                        }

                        break;
                    case 5:
                        if (getRoomInfo() != null) {
                            if (currentUser().getUserId() == null) {
                                logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-RoomServer连接失败， 试听参加码过期";
                            } else {
                                logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser().getUserId() + "-RoomServer连接失败， 试听参加码过期";
                            }
                        }
                        error = LPError.getNewError(-40, partnerConfig().auditionEndTip, partnerConfig().auditionEndLink);
                        setError(error);
                        onLaunchError(error);

                        break;
                    case 6:
                        error = LPError.getNewError(-52, context.getString(R.string.class_expired));

                        setError(error);
                        onLaunchError(error);
                        break;
                    default:
                        if (getRoomInfo() != null) {
                            if (currentUser().getUserId() == null) {
                                logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-roomserver登录失败";
                            } else {
                                logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser().getUserId() + "-roomserver登录失败";
                            }
                        }
                        error = LPError.getNewError(-7, "roomserver登录失败");
                        setError(error);
                        onLaunchError(error);
                        break;

                }

                // Codes 4 and 6 build no log text in the switch, so a generic failure entry is
                // written here, and only when roomInfo is set.
                if (TextUtils.isEmpty(logStr)) {
                    if (getRoomInfo() != null) {

                        if (currentUser().getUserId() == null) {
                            logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-RoomServer连接失败";
                        } else {
                            logStr = System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser().getUserId() + "-RoomServer连接失败";
                        }

                        debugLogList.add(logStr);
                    }
                } else {
                    debugLogList.add(logStr);
                }
                return;
            }

            if (getRoomInfo() != null) {

                if (currentUser().getUserId() == null) {
                    debugLogList.add(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-RoomServer连接成功");
                } else {
                    debugLogList.add(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + currentUser().getUserId() + "-RoomServer连接成功");
                }

            }

            // The flag records whether the server asked for a class switch, whether or not the
            // switch below runs.
            reconnectFlag = loginModel.switchClass == 1;

            // The switch runs once: the server asks for it and the session is not already in a
            // switched class. This task's subscription is cancelled, the user takes the parent
            // room identity, roomInfo and roomToken move to the parent room, and the room server
            // and global view model are torn down. Then a new master and a new room task are
            // appended to the running queue.
            if (loginModel.switchClass == 1 && !inSwitchedClass) {
                onCancel();

                try {

                    LPEnterRoomNative.LPEnterRoomParentUser parentUser = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser;

                    currentUser().groupId = parentUser.groupId;
                    currentUser().name = parentUser.name;
                    currentUser().type = parentUser.type;
                    // Keeps the parent user's number unless it is empty or "0". In that case the
                    // current number is passed on, and ensureUserNumber replaces it with the
                    // stored device number if it is also empty or "0".
                    currentUser().number = ensureUserNumber((!TextUtils.isEmpty(parentUser.number) && !"0".equals(parentUser.number)) ? parentUser.number : currentUser().number);
                    currentUser().avatar = parentUser.avatar;

                    setRoomInfo(getEnterRoomConfig().parentRoomInfo.parentRoomInfo);
                    roomToken = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.token;

                    LPRxUtils.dispose(subscription);
                    roomServer.disconnect();

                    getGlobalVM().onDestroy();

                    roomServer = null;
                    // globalVM is not nulled, so the same instance is subscribed again after its
                    // onDestroy.
                    getGlobalVM().subscribeObservers();

                    // The queue is paused while the two tasks are appended, then resumed; this
                    // path returns without a result.
                    getQueue().pause();
                    getQueue().appendTaskItemAtTailDuringProcessing(new MasterServerTask(null));
                    getQueue().appendTaskItemAtTailDuringProcessing(new RoomServerTask(null));
                    getQueue().resume();

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stored so getRoomLoginModel returns the real login instead of an empty placeholder.
            roomLoginModel = loginModel;//房间连接信息收集到：roomLoginModel
            getHubbleManager().enterRoomPayloadPut("time_rs_login", String.valueOf(System.currentTimeMillis()));

            //媒体开启
            LPMediaServerInfoModel mediaServerInfoModel = new LPMediaServerInfoModel();
            mediaServerInfoModel.roomId = roomInfo().roomId;
            mediaServerInfoModel.rtcType = roomInfo().webRTCType;
            mediaServerInfoModel.webRTCInfo = masterInfo().webRTCInfo;
            mediaServerInfoModel.webRTCSignalUrl = masterInfo().webRTCSignalUrl;
            mediaServerInfoModel.cdnDomains = masterInfo().cdnDomains;
            // With link type consistency 1, both directions use the link type from the login
            // reply. Otherwise downlink follows the role: teachers and assistants get the teacher
            // preference, others the student preference. Uplink always takes the teacher
            // preference; for example a student gets student-preferred down and teacher-preferred
            // up.
            if (partnerConfig().liveLinkTypeConsistency == 1) {
                mediaServerInfoModel.downLinkType = mediaServerInfoModel.upLinkType = loginModel.linkType;
            } else {
                if (currentUser().getType() == LPConstants.LPUserType.Teacher || currentUser().getType() == LPConstants.LPUserType.Assistant) {
                    mediaServerInfoModel.downLinkType = partnerConfig().liveTeacherPreferredLinkType;
                } else {
                    mediaServerInfoModel.downLinkType = partnerConfig().liveStudentPreferredLinkType;
                }
                mediaServerInfoModel.upLinkType = partnerConfig().liveTeacherPreferredLinkType;
            }
            mediaServerInfoModel.downLinkServerList = masterInfo().downlinkServerList;
            // The master userId is narrowed to int for the AV manager.
            getAVManager().init((int) masterInfo().userId, mediaServerInfoModel);

            // The group id from the room login replaces the one from the enter-room config.
            currentUser().groupId = loginModel.groupId;
            getSpeakQueueVM().start();
            // the online users follow the room's joins and leaves from the login on, and load the
            // room's first page of users already in
            getOnlineUserVM().loadMoreUser();

            // Mirror mode is subscribed only when the recorder is the RTC implementation.
            if (getAVManager().getRecorder() instanceof LPRTCRecorderImpl) {
                ((LPRTCRecorderImpl) getAVManager().getRecorder()).subscribeMirrorMode();
            }

            roomServer.setPartnerConfig(getPartnerConfig());
            // initBufferTime reads partnerConfig.avConfig and subscribes to the player's link
            // types, so the AV manager must be initialised first.
            initBufferTime();

            // The result is set last, so every field above is filled before the queue moves on.
            setResult(loginModel);
        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(roomSubscription);
        }

        @Override
        public String getTaskName() {
            return "TaskItemRoomServer";
        }
    }

    /**
     * Connects the chat server to the address chosen from masterInfo, sends the chat login, and
     * stores the reply as chatLoginModel.
     */
    public class ChatServerTask extends LPSDKTaskQueue.TaskItem<LPResChatLoginModel> {
        public Disposable chatSubscription;

        public ChatServerTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            chatServer = getChatServer();

            // A connected chat socket is closed so every run connects afresh.
            if (chatServer.getWSConnectionState() == BJNetworkClientState.Connected) {
                chatServer.disconnect();
            }

            try {
                // Mirrors the room task: inside the parent room, the parent chat server is used
                // when it has a non-empty url; otherwise, or on any exception, the normal chat
                // server is used.
                if (getEnterRoomConfig().parentRoomInfo != null && roomInfo() != null && roomInfo().roomId == getEnterRoomConfig().parentRoomInfo.parentRoomInfo.roomId) {
                    if (masterInfo().parentChatServer != null && !TextUtils.isEmpty(masterInfo().parentChatServer.url)) {
                        chatServer.setAddress(masterInfo().parentChatServer);
                    } else {
                        chatServer.setAddress(masterInfo().chatServer);
                    }
                } else {
                    chatServer.setAddress(masterInfo().chatServer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                chatServer.setAddress(masterInfo().chatServer);
            }

            chatServer.setBackupIpAddrs(masterInfo().chatServerProxyList);

            chatServer.connect();
            getHubbleManager().enterRoomPayloadPut("time_cs_connect", String.valueOf(System.currentTimeMillis()));

            // Login replies pass only while context is non-null, and are handled on the main
            // thread.
            chatSubscription = chatServer.getObservableOfLoginRes()
                    .filter(model -> isChatReady(model))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> onChatLoginSuccess(model));

            chatServer.sendLogin(String.valueOf(roomInfo().roomId), currentUser(), partnerId());
        }

        private boolean isChatReady(LPResChatLoginModel model) throws Exception {
            return context != null;
        }

        private void onChatLoginSuccess(LPResChatLoginModel value) throws Exception {
            getHubbleManager().enterRoomPayloadPut("time_cs_login", String.valueOf(System.currentTimeMillis()));
            if (chatServer != null) {
                // Each successful login resets the chat server's reconnect delay.
                chatServer.resetReconnectDelay();
            }

            chatLoginModel = value;

            setResult(value);
        }


        @Override
        public void onCancel() {
            LPRxUtils.dispose(chatSubscription);
        }

        @Override
        public String getTaskName() {
            return "TaskItemChatServer";
        }


    }

    /**
     * Watches connectivity on an io thread and reports on the main thread. A CONNECTED event gives
     * the result true, DISCONNECTED or UNKNOWN gives error -1 naming the network type, and other
     * states such as CONNECTING are ignored. The subscription stays live until onCancel.
     */
    public class NetCheckTask extends LPSDKTaskQueue.TaskItem<Boolean> {
        public Disposable netCheckSubscription;

        public NetCheckTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            netCheckSubscription = ReactiveNetwork.observeNetworkConnectivity(getContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(networkEvent -> onNetworkStateChanged(networkEvent));
        }

        private void onNetworkStateChanged(Connectivity networkEvent) throws Exception {
            if (networkEvent.state() == NetworkInfo.State.DISCONNECTED || networkEvent.state() == NetworkInfo.State.UNKNOWN) {//断网
                if (debugLogList != null) {

                    debugLogList.add(System.currentTimeMillis() + "#离开教室，原因： 网络错误");
                }

                setError(LPError.getNewError(-1, context.getString(R.string.bjy_live_network_failure, networkEvent.typeName())));
            } else if (networkEvent.state() == NetworkInfo.State.CONNECTED) {
                setResult(true);
            }
        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(netCheckSubscription);
        }

        @Override
        public String getTaskName() {
            return "TaskItemNetCheck";
        }
    }

    /**
     * Builds the enter-room request from currentUser, roomInfo and the sign. bindCurrentUser and
     * setRoomInfoValue must have run first, since roomInfo and currentUser are dereferenced here.
     */
    public class EnterRoomWithSignTask extends LPSDKTaskQueue.TaskItem<LPEnterRoomNative> {

        public Disposable enterRoomSubscription;

        public EnterRoomWithSignTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            LPReqEnterRoomModel reqEnterRoomModel = new LPReqEnterRoomModel();
            reqEnterRoomModel.roomId = roomInfo().roomId;
            reqEnterRoomModel.userNumber = currentUser().number;
            reqEnterRoomModel.userName = currentUser().name;
            reqEnterRoomModel.userRole = currentUser().type.getType();
            reqEnterRoomModel.userAvatar = currentUser().avatar;
            reqEnterRoomModel.sign = userToken();
            // Group id -1 leaves the field unset, -2 sends an empty string, and any other value is
            // sent as its number, for example 3 becomes "3".
            if (currentUser().groupId != -1) {
                reqEnterRoomModel.groupId = currentUser().groupId == -2 ? "" : String.valueOf(currentUser().groupId);
            }
            reqEnterRoomModel.dualTeacher = isDualTeacher() ? 1 : 0;
            if (!TextUtils.isEmpty(currentUser().customStr)) {
                reqEnterRoomModel.customString = currentUser().customStr;
            }
            // An Invisible user, whether set by bindCurrentUser or by an earlier audition, is sent
            // as status 1.
            reqEnterRoomModel.userStatus = currentUser().status == LPConstants.LPUserState.Invisible ? 1 : 0;
            if (!TextUtils.isEmpty(replaceUserRole())) {
                reqEnterRoomModel.replaceUserRole = replaceUserRole();
            }
            // No scheduler is chosen here, so both callbacks run wherever the web server's
            // observable emits.
            enterRoomSubscription = getWebServer().enterRoom(reqEnterRoomModel)
                    .subscribe(value -> onEnterRoomSuccess(value),
                            error -> onEnterRoomFailure(error));
        }

        /**
         * The failure is logged only when roomInfo is set, then sent to both the queue and the
         * launch listeners.
         */
        private void onEnterRoomFailure(Throwable error) throws Exception {

            if (getRoomInfo() != null) {
                debugLogList.add(System.currentTimeMillis() + "#连接教室失败");
            }
            setError(LPError.getNewError(error));


            onLaunchError(LPError.getNewError(error));
        }

        /**
         * Parses the response, layers the configs, then validates. On a rejection the launch
         * listeners hear the error before the queue does.
         */
        private void onEnterRoomSuccess(final JsonObject result) throws Exception {
            enterRoomConfig = LPJsonUtils.parseJsonObject(result, LPEnterRoomNative.class);
            mergePartnerConfig(result);
            LPError error = checkEnterRoomConfig(result);
            if (error == null) {
                setResult(enterRoomConfig);
            } else {
                onLaunchError(error);
                setError(error);
            }
        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(enterRoomSubscription);
        }

        @Override
        public String getTaskName() {
            return "EnterRoomWithSignTask";
        }
    }

    /**
     * Enters by code with only the user's name, avatar and custom string. The room id and user
     * identity then come from the response through checkEnterRoomConfig.
     */
    public class EnterRoomWithCodeTask extends LPSDKTaskQueue.TaskItem<LPEnterRoomNative> {

        public Disposable enterRoomSubscription;

        public EnterRoomWithCodeTask(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            enterRoomSubscription = getWebServer().quickEnterRoom(enterCode, currentUser().name, currentUser().avatar, currentUser().customStr)
                    .subscribe(value -> onEnterRoomSuccess(value),
                            error -> onEnterRoomFailure(error));
        }

        private void onEnterRoomFailure(Throwable error) throws Exception {

            // Unlike the sign task, this entry is added even when roomInfo is null.
            debugLogList.add(System.currentTimeMillis() + "#连接教室失败");
            setError(LPError.getNewError(error));


            onLaunchError(LPError.getNewError(error));
        }

        private void onEnterRoomSuccess(final JsonObject result) throws Exception {
            enterRoomConfig = LPJsonUtils.parseJsonObject(result, LPEnterRoomNative.class);
            mergePartnerConfig(result);
            LPError error = checkEnterRoomConfig(result);
            if (error == null) {
                setResult(enterRoomConfig);
            } else {
                onLaunchError(error);
                setError(error);
            }
        }

        @Override
        public void onCancel() {
            LPRxUtils.dispose(enterRoomSubscription);
        }

        @Override
        public String getTaskName() {
            return "EnterRoomWithCodeTask";
        }
    }

    /**
     * Layers the response configs in place, and later objects take keys from earlier ones.
     * android_config overrides mobile_config. The merged mobile keys overwrite matching class_data
     * keys and are all added to partner_config. class_data values then overwrite matching
     * partner_config keys, and partner_config values overwrite matching feature_config keys.
     * Example: mobile a=1, android a=2, class_data a=0 ends with a=2 in both class_data and
     * partner_config. partner_config, class_data and feature_config must all be present.
     */
    public void mergePartnerConfig(final JsonObject result) {
        JsonObject partnerConfigJson = result.getAsJsonObject("partner_config"); //获取后台配置

        JsonObject mobileConfigJson = null;
        // android_config applies only when mobile_config exists; without mobile_config, neither is
        // merged.
        if (partnerConfigJson.has("mobile_config")) {
            mobileConfigJson = partnerConfigJson.getAsJsonObject("mobile_config");
            if (partnerConfigJson.has("android_config")) {
                JsonObject androidConfigJson = partnerConfigJson.getAsJsonObject("android_config");
                for (Map.Entry<String, JsonElement> entry : androidConfigJson.entrySet()) {
                    mobileConfigJson.add(entry.getKey(), entry.getValue());
                }
            }
        }
        JsonObject classDataJson = result.getAsJsonObject("class_data"); //获取课节信息属性

        //将合并的配置存入classDataJson
        if (mobileConfigJson != null) {
            for (Map.Entry<String, JsonElement> entry : mobileConfigJson.entrySet()) {
                if (classDataJson.has(entry.getKey())) {
                    classDataJson.add(entry.getKey(), entry.getValue());
                }
                partnerConfigJson.add(entry.getKey(), entry.getValue());
            }
        }

        // roomInfo is parsed after the mobile keys are merged into class_data, so platform
        // settings can change room fields.
        enterRoomConfig.roomInfo = LPJsonUtils.parseJsonObject(classDataJson, LPRoomInfo.class);

        for (Map.Entry<String, JsonElement> entry : classDataJson.entrySet()) {
            if (partnerConfigJson.has(entry.getKey())) {
                partnerConfigJson.add(entry.getKey(), entry.getValue());
            }
        }

        // The merged partner_config is kept as JSON and parsed into the typed partnerConfig later
        // in checkEnterRoomConfig. Because the merge changed the response in place, that method's
        // read of partner_config also sees the merged keys.
        enterRoomConfig.partnerConfig = partnerConfigJson;

        JsonObject featureConfigJson = result.getAsJsonObject("feature_config");

        for (Map.Entry<String, JsonElement> entry : partnerConfigJson.entrySet()) {
            if (featureConfigJson.has(entry.getKey())) {
                featureConfigJson.add(entry.getKey(), entry.getValue());
            }
        }
        enterRoomConfig.featureConfig = LPJsonUtils.parseJsonObject(featureConfigJson, LPFeatureConfig.class);
    }

    @Override
    public void onLaunchSuccess(LiveRoom liveRoom) {
        // Both the launch listener and the room status listener are told, each only if set.
        if (launchListener != null)
            launchListener.onLaunchSuccess(liveRoom);
        if (roomStatusListener != null)
            roomStatusListener.onLaunchSuccess(liveRoom);
        // Launch success resets this static PPT display flag for the new room.
        LPConstants.SHOW_STATIC_PPT_ORIGIN_SIZE = false;
    }

    @Override
    public void onLaunchSteps(int position, int total) {
        if (launchListener != null)
            launchListener.onLaunchSteps(position, total);
        if (roomStatusListener != null)
            roomStatusListener.onLaunchSteps(position, total);
    }

    @Override
    public void onLaunchError(LPError error) {
        if (launchListener != null)
            launchListener.onLaunchError(error);
        if (roomStatusListener != null) {
            roomStatusListener.onLaunchError(error);
        }
    }

    @Override
    public void onDestroy() {
        // A queue still in its Initial state was never started, so it is not stopped.
        if (taskQueue != null && taskQueue.getState() != LPSDKTaskQueue.TaskQueueState.Initial) {
            taskQueue.stop();
        }
        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (mediaVM != null) {
            mediaVM.stop();
            mediaVM = null;
        }
        if (globalVM != null) {
            globalVM.onDestroy();
            globalVM = null;
        }
        if (roomServer != null) {
            roomServer.disconnect();
            roomServer = null;
        }
        LPRxUtils.dispose(subscription);
        if (chatVM != null) {
            chatVM.destroy();
            chatVM = null;
        }
        if (chatServer != null) {
            chatServer.disconnect();
            chatServer = null;
        }
        if (debugLogList != null)
            debugLogList.clear();
        masterInfo = null;
        roomLoginModel = null;
        // The hubble manager is told the room was exited before being destroyed.
        if (hubbleManager != null) {
            hubbleManager.exitRoom();
            hubbleManager.onDestroy();
            hubbleManager = null;
        }
        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
        // onQuitRoom is called after all connections are closed, and both listeners are then
        // dropped so later launch callbacks reach no one.
        if (roomStatusListener != null)
            roomStatusListener.onQuitRoom();
        roomStatusListener = null;
        launchListener = null;
        LPRxUtils.dispose(linkTypeSubscription);
        LPRxUtils.dispose(presenterLinkTypeSubscription);
        // Static award drawables loaded by loadAwardDrawables are cleared with the room.
        LPConstants.clearAwardDrawableCache();
    }

    /**
     * 重连前释放各连接与视图模型，并重置当前用户的音视频状态
     */
    public void resetForReconnect() {
        // Unlike onDestroy, this keeps masterInfo, roomLoginModel, enterRoomConfig, the listeners
        // and the hubble manager, which the new room task queue and its launch reporting rely on.
        if (taskQueue != null && taskQueue.getState() != LPSDKTaskQueue.TaskQueueState.Initial) {
            taskQueue.stop();
        }
        LPRxUtils.dispose(subscription);
        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
        if (globalVM != null) {
            globalVM.onDestroy();
            globalVM = null;
        }
        if (mediaVM != null) {
            mediaVM.stop();
            mediaVM = null;
        }
        if (roomServer != null) {
            roomServer.disconnect();
            roomServer = null;
        }
        if (chatVM != null) {
            chatVM.destroy();
            chatVM = null;
        }
        if (chatServer != null) {
            chatServer.disconnect();
            chatServer = null;
        }
        if (chatLoginModel != null) {
            chatLoginModel = null;
        }
        if (currentUser != null) {
            // Only audio and video states are reset; the rest of the user stays for the new login.
            currentUser.videoState = currentUser.audioState = LPConstants.MediaState.Normal;
        }
    }

    /**
     * The room server is lost after the launch: resets the room and runs the room task queue
     * again under the launch's listener, which logs in again and reports the launch anew.
     */
    public void reconnect() {
        // The new queue is stored in taskQueue so a later onDestroy or reset stops it.
        resetForReconnect();
        taskQueue = createRoomTaskQueue(launchQueueListener);
        taskQueue.start();
    }

    /**
     * Releases the same connections and view models as resetForReconnect, but does not stop the
     * task queue or reset the user's media states.
     */
    public void releaseRoomConnection() {
        LPRxUtils.dispose(subscription);
        if (chatLoginModel != null) {
            chatLoginModel = null;
        }
        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (mediaVM != null) {
            mediaVM.stop();
            mediaVM = null;
        }
        if (globalVM != null) {
            globalVM.onDestroy();
            globalVM = null;
        }
        if (roomServer != null) {
            roomServer.disconnect();
            roomServer = null;
        }
        if (chatVM != null) {
            chatVM.destroy();
            chatVM = null;
        }
        if (chatServer != null) {
            chatServer.disconnect();
            chatServer = null;
        }
        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
    }

    /**
     * 切换教室时，按当前所在教室恢复用户信息、房间信息与token
     */
    public void switchRoomUserInfo() {
        // Moves the identity to the other room of a switch. When inSwitchedClass is set, the user,
        // room and token come back from the entered room config; otherwise they are taken from the
        // parent room, which must exist. teacherUser is cleared in both cases.
        if (inSwitchedClass) {
            currentUser.groupId = getEnterRoomConfig().userData.groupId;
            currentUser.name = getEnterRoomConfig().userData.name;
            currentUser.avatar = getEnterRoomConfig().userData.avatar;
            currentUser.type = getEnterRoomConfig().userData.type;
            currentUser.number = ensureUserNumber(getEnterRoomConfig().userData.number);
            roomInfo = getEnterRoomConfig().roomInfo;
            roomToken = getEnterRoomConfig().token;
        } else {
            LPEnterRoomNative.LPEnterRoomParentUser parentUser = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser;
            currentUser.groupId = parentUser.groupId;
            currentUser.type = parentUser.type;
            currentUser.number = ensureUserNumber(!TextUtils.isEmpty(parentUser.number) && !"0".equals(parentUser.number)
                    ? parentUser.number : currentUser.number);
            currentUser.avatar = parentUser.avatar;
            currentUser.name = parentUser.name;
            roomInfo = getEnterRoomConfig().parentRoomInfo.parentRoomInfo;
            roomToken = parentUser.token;
        }
        teacherUser = null;
    }


    public boolean isReconnectFlag() {
        return reconnectFlag;
    }

    @Override
    public boolean isAudition() {
        // Requires a bound currentUser; the same holds for the group id accessors below.
        return currentUser.isAudition;
    }

    @Override
    public int getGroupId() {
        return currentUser.groupId;
    }

    @Override
    public void setGroupId(int groupId) {
        currentUser.groupId = groupId;
    }

    @Override
    public boolean isBroadcasting() {
        return broadcasting;
    }

    @Override
    public String getBroadcastRoomId() {
        return broadcastRoomId;
    }

    @Override
    public void setIsBroadcasting(boolean isBroadcasting) {
        broadcasting = isBroadcasting;
    }

    @Override
    public void setBroadcastRoomId(String roomId) {
        broadcastRoomId = roomId;
    }

    @Override
    public boolean isGroupLive() {
        // True when either group flag is non-zero; isNewGroupLive checks only the value 2.
        return roomInfo.isGroupLive != 0 || roomInfo.newGroupLive != 0;
    }

    public boolean isNewGroupLive() {
        return roomInfo.newGroupLive == 2;
    }

    @Override
    public boolean isPresenter() {
        // Creates the speak queue view model if it is absent.
        return getSpeakQueueVM().isPresenterUser(currentUser);
    }


    @Override
    public LPGlobalViewModel getGlobalVM() {
        if (globalVM == null) {
            globalVM = new LPGlobalViewModel(this);
        }
        return globalVM;
    }

    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        if (speakQueueVM == null)
            speakQueueVM = new LPSpeakQueueViewModel(this);
        return speakQueueVM;
    }

    @Override
    public ChatVM getChatVM() {
        if (chatVM == null)
            chatVM = new LPChatViewModel(this);
        return chatVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        // The online users view model is built with the global view model, so this also creates
        // the global one when needed.
        if (onlineUserVM == null)
            onlineUserVM = new LPOnlineUsersViewModel(this, getGlobalVM());
        return onlineUserVM;
    }

    @Override
    public CloudFileVM getCloudFileVM() {
        if (cloudFileVM == null)
            cloudFileVM = new LPCloudFileViewModel(this);
        return cloudFileVM;
    }

    @Override
    public LPHubbleManager getHubbleManager() {
        if (hubbleManager == null) {
            hubbleManager = new LPHubbleManager(context, this);
        }
        return hubbleManager;
    }

    @Override
    public LPMediaViewModel getMediaVM() {
        if (mediaVM == null)
            mediaVM = new LPMediaViewModel(this);
        return mediaVM;
    }

    @Override
    public LPAVManager getAVManager() {
        if (avManager == null) {
            avManager = new LPAVManagerImpl(this);
        }
        return avManager;
    }

    @Override
    public boolean getDisplayAccumulateUserSrc() {
        return getPartnerConfig().displayAccumulateUsers == 1;
    }

    @Override
    public boolean isMockLive() {
        return getEnterRoomConfig().roomInfo.isMockLive;
    }

    @Override
    public boolean isPushLive() {
        return getEnterRoomConfig().roomInfo.isPushLive;
    }

    @Override
    public boolean enableBLive() {
        // Example: class live type 2, webRTCType 4, pure large class 0 and a Multi room give true;
        // webRTCType 3 or any non-Multi room gives false.
        return partnerConfig.classLiveType == 2 &&
                (roomInfo.webRTCType == 4 || roomInfo.webRTCType == 5)
                && partnerConfig.pureWebrtcLargeClass == 0
                && roomInfo.roomType == LPConstants.LPRoomType.Multi;
    }

    @Override
    public boolean enableMultiWhiteboard() {
        // Any value other than "0", null included, enables multiple whiteboards.
        return !"0".equals(partnerConfig.enableMultiWhiteboard);
    }

    @Override
    public float getBufferTime() {
        // In mix mode the mix delay is written into bufferTime and stays there until
        // applyBufferTime or initBufferTime writes it again.
        if (isMixModeOn()) {
            bufferTime = getPartnerConfig().webrtc2TcpDelayV2;
        }
        return bufferTime;
    }

    public final void applyBufferTime() {
        // Example: bufferTcpDefault 2 and udp2tcpDelay 1 give 3 for TCP pull with UDP push, and 2
        // for any other pair, including a null push type.
        if (pullLinkType == LPConstants.LPLinkType.TCP && pushLinkType == LPConstants.LPLinkType.UDP) {
            bufferTime = bufferTcpDefault + udp2tcpDelay;
            LPLogger.d("tcp pull, udp push. new buffer=" + bufferTime);
        } else {
            bufferTime = bufferTcpDefault;
            LPLogger.d("pull=" + pullLinkType + ", push=" + pushLinkType + ", buffer=" + bufferTime);
        }
    }

    public void initBufferTime() {
        // Both values come from partnerConfig, which must be parsed; subscribeLinkType may then
        // adjust bufferTime as link types arrive.
        bufferTime = bufferTcpDefault = getPartnerConfig().avConfig.bufferTcpDefault;
        udp2tcpDelay = getPartnerConfig().udp2tcpDelay;
        subscribeLinkType();
    }

    @Override
    public RoomSocketServer getRoomServer() {
        if (roomServer == null) {
            roomServer = new RoomSocketServer(this);
            // Each signalling line is added to the debug log prefixed with the time and room id,
            // so roomInfo must be set when lines arrive.
            roomServer.setDebugSignallingListener(log -> addDebugLog(log));
        }
        return roomServer;
    }

    @Override
    public ChatWSServer getChatServer() {
        if (chatServer == null) {
            chatServer = new ChatWSServer(this);
        }
        return chatServer;
    }

    @Override
    public LPWebServer getWebServer() {
        if (webServer == null) {
            // Built once, so the host chosen by deployType from the static list and the
            // dual-teacher flag are fixed from the first call on.
            webServer = new LPWebServer(context, LPConstants.HOSTS_WEB[deployType.getType()]);
            webServer.setDualTeacher(isDualTeacher());
        }
        return webServer;
    }

    @Override
    public LPResChatLoginModel getChatLoginModel() {
        // Returns an empty placeholder before the chat login, so callers never get null.
        if (chatLoginModel == null) {
            chatLoginModel = new LPResChatLoginModel();
        }
        return chatLoginModel;
    }

    @Override
    public LPResRoomLoginModel getRoomLoginModel() {
        if (roomLoginModel == null) {
            roomLoginModel = new LPResRoomLoginModel();
        }
        return roomLoginModel;
    }

    @Override
    public String getRoomToken() {
        return roomToken;
    }

    @Override
    public List<LPEnterRoomNative.LPSubRoomModel> getSubRoomList() {
        return enterRoomConfig.subRoomList;
    }

    public boolean isAssistant() {
        if (currentUser == null) {
            return false;
        }
        // Group id 0 marks staff of the main room; isGroupTeacherOrAssistant is the non-zero
        // counterpart.
        return currentUser.getType() == LPConstants.LPUserType.Assistant && currentUser.groupId == 0;
    }

    public boolean isTeacher() {
        if (currentUser == null) {
            return false;
        }
        return currentUser.getType() == LPConstants.LPUserType.Teacher && currentUser.groupId == 0;
    }

    @Override
    public boolean isTeacherOrAssistant() {
        if (currentUser == null) {
            return false;
        }
        return (currentUser.getType() == LPConstants.LPUserType.Teacher || currentUser.getType() == LPConstants.LPUserType.Assistant) && currentUser.groupId == 0;
    }

    @Override
    public boolean isGroupTeacherOrAssistant() {
        if (currentUser == null) {
            return false;
        }
        return (currentUser.getType() == LPConstants.LPUserType.Teacher || currentUser.getType() == LPConstants.LPUserType.Assistant) && currentUser.groupId != 0;
    }

    public boolean isSwitchingClass() {
        return inSwitchedClass;
    }

    @Override
    public LPFeatureConfig getFeatureConfig() {
        return enterRoomConfig.featureConfig;
    }

    public long getParentRoomId() {
        if (parentRoomInfo == null) {
            // Uses parentRoomInfo from checkEnterRoomConfig; -1 means the room has no parent.
            return -1;
        }
        return parentRoomInfo.parentRoomInfo.roomId;
    }

    @Override
    public float getMicVolumeLevel() {
        // No bound user gives full volume, 100. Otherwise the role's custom volume is clamped to
        // 0..100, so 120 gives 100 and -5 gives 0.
        if (getCurrentUser() == null) {
            return 100;
        }
        float volume = getCurrentUser().getType() == LPConstants.LPUserType.Teacher ? partnerConfig.liveTeacherSpeakerCustomVolume : partnerConfig.liveStudentSpeakerCustomVolume;
        return volume < 0 ? 0 : volume > 100 ? 100 : volume;
    }

    @Override
    public String[] getAuditionEndInfo() {
        return new String[]{partnerConfig.auditionEndTip, partnerConfig.auditionEndLink};
    }

    @Override
    public boolean enableMyGroupUsersPublish() {
        // NewSmallGroup rooms return false before the role and room flag are checked.
        if (getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return false;
        }
        return !isTeacherOrAssistant() && roomInfo.enableGroupUsersPublic == 0;
    }

    @Override
    public boolean enableGroupUsersPublic() {
        // Checked in order: a NewSmallGroup room gives true, the old group live flag gives false,
        // and new group live 1 or 2 follows the keep-group partner setting; anything else gives
        // false.
        if (roomInfo.roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return true;
        }
        if (roomInfo.isGroupLive != 0) {
            return false;
        } else {
            if (roomInfo.newGroupLive == 2 || roomInfo.newGroupLive == 1) {
                return partnerConfig.liveClassSwitchKeepGroupNew == 1;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean isGenerateCourseReport() {
        return partnerConfig != null && partnerConfig.enableGenerateCourseExp == 1;
    }

    public LPConstants.TemplateType getTemplateType() {
        return partnerConfig.templateName;
    }

    @Override
    public void updateDebugLog(String log) {
        if (debugLogList != null) {
            debugLogList.add(log);
        }
    }

    public final void subscribeLinkType() {
        // Link types are tracked only when webRTCType is 0; other rooms keep the plain default
        // buffer.
        if (getRoomInfo().webRTCType != 0) {
            return;
        }

        final LPPlayer lpPlayer = getAVManager().getPlayer();
        LPLogger.d("lpLinkType=" + lpPlayer.getLinkType());
        pullLinkType = lpPlayer.getLinkType();
        // Old subscriptions are disposed so repeated initBufferTime calls do not stack listeners.
        LPRxUtils.dispose(linkTypeSubscription);
        LPRxUtils.dispose(presenterLinkTypeSubscription);

        linkTypeSubscription = lpPlayer.getObservableOfLinkType().subscribe(type -> onPullLinkTypeChanged(lpPlayer, type));

        presenterLinkTypeSubscription = lpPlayer.getObservableOfPresenterUpStreamLinkType().subscribe(type -> onPushLinkTypeChanged(type));
    }

    private void onPushLinkTypeChanged(LPConstants.LPLinkType pushLinkType) throws Exception {
        this.pushLinkType = pushLinkType;

        applyBufferTime();
    }

    private void onPullLinkTypeChanged(LPPlayer player, LPConstants.LPLinkType type) throws Exception {
        // The pull type is read back from the player rather than taken from the emitted value.
        this.pullLinkType = player.getLinkType();

        applyBufferTime();
    }

    public void toggleReconnectFlag() {
        reconnectFlag = !reconnectFlag;
    }

    @Override
    public boolean isMixModeOn() {
        // Reports false before the speak queue view model exists and does not create it.
        if (speakQueueVM == null) {
            return false;
        }
        return speakQueueVM.isMixModeOn();
    }

    /**
     * Link type state read by applyBufferTime and getLinkType; both stay null until the player
     * reports them.
     */
    public LPConstants.LPLinkType pullLinkType;
    public LPConstants.LPLinkType pushLinkType;
    public Disposable linkTypeSubscription;
    public Disposable presenterLinkTypeSubscription;

    /**
     * The private accessors read the same fields as the public getters, without any lazy creation.
     */
    private LPRoomInfo roomInfo() {
        return roomInfo;
    }

    private void setRoomInfo(LPRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    private LPEnterRoomNative.LPPartnerConfig partnerConfig() {
        return partnerConfig;
    }

    private LPUserModel currentUser() {
        return currentUser;
    }

    private LPLoginModel masterInfo() {
        return masterInfo;
    }

    private String partnerId() {
        return partnerId;
    }

    private LPEnterRoomNative.LPParentRoomInfo parentRoomInfo() {
        return parentRoomInfo;
    }

    private LPEnterRoomNative enterRoomConfig() {
        return enterRoomConfig;
    }

    private String userToken() {
        return userToken;
    }

    private String replaceUserRole() {
        return replaceUserRole;
    }

    private String roomToken() {
        return roomToken;
    }

    @Override
    public LPUserModel getTeacherUser() {
        return teacherUser;
    }

    @Override
    public IUserModel getPresenterUser() {
        // Falls back to teacherUser when no presenter id is set. Otherwise the speak queue is
        // searched first, then the online user list, which may return null when the presenter is
        // in neither.
        if (getSpeakQueueVM() == null || TextUtils.isEmpty(getSpeakQueueVM().getPresenter())) {
            return getTeacherUser();
        } else {
            List<IMediaModel> mediaModelList = getSpeakQueueVM().getSpeakQueueList();
            for (IMediaModel model : mediaModelList) {
                if (model.getUser().getUserId().equals(getSpeakQueueVM().getPresenter())) {
                    return model.getUser();
                }
            }
            return getOnlineUserVM().getUserById(getSpeakQueueVM().getPresenter());
        }
    }

    @Override
    public LPConstants.LPUserType getRole() {
        return getCurrentUser().type;
    }

    @Override
    public void setTeacherUser(LPUserModel user) {
        teacherUser = user;
    }

    @Override
    public void setLaunchListener(LPLaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    @Override
    public void setRoomStatusListener(LPRoomStatusListener roomStatusListener) {
        this.roomStatusListener = roomStatusListener;
    }

    /**
     * Skips the enter-room request, so the configs must already be parsed. launchQueueListener is
     * left unchanged, so a later reconnect uses the listener from createInitialTaskQueue.
     */
    public LPSDKTaskQueue createEnterRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener initQueueListener) {
        taskQueue = new LPSDKTaskQueue(initQueueListener);//TaskQueue(MasterServerTask)==>TaskQueue(RoomServerTask)
        taskQueue.addTaskItem(new NetCheckTask(null));
        taskQueue.addTaskItem(new MasterServerTask(null));//MS连接
        taskQueue.addTaskItem(new RoomServerTask(null));//房间连接
        return taskQueue;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    public final LPError checkEnterRoomConfig(JsonObject result) {

        if (enterRoomConfig.roomInfo.roomType == LPConstants.LPRoomType.NewSmallGroup) {
            // Because && binds tighter than ||, a NewSmallGroup room is refused in the "www"
            // special environment, or whenever webRTCType is 0.
            if (!TextUtils.isEmpty(enterRoomConfig.specialEnvironment) && enterRoomConfig.specialEnvironment.equalsIgnoreCase("www")
                    || enterRoomConfig.roomInfo.webRTCType == 0) {
                return new LPError(-23, "请使用pc客户端进入该课程");
            }
        }

        try {
            // The raw, already merged partner_config goes to the player; a JSON parse failure only
            // skips this step.
            JSONObject jsonObject = new JSONObject(result.getAsJsonObject("partner_config").toString());
            LivePlayerImpl.setParameter(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // partnerConfig is set before the -24 and -65 checks, so it stays set even when those
        // refuse entry.
        partnerConfig = LPJsonUtils.parseJsonObject(enterRoomConfig.partnerConfig, LPEnterRoomNative.LPPartnerConfig.class);
        loadAwardDrawables(partnerConfig.awardConfig);

        AliYunLogHelper.getInstance().setConfig(partnerConfig.aliLogUrl, partnerConfig.aliLogLevel, isDualTeacher());
        List<Integer> endTypes = enterRoomConfig.roomInfo.forbiddenEndTypes;
        if (endTypes != null) {
            for (Integer endType : endTypes) {
                // Refuses entry when Android's end type is in the forbidden list.
                if (endType == LPConstants.LPEndType.Android.getType()) {
                    Log.e("ENTER_ROOM_FORBIDDEN", "前方自爆，请非战斗人员撤离");
                    return new LPError(-24, "禁止进入教室");
                }
            }
        }

        if (enterRoomConfig.roomInfo.webRTCType == 2) {
            return new LPError(-65, "不支持此webrtc类型");
        }

        // Only a config that passes every check reaches this point and is copied into the session;
        // currentUser must already be bound.
        roomInfo = enterRoomConfig.roomInfo;
        parentRoomInfo = enterRoomConfig.parentRoomInfo;
        partnerId = enterRoomConfig.partnerId;
        currentUser.avatar = enterRoomConfig.userData.avatar;
        currentUser.name = enterRoomConfig.userData.name;
        currentUser.groupId = enterRoomConfig.userData.groupId;
        currentUser.type = enterRoomConfig.userData.type;
        currentUser.number = ensureUserNumber(enterRoomConfig.userData.number);
        // An audition user is made Invisible, which overrides the status set by bindCurrentUser.
        if (enterRoomConfig.userData.isAudition == 1) {
            currentUser.isAudition = true;
            currentUser.status = LPConstants.LPUserState.Invisible;
        }
        currentUser.audition_duration = enterRoomConfig.userData.auditionDuration;
        currentUser.extraInfo = enterRoomConfig.userData.extraInfo;//透传自定义信息
        roomToken = enterRoomConfig.token;
        // Only the url is filled, and only when a wss ip is configured; without it
        // MasterServerTask fails with -6.
        if (partnerConfig != null && partnerConfig.ms != null && !TextUtils.isEmpty(partnerConfig.ms.wssIp)) {
            wssIpAddress = new LPIpAddress();
            wssIpAddress.url = partnerConfig.ms.url;
        }
        updateLivePptUrl();

        LPConstants.ENABLE_SHOW_SHAPE_APPEND_CURSOR = partnerConfig.enableShowShapeAppendCursor;
        LPConstants.DISABLE_DRAWING_DOODLE_IN_HANDWRITING_STYLE = partnerConfig.disableDrawingDoodleInHandwritingStyle;
        return null;
    }

    public final String ensureUserNumber(String number) {
        // A number that is non-empty and not "0" is kept as is. Otherwise one number per user type
        // is stored on the device and reused. The first one is millis*1000 plus a random 0..999,
        // for example millis 5 and random 42 give "5042".
        if (!TextUtils.isEmpty(number) && !number.equals("0")) {
            return number;
        }
        if (sharePreference == null) {
            // The preferences file name includes the current user's type, so currentUser must be
            // bound.
            sharePreference = new SharePreferenceUtil(context, "liveplayer_sp_usernumber" + getCurrentUser().getType().getType());
        }
        String userNumber = sharePreference.getStringValue("userNumber", "");
        if (TextUtils.isEmpty(userNumber)) {
            userNumber = String.valueOf(System.currentTimeMillis() * 1000 + new Random().nextInt(1000));
            sharePreference.putString("userNumber", userNumber);
        }
        return userNumber;
    }

    public final void updateLivePptUrl() {
        // An empty URL leaves the static PPT base URL as it was.
        if (!TextUtils.isEmpty(partnerConfig.livePPTWebviewUrl)) {
            LPConstants.BASE_ANIM_PPT_URL = partnerConfig.livePPTWebviewUrl;
        }
    }

    public final void loadAwardDrawables(LPAwardConfig[] awardConfigs) {
        // Does nothing when automatic loading is off or there are no configs; otherwise it loads
        // two bitmaps per award, its picture and its logo.
        if (!LiveSDK.ENABLE_AUTO_LOAD_AWARD_DRAWABLE || awardConfigs == null)
            return;
        for (LPAwardConfig awardConfig : awardConfigs) {
            Glide.with(context)
                    .asBitmap()
                    .load(awardConfig.picUrl)
                    .into(new AwardDrawableTarget(context, awardConfig, LPConstants.AwardTypeDrawable.Picture));
            Glide.with(context)
                    .asBitmap()
                    .load(awardConfig.logoUrl)
                    .into(new AwardDrawableTarget(context, awardConfig, LPConstants.AwardTypeDrawable.Logo));
        }
    }

    /**
     * Receives one loaded award bitmap and saves it as a tiled drawable under its award key and
     * type.
     */
    public static class AwardDrawableTarget extends SimpleTarget<Bitmap> {

        public Context context;
        public LPConstants.AwardTypeDrawable awardType;
        public LPAwardConfig awardConfig;

        public AwardDrawableTarget(Context context, LPAwardConfig awardConfig, LPConstants.AwardTypeDrawable awardType) {
            this.context = context;
            this.awardConfig = awardConfig;
            this.awardType = awardType;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // Tiles the drawable in both directions when it is drawn larger than the bitmap.
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            LPConstants.saveAwardTypeDrawable(awardConfig.key, drawable, awardType);
        }
    }

    public LPAwardConfig[] getAwardConfigs() {
        // An empty array stands in when no awards are configured, though partnerConfig itself must
        // be parsed.
        return partnerConfig.awardConfig == null ? new LPAwardConfig[0] : partnerConfig.awardConfig;
    }

    public void setReconnectFlag(boolean flag) {
        this.reconnectFlag = flag;
    }

    private void addDebugLog(String log) {
        // Requires roomInfo; the entry follows the "millis#roomId-message" form of the other debug
        // lines.
        updateDebugLog(System.currentTimeMillis() + "#" + getRoomInfo().roomId + "-" + log);
    }
}
