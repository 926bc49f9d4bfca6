/*
 * Gathers live-room telemetry into string maps and posts them through the reporter from
 * ClickReporter.getInstance(). There are two event families. Room events (enter, exit, disconnect,
 * heartbeat, media-server change, UDP down-block) start from fillCommonParam, add their own keys
 * and an "info_type", and go through onEvent to postVideoInfo. Heartbeat, block and failure events
 * start from addCommonParams and go through onNewEvent to postHeartbeat. Recorder and player
 * fields only get real values after initLiveRoom has been called. The enter-room map persists as a
 * field until onDestroy clears it.
 */
package com.baijiayun.livecore.hubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.ClickReporter;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.StreamUrlUtils;
import com.baijiayun.livecore.SystemInfoUtils;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPHeartBeatModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.utils.LPDeviceUuidFactory;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.impl.LPRTCPlayerReplaceImpl;
import com.baijiayun.livecore.wrapper.impl.LPRTCRecorderImpl;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 打点日志上报：推拉流服务器信息、报错信息、进入房间时的信息、心跳等。
 */
public class LPHubbleManager {
    public static final String TAG = "LPHubbleManager";
    /**
     * Written to the "event" key by addCommonParams: onNewHeartbeat sends EVENT_HEART,
     * onUpLoadBlock sends EVENT_BLOCK, and both onUpLoadFail overloads send EVENT_FAIL.
     */
    public static final int EVENT_HEART = 0; // 心跳事件
    public static final int EVENT_BLOCK = 1; // 卡顿事件
    public static final int EVENT_FAIL = 2; // 失败事件

    /**
     * Kept in source only and discarded by the compiler, so it adds no runtime check on the values
     * passed.
     */
    @Retention(RetentionPolicy.SOURCE)

    public @interface EventType {
    }

    /**
     * Sent as the "failType" value by onUpLoadFail. For heartbeat and block events,
     * addCommonParams writes "-1" in that key instead.
     */
    public static final int FAIL_WWW = 0; // www失败
    public static final int FAIL_MS = 1; // ms失败
    public static final int FAIL_RS = 2; // rs失败
    public static final int FAIL_MEDIA_CONNECT = 3; // 连接media失败
    public static final int FAIL_AV_PLAY = 4; //播放音视频失败
    public static final int FAIL_MEDIA_PUBLISH = 5; //媒体流发布失败

    /**
     * Marks the failType parameter of onUpLoadFail. Because it is kept in source only, any int
     * still compiles and is sent unchanged.
     */
    @Retention(RetentionPolicy.SOURCE)

    public @interface FailType {
    }

    /**
     * Receives every payload. Both onEvent and onNewEvent skip posting when this is null.
     */
    private ClickReporter hubbleWebServer;
    private Context context;
    /**
     * Read once from manifest meta-data. If the lookup fails it stays null, and string
     * concatenation then sends "sdk" as "BJHLLivePlayerCoreVersion null".
     */
    private String version;
    private LPSDKContext lpsdkContext;
    /**
     * Set only by initLiveRoom. While it is null, addCommonParams writes placeholders for every
     * recorder and player key.
     */
    private LiveRoom liveRoom;
    /**
     * Shared across calls: enterRoomPayloadPut adds keys to it, enterRoom fills and sends it,
     * onUDPDownBlock reads "time_rs_login" from it, and onDestroy empties it.
     */
    private HashMap<String, String> enterRoomPayload = new HashMap<>();

    public LPHubbleManager(Context context, LPSDKContext lpsdkContext) {
        this.context = context;
        this.lpsdkContext = lpsdkContext;
        try {
            // metaData is null when the manifest declares no meta-data. The resulting
            // NullPointerException is caught just like a missing package, and version is left
            // null.
            version = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("BJHLLivePlayerCoreVersion");
        } catch (Exception e) {
            e.printStackTrace();
        }
        hubbleWebServer = ClickReporter.getInstance();
    }

    @SuppressLint("DefaultLocale")
    private void addCommonParams(int event, HashMap<String, String> payload
            , int upBlock
            , int downBlock
            , int upAvg
            , int downAvg
            , int trafficUp
            , int trafficDown
            , int avgUpTraffic
            , int avgDownTraffic
    ) {
        // The whole body runs inside one try block. If something throws midway, the keys that
        // would come after it are missing, and the caller still posts the partial map. Each group
        // of keys gets -1, 0 or an empty string when its source object is absent.
        try {
            payload.put("event", String.valueOf(event));
            payload.put("sdk", "BJHLLivePlayerCoreVersion " + version);
            payload.put("client", String.valueOf(LPConstants.LPEndType.Android.getType()));
            payload.put("device", SystemInfoUtils.getDeviceModel());
            // "partner" falls back to "0" when there is no SDK context or the partner id is empty.
            if (lpsdkContext != null && !TextUtils.isEmpty(lpsdkContext.getPartnerId())) {
                payload.put("partner", lpsdkContext.getPartnerId());
            } else {
                payload.put("partner", "0");
            }
            // All four room keys become "-1" together when there is no SDK context or no room
            // info.
            if (lpsdkContext == null || lpsdkContext.getRoomInfo() == null) {
                payload.put("product", "-1");
                payload.put("room", "-1");
                payload.put("roomType", "-1");
                payload.put("webrtcType", "-1");
            } else {
                // "product" is "1" only for the NewSmallGroup room type. Every other room type
                // gives "0".
                payload.put("product", (lpsdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) ? "1" : "0");
                payload.put("room", String.valueOf(lpsdkContext.getRoomInfo().roomId));
                payload.put("roomType", String.valueOf(lpsdkContext.getRoomInfo().liveRoomType));
                payload.put("webrtcType", String.valueOf(lpsdkContext.getRoomInfo().webRTCType));
            }
            // Without a current user, "uname" is empty and the other three user keys are "-1".
            if (lpsdkContext == null || lpsdkContext.getCurrentUser() == null) {
                payload.put("uid", "-1");
                payload.put("unum", "-1");
                payload.put("uname", "");
                payload.put("urole", "-1");
            } else {
                payload.put("uid", TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId) ? "" :
                        lpsdkContext.getCurrentUser().userId);
                payload.put("unum", lpsdkContext.getCurrentUser().number);

                String name = lpsdkContext.getCurrentUser().name;

                // The name is URL-encoded as UTF-8. For example, a space becomes "+", so a name
                // with a space such as "Ann Lee" is sent as "Ann+Lee".
                payload.put("uname", URLEncoder.encode(TextUtils.isEmpty(name) ? "" : name, "utf-8"));
                // "urole" is "-1" when the user has no type; otherwise it is the numeric value of
                // that type.
                if (lpsdkContext.getCurrentUser().getType() == null) {
                    payload.put("urole", "-1");
                } else {
                    payload.put("urole", String.valueOf(lpsdkContext.getCurrentUser().getType().getType()));
                }
            }
            // If the room or its recorder is missing, all six upstream keys get placeholders.
            if (liveRoom == null || liveRoom.getRecorder() == null) {
                payload.put("presenter", "-1");
                payload.put("upLink", "-1");
                payload.put("upNodeList", "");
                payload.put("upWh", "-1");
                payload.put("fps", "0");
                payload.put("lossRate", "0");
            } else {
                payload.put("presenter", isPresenter() ? "1" : "0");
                // "upLink" is "2" whenever the room uses WebRTC. Otherwise it is "1" for a TCP
                // link and "0" for any other link type. It is "-1" when neither audio nor video is
                // attached. Example: audio attached, TCP link, no WebRTC gives "1".
                if (liveRoom.getRecorder().isAudioAttached() || liveRoom.getRecorder().isVideoAttached()) {
                    String linkType = liveRoom.getRecorder().getLinkType() == LPConstants.LPLinkType.TCP ? "1" : "0";

                    payload.put("upLink", liveRoom.isUseWebRTC() ? "2" : linkType);
                } else {
                    payload.put("upLink", "-1");
                }
                // The uplink server's tag is sent only when the server has a non-empty IP and
                // audio or video is attached. In every other case "upNodeList" is empty.
                if (liveRoom.getRecorder().getUpLinkServer() == null || TextUtils.isEmpty(liveRoom.getRecorder().getUpLinkServer().ipAddr)) {
                    payload.put("upNodeList", "");
                } else {
                    if (liveRoom.getRecorder().isVideoAttached() || liveRoom.getRecorder().isAudioAttached()) {
                        payload.put("upNodeList", liveRoom.getRecorder().getUpLinkServer().tag);
                    } else {
                        payload.put("upNodeList", "");
                    }
                }
                // Encoded by getVideoDefinition: 0 for audio only, 1, 2, 4 or 5 by definition, and
                // -1 otherwise.
                payload.put("upWh", String.valueOf(getVideoDefinition()));
                if (lpsdkContext.getAVManager() == null) {
                    payload.put("fps", "0");
                    payload.put("lossRate", "0");
                } else {
                    // Precondition: in WebRTC mode the recorder must be an LPRTCRecorderImpl. Its
                    // stats subject holds the most recent local stream stats, which are null until
                    // any stats have arrived.
                    if (lpsdkContext.getAVManager().isUseWebRTC()) {
                        LPRTCRecorderImpl recorder = (LPRTCRecorderImpl) liveRoom.getRecorder();
                        BJYRtcEventObserver.LocalStreamStats localStreamStats =
                                (BJYRtcEventObserver.LocalStreamStats) recorder.getLocalStreamStatsSubject().getParameter();
                        if (localStreamStats == null) {
                            payload.put("fps", "0");
                            payload.put("lossRate", "0");
                        } else {
                            payload.put("fps",
                                    String.valueOf(localStreamStats.fpsSent));
                            // Loss rate comes from video packets when video is attached, and from
                            // audio packets otherwise. The same rule applies in the non-WebRTC
                            // branch below.
                            payload.put("lossRate", String.valueOf(recorder.isVideoAttached()
                                    ? localStreamStats.videoPacketsLostRateSent : localStreamStats.audioPacketsLostRateSent));
                        }
                    } else {
                        if (lpsdkContext.getAVManager().getLivePlayer() == null) {
                            payload.put("fps", "0");
                            payload.put("lossRate", "0");
                        } else {
                            // Outside WebRTC, fps and loss rate are looked up in the live player
                            // by the recorder's stream id. A missing player or missing stream info
                            // gives "0" for both.
                            LivePlayerInfo livePlayerInfo = lpsdkContext.getAVManager().getLivePlayer().getStreamInfo(liveRoom.getRecorder().getStreamId());
                            if (livePlayerInfo == null) {
                                payload.put("fps", "0");
                                payload.put("lossRate", "0");
                            } else {
                                payload.put("fps", String.valueOf(livePlayerInfo.getCaptureFps()));
                                payload.put("lossRate", String.valueOf(liveRoom.getRecorder().isVideoAttached()
                                        ? livePlayerInfo.getVideoLossRate() :
                                        livePlayerInfo.getAudioLossRate()));
                            }
                        }
                    }
                }
            }

            // "downNodeList" describes what is being played. It stays empty when there is no room
            // or player.
            if (liveRoom == null || liveRoom.getPlayer() == null) {
                payload.put("downNodeList", "");
            } else {
                // In mix mode there is a single mixed stream. Its URL is sent only when there is a
                // presenter and the player is an LPRTCPlayerReplaceImpl.
                if (liveRoom.getSpeakQueueVM().isMixModeOn()) {
                    //讲师和这些参数互斥,上课但没挂上视频流
                    if (TextUtils.isEmpty(liveRoom.getSpeakQueueVM().getPresenter())
                            && liveRoom.getPresenterUser() == null) {
                        payload.put("downNodeList", "");
                    } else {
                        LPPlayer player = liveRoom.getPlayer();
                        if (player instanceof LPRTCPlayerReplaceImpl) {
                            String mixRtmpUrl = ((LPRTCPlayerReplaceImpl) player).getMixStreamUrl();
                            payload.put("downNodeList", mixRtmpUrl);
                        } else {
                            payload.put("downNodeList", "");
                        }

                    }
                } else {
                    // Outside mix mode, the tags are joined with commas. A stream is included only
                    // if it has a non-empty tag and its user's media model has audio or video on.
                    // Example: A has tag "n1" with video on, B has an empty tag, C has tag "n2"
                    // with audio on, giving "n1,n2". The order follows map iteration.
                    ConcurrentHashMap<String, LPAVMediaModel> chmUserStream =
                            liveRoom.getPlayer().getChmUserStream();
                    ConcurrentHashMap<String, LPMediaModel> chmUserMediaModel =
                            liveRoom.getPlayer().getChmUserMediaModel();
                    if (chmUserStream == null || chmUserStream.size() == 0) {
                        payload.put("downNodeList", "");
                    } else {
                        // j counts the tags already appended, so a comma is written only between
                        // tags and never before the first one.
                        int j = 0;
                        StringBuilder sb = new StringBuilder();
                        for (Map.Entry<String, LPAVMediaModel> entry : chmUserStream.entrySet()) {
                            LPAVMediaModel stream = entry.getValue();
                            LPMediaModel media = chmUserMediaModel.get(entry.getKey());
                            if (media == null || stream == null || TextUtils.isEmpty(stream.tag) || !(media.videoOn || media.audioOn)) {
                                continue;
                            }
                            if (j > 0) {
                                sb.append(",");
                            }
                            sb.append(stream.tag);
                            j++;
                        }
                        payload.put("downNodeList", sb.toString());
                    }
                }
            }
            // The parameters map to keys out of their declared order: trafficUp and trafficDown go
            // to "*BlockCntOp", avgUpTraffic and avgDownTraffic go to "*AccCnt", and upAvg and
            // downAvg go to "*Cnt".
            payload.put("upBlockCnt", String.valueOf(upBlock));
            payload.put("downBlockCnt", String.valueOf(downBlock));
            payload.put("upBlockCntOp", String.valueOf(trafficUp));
            payload.put("downBlockCntOp", String.valueOf(trafficDown));
            payload.put("upAccCnt", String.valueOf(avgUpTraffic));
            payload.put("downAccCnt", String.valueOf(avgDownTraffic));
            payload.put("upCnt", String.valueOf(upAvg));
            payload.put("downCnt", String.valueOf(downAvg));

            // These are defaults for the block and failure keys. onUpLoadBlock and onUpLoadFail
            // overwrite them after this method returns.
            payload.put("blockType", "");
            payload.put("failType", "-1");
            payload.put("downWh", "-1");
            payload.put("downLink", "-1");
            payload.put("downServer", "");


            // "cpu" is always "-1". "mem" is the memory-usage percentage from SystemInfoUtils, or
            // "-1" when there is no SDK context.
            payload.put("cpu", "-1");
            if (lpsdkContext == null) {
                payload.put("mem", "-1");
            } else {
                payload.put("mem", String.valueOf
                        (SystemInfoUtils.getMemoryUsagePercent(lpsdkContext.getContext())));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Describes the host app and the device. Only enterRoom calls it, so only the enter-room
     * payload carries these "app_*" and "mob_*" keys.
     */
    private void fillAdditionalInformation(HashMap<String, String> payload) {

        PackageManager pckgMgr = context.getPackageManager();

        ApplicationInfo appInfo = null;
        PackageInfo pckgInfo = null;

        // If either lookup throws, both infos end up null, and the name and version become
        // placeholders.
        try {
            appInfo = pckgMgr.getApplicationInfo(context.getPackageName(), 0);
            pckgInfo = pckgMgr.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }

        String appName = appInfo == null ? "(unknown)" : (String) pckgMgr.getApplicationLabel(appInfo);
        String appVersion = pckgInfo == null ? "(unknow)" : pckgInfo.versionName;
        String appId = context.getPackageName();

        Display display = null;
        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If there is no window service or display, displaySize stays at 0,0 and "mob_resolution"
        // is sent as "0*0".
        display = windowService == null ? null : windowService.getDefaultDisplay();
        Point displaySize = new Point();
        if (display != null) display.getSize(displaySize);


        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = tm != null ? tm.getNetworkOperatorName() : null;

        payload.put("app_name", appName);
        payload.put("app_version", appVersion);
        payload.put("app_id", appId);
        payload.put("sdk_version", version);
        payload.put("mob_model", SystemInfoUtils.getDeviceModel());
        payload.put("mob_resolution", displaySize.x + "*" + displaySize.y);
        payload.put("mob_firm", Build.MANUFACTURER);
        payload.put("mob_os", SystemInfoUtils.getOsVersion());
        // Joins hardware, board and primary ABI with single spaces.
        payload.put("mob_cpu", Build.HARDWARE + " " + Build.BOARD + " " + Build.CPU_ABI);
        payload.put("mob_ram", SystemInfoUtils.getTotalMemoryGB(context));
        // "mob_network" is "unknown" when the operator name is empty. Otherwise it is the operator
        // name, a space, then the network type from SystemInfoUtils.
        payload.put("mob_network", TextUtils.isEmpty(operatorName) ? "unknown" : operatorName + " " + SystemInfoUtils.getNetworkType(context));
    }


    /**
     * 将所有打点都可能用到的参数都放入payload
     */
    private void fillCommonParam(HashMap<String, String> payload) {
        // Fills the base keys of the room events. Expects lpsdkContext and its current user to be
        // set; otherwise the exception is caught and every key from that point on is missing. Room
        // keys are added only when room info exists.
        try {
            payload.put("client_type", "3");
            payload.put("platform", "android");
            // A wall-clock timestamp in epoch milliseconds, taken when the payload is built rather
            // than when it is posted.
            payload.put("time", String.valueOf(System.currentTimeMillis()));
            payload.put("fe_version", "");
            payload.put("cef_version", "");

            // Holds the SDK version here. In enterRoom, fillAdditionalInformation runs afterwards
            // and replaces it with the host app's versionName.
            payload.put("app_version", version);
            payload.put("app_tag", "BJLiveCore");
            if (lpsdkContext.getRoomInfo() != null) {
                payload.put("class_id", String.valueOf(lpsdkContext.getRoomInfo().roomId));
                // "class_type" is "1" for a Single room and "2" for every other room type.
                payload.put("class_type", lpsdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.Single ? "1" : "2");
            }
            payload.put("user_name", lpsdkContext.getCurrentUser().name);
            if (!TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId))
                payload.put("user_id", String.valueOf(lpsdkContext.getCurrentUser().userId));
            if (!TextUtils.isEmpty(lpsdkContext.getCurrentUser().number))
                payload.put("user_number", String.valueOf(lpsdkContext.getCurrentUser().number));

            if (lpsdkContext.getCurrentUser().type != null)
                payload.put("user_type", String.valueOf(lpsdkContext.getCurrentUser().type.getType()));
            payload.put("partner_id", lpsdkContext.getPartnerId());
            // A new LPDeviceUuidFactory is created on every call, and its UUID is sent as text.
            payload.put("uuid", getUUID(context));
            payload.put("device_unique", LiveSDK.getDeviceUnique());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getUUID(Context context) {
        LPDeviceUuidFactory uuidFactory = new LPDeviceUuidFactory(context);
        return uuidFactory.getDeviceUuid().toString();
    }

    /**
     * 上行清晰度：纯音频为 0，未推流为 -1，否则按清晰度返回 1/2/4/5，其余为 -1
     */
    private int getVideoDefinition() {
        // Precondition: liveRoom and its recorder are non-null; the only caller checks both first.
        // Traces: audio only gives 0; video at _720 gives 4; nothing attached gives -1.
        if (!liveRoom.getRecorder().isVideoAttached() &&
                liveRoom.getRecorder().isAudioAttached()) {
            return 0;
        }
        if (liveRoom.getRecorder().isVideoAttached() || liveRoom
                .getRecorder().isAudioAttached()) {
            // Reached only when video is attached. Any definition not listed here gives -1.
            switch (liveRoom.getRecorder().getVideoDefinition()) {
                case LOW:
                    return 1;
                case HIGH:
                    return 2;
                case _720:
                    return 4;
                case _1080:
                    return 5;
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * 提供添加公共参数功能
     */
    private void onEvent(String event, HashMap<String, String> payload) {
        // Adds tags to the caller's map in place. For example, event "3" gets event_id "3" and
        // event_tag "live_3". For enterRoom this means the tags stay in the stored
        // enterRoomPayload.
        payload.put("bjy", "1");
        payload.put("event_id", event);
        payload.put("event_tag", "live_" + event);
        if (hubbleWebServer != null) {
            hubbleWebServer.postVideoInfo(payload);
        }


    }

    /**
     * Posts the map unchanged through postHeartbeat, with none of the tags that onEvent adds.
     */
    private void onNewEvent(HashMap<String, String> payload) {
        if (hubbleWebServer != null) {
            hubbleWebServer.postHeartbeat(payload);
        }
    }

    /**
     * Logs each key and value at debug level under the given tag, one line per entry.
     */
    private void printPayload(String tag, HashMap<String, String> payload) {
        for (String key : payload.keySet()) {
            Log.d(tag, "hubble:" + key + ":" + payload.get(key));
        }
    }

    /*----------------------------------------------以下都是埋点上报----------------------------------------------*/


    /**
     * 刚进入房间打点
     */
    public void enterRoom() {
        // Order matters here. Common keys go in first, then server addresses and status, and
        // fillAdditionalInformation goes last, so its "app_version" wins. Keys added earlier
        // through enterRoomPayloadPut are kept unless one of these steps writes the same key.
        fillCommonParam(enterRoomPayload);
        // Expects the master server address, the room server and master info with its chat server
        // to be present in lpsdkContext.
        enterRoomPayload.put("ms", lpsdkContext.getMasterServerIpAddress().getAll());
        enterRoomPayload.put("rs", lpsdkContext.getRoomServer().getCurrentIpAddress());
        enterRoomPayload.put("cs", lpsdkContext.getMasterInfo().chatServer.url);
        enterRoomPayload.put("status", "0");
        enterRoomPayload.put("info_type", "1");
        fillAdditionalInformation(enterRoomPayload);

        onEvent("1", enterRoomPayload);
    }

    /**
     * 在进入房间时的打点中加入参数
     *
     * @param key
     * @param value
     */
    public void enterRoomPayloadPut(String key, String value) {
        // Takes effect only if called before enterRoom sends the map. It also stores
        // "time_rs_login", which onUDPDownBlock reads back as "enter_stamp".
        enterRoomPayload.put(key, value);
    }

    /**
     * 退出房间打点
     */
    public void exitRoom() {

        // Builds a fresh map on every call, so nothing from enterRoomPayload carries over.
        // "info_type" matches the event id, as in the other room events.
        HashMap<String, String> payload = new HashMap<>();

        fillCommonParam(payload);
        payload.put("info_type", "2");
        onEvent("2", payload);
    }


    /**
     * Must be called before recorder and player data can appear in addCommonParams payloads.
     */
    public void initLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public boolean isPresenter() {
        // True only when the room, the current user and the presenter all exist and their user ids
        // are equal.
        return liveRoom != null && liveRoom.getCurrentUser() != null && liveRoom.getPresenterUser() != null &&
                TextUtils.equals(liveRoom.getCurrentUser().getUserId(), liveRoom.getPresenterUser().getUserId());
    }

    /**
     * Empties the enter-room map and drops both contexts. liveRoom and the reporter stay
     * referenced.
     */
    public void onDestroy() {
        enterRoomPayload.clear();
        context = null;
        lpsdkContext = null;
    }

    /**
     * 断开直播间打点
     */
    public void onDisConnect() {
        HashMap<String, String> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("info_type", "10");
        onEvent("10", payload);
    }

    /**
     * Keys with the suffix "0" describe the single link in the model. "link_count" is whatever
     * count the caller passes. For a TCP link, "cdn" is "1" and "cdn_tag" is the stream name
     * extracted from "ls". For any other link type, "cdn" is "0" and "use_udp" is "1".
     */
    public void onHeartbeat(LPHeartBeatModel lpHeartBeatModel, int currentLinkCount) {
        HashMap<String, String> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("link_count", String.valueOf(currentLinkCount));
        if (lpHeartBeatModel != null) {
            payload.put("link_type0", String.valueOf(lpHeartBeatModel.upOrDownLink));
            payload.put("av_type0", lpHeartBeatModel.audioOnly ? "0" : "1");
            payload.put("watch_number0", lpHeartBeatModel.userNumber);
            // Expects userType to be set whenever the model is non-null.
            payload.put("watch_user_type0", String.valueOf(lpHeartBeatModel.userType.getType()));
            payload.put("ls0", lpHeartBeatModel.ls);
            if (lpHeartBeatModel.linkType == LPConstants.LPLinkType.TCP) {
                payload.put("use_udp", "0");
                payload.put("cdn", "1");
                payload.put("cdn_tag", StreamUrlUtils.extractStreamName(lpHeartBeatModel.ls));
            } else {
                payload.put("cdn", "0");
                payload.put("use_udp", "1");
            }
        }
        payload.put("info_type", "3");
        onEvent("3", payload);
    }

    /**
     * 媒体服务器切换打点
     *
     * @param upOrDownLink 上行0下行1
     * @param audioOnly    0 音频1音视频
     * @param lsFrom
     * @param lsTo
     * @param switchCount  媒体服务器切换次数
     */
    public void onMediaServerChange(int upOrDownLink, boolean audioOnly, String lsFrom,
                                    String lsTo, int switchCount, LPConstants.LPLinkType linkType) {
        // "use_udp" is "1" only for UDP. "cdn_tag" is added only for TCP and is taken from lsFrom,
        // the server being switched away from. Any other link type gets "use_udp" "0" and no tag.
        HashMap<String, String> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("link_type", String.valueOf(upOrDownLink));
        payload.put("av_type", audioOnly ? "0" : "1");
        payload.put("ls_from", lsFrom);
        payload.put("ls_to", lsTo);
        payload.put("switch_count", String.valueOf(switchCount));
        payload.put("use_udp", linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
        if (linkType == LPConstants.LPLinkType.TCP) {
            payload.put("cdn_tag", StreamUrlUtils.extractStreamName(lsFrom));
        }
        payload.put("info_type", "4");

        onEvent("4", payload);
    }


    public void onNewHeartbeat(int upBlock, int downBlock,
                               int upAvg,
                               int downAvg,
                               int trafficUp,
                               int trafficDown,
                               int avgUpTraffic,
                               int avgDownTraffic) {
        // A heartbeat carries only the common keys. Its counters are written by addCommonParams,
        // and "blockType" and "failType" keep their default values.
        HashMap<String, String> payload = new HashMap<>();
        addCommonParams(EVENT_HEART, payload, upBlock, downBlock, upAvg, downAvg, trafficUp, trafficDown, avgUpTraffic, avgDownTraffic);
        onNewEvent(payload);
    }

    /**
     * udp下行卡顿打点
     *
     * @param upOrDownLink
     * @param ls
     * @param watchUid
     * @param blockCount
     * @param linkType
     */
    public void onUDPDownBlock(boolean upOrDownLink, String ls, String watchUid,
                               int blockCount, LPConstants.LPLinkType linkType) {
        // "link_type" is fixed at "1". "av_type" comes from the boolean parameter: true gives "0"
        // and false gives "1". "enter_stamp" is copied only if "time_rs_login" was put into the
        // enter-room map earlier.
        HashMap<String, String> payload = new HashMap<>();
        fillCommonParam(payload);
        payload.put("link_type", "1");
        payload.put("av_type", upOrDownLink ? "0" : "1");
        payload.put("ls", ls);
        payload.put("watch_number", watchUid);
        payload.put("block_counter", String.valueOf(blockCount));
        if (enterRoomPayload.containsKey("time_rs_login"))
            payload.put("enter_stamp", enterRoomPayload.get("time_rs_login"));
        payload.put("use_udp", linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
        // "cdn" is the inverse of "use_udp": UDP gives "0" and "1", and any other link type gives
        // "1" and "0".
        payload.put("cdn", linkType == LPConstants.LPLinkType.UDP ? "0" : "1");
        if (linkType == LPConstants.LPLinkType.TCP) {
            payload.put("cdn_tag", StreamUrlUtils.extractStreamName(ls));
        }

        payload.put("info_type", "6");

        onEvent("6", payload);
    }


    /**
     * 卡顿事件
     *
     * @param blockType       卡顿类型
     * @param downWh          下行参数
     * @param downLink        下行参数
     * @param downServer      下行参数
     * @param upServer        上行参数
     * @param upBlock
     * @param downBlock
     * @param upAvg
     * @param downAvg
     * @param trafficUp
     * @param trafficDown
     * @param avgUpTraffic
     * @param avgDownTraffic
     */
    public void onUpLoadBlock(String blockType,
                              String downWh,
                              String downLink,
                              String downServer,
                              String upServer,
                              int upBlock,
                              int downBlock,
                              int upAvg,
                              int downAvg,
                              int trafficUp,
                              int trafficDown,
                              int avgUpTraffic,
                              int avgDownTraffic) {
        // The block-specific values overwrite the defaults from addCommonParams. "upServer" exists
        // only in this event.
        HashMap<String, String> payload = new HashMap<>();
        addCommonParams(EVENT_BLOCK, payload, upBlock, downBlock, upAvg, downAvg, trafficUp, trafficDown, avgUpTraffic, avgDownTraffic);
        payload.put("blockType", blockType);
        payload.put("downWh", downWh);
        payload.put("downLink", downLink);
        payload.put("downServer", downServer);
        payload.put("upServer", upServer);
        //上传事件到后端
        onNewEvent(payload);
    }

    /**
     * 失败事件
     *
     * @param failType
     */
    public void onUpLoadFail(@FailType int failType) {
        // Sends zero for all eight counters. The three downstream keys are written with the same
        // values addCommonParams already set.
        HashMap<String, String> payload = new HashMap<>();
        addCommonParams(EVENT_FAIL, payload, 0, 0, 0, 0, 0, 0, 0, 0);
        payload.put("failType", String.valueOf(failType));
        payload.put("downWh", "-1");
        payload.put("downLink", "-1");
        payload.put("downServer", "");
        onNewEvent(payload);
    }


    /**
     * 失败事件
     *
     * @param failType
     */
    public void onUpLoadFail(@FailType int failType,
                             String downWh,
                             String downLink,
                             String downServer,
                             int upBlock,
                             int downBlock,
                             int upAvg,
                             int downAvg,
                             int trafficUp,
                             int trafficDown,
                             int avgUpTraffic,
                             int avgDownTraffic) {
        // String.valueOf turns a null string argument into the text "null", not an empty value.
        HashMap<String, String> payload = new HashMap<>();
        addCommonParams(EVENT_FAIL, payload, upBlock, downBlock, upAvg, downAvg, trafficUp, trafficDown, avgUpTraffic, avgDownTraffic);
        payload.put("failType", String.valueOf(failType));
        payload.put("downWh", String.valueOf(downWh));
        payload.put("downLink", String.valueOf(downLink));
        payload.put("downServer", String.valueOf(downServer));
        onNewEvent(payload);
    }

}
