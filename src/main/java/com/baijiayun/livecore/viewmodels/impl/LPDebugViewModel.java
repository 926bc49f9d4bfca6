/*
 * Answers remote debug commands for one SDK context and replies through the room server. The
 * constructor subscribes to the global view model's debug subject and drops commands while the AV
 * manager has no player. The rest go to handleDebug on an IO thread, which switches on the
 * command_type string. Some branches gather state (link info, runtime info, buffered local log)
 * and send it back with the request's to and from. Others push a DebugConfig into the recorder's
 * or player's debug subject to change link type, server, capture quality or audio and video, then
 * send an acknowledgement. Helpers build the user agent, read the DNS property, resolve hosts and
 * format log timestamps.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baijia.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.livecore.DebugConfig;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocExtraModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.responsedebug.LPDebugLocalLoginfo;
import com.baijiayun.livecore.models.responsedebug.LPDebugLogInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPLinkInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPLinkStreamInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPRuntimeInfoModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.exception.InvalidMediaStatusException;
import com.baijiayun.livecore.wrapper.impl.LPPlayerImpl;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.baijiayun.log.BJFileLog;
import com.google.gson.JsonObject;

import com.uber.autodispose.AutoDispose;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Besides its SDK context, the only state is the cached user agent and the debug-video subject,
 * and the debug subscription lasts as long as this view model's AutoDispose scope.
 */
public class LPDebugViewModel extends LPBaseViewModel {

    /**
     * Log tag used by the log calls in handleDebug and in the log-upload branch.
     */
    public final String TAG = LPDocExtraModel.class.getName();

    /**
     * Key in the command's data object whose string value selects the branch in handleDebug; a
     * command without it makes Gson's get return null, so the getAsString call throws before any
     * branch runs.
     */
    public static String COMMAND_TYPE_KEY = "command_type";

    /**
     * Exposed through getPublishSubjectOfDebugVideo and completed in onDestroy; no code in this
     * class emits on it.
     */
    public PublishSubject<String> publishSubjectDebugVideo = PublishSubject.create();

    /**
     * Filled by getUserAgent on first use; while it is null or empty, the next call rebuilds it.
     */
    public String userAgent;


    public LPDebugViewModel(LPSDKContext sdkContext) {
        super(sdkContext);

        // The filter runs before observeOn, so the player check happens on the emitting thread and
        // handleDebug then runs on an IO scheduler thread; AutoDispose ends the subscription with
        // this view model's scope.
        sdkContext.getGlobalVM().getPublishSubjectDebug().filter(this::isPlayerAvailable).observeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(this)).subscribe(this::handleDebug);
    }

    /**
     * Gate for every command, including those that only touch the recorder: with no player, the
     * command is dropped and no reply is sent.
     */
    private boolean isPlayerAvailable(LPResRoomDebugModel model)throws Exception{
        return getLPSDKContext().getAVManager().getPlayer() != null;
    }

    /**
     * Returns the versionName from getPackageInfo2, or an empty string when that lookup failed and
     * returned null.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pi = getPackageInfo2(context);
        return pi == null ? "" : pi.versionName;
    }

    public final void handleDebug(final LPResRoomDebugModel model) {
        // A command type that matches no case reaches the default branch and is ignored with no
        // reply.
        String comanndType = model.data.get(COMMAND_TYPE_KEY).getAsString();
        switch (comanndType) {
            case "link_info_req":
                LPRoomDebugDataLinkInfoModel modelLinkInfo = getLinkInfo();
                getLPSDKContext().getRoomServer().responseCommandSendLinkInfo(modelLinkInfo, model.to, model.from);
                break;
            case "runtime_info_req":

                // The runtime snapshot reads the link type of both the player and the recorder, so
                // both must exist here; only the player is checked by the subscription filter.
                LPRuntimeInfoModel lpRuntimeInfoModel = new LPRuntimeInfoModel();
                lpRuntimeInfoModel.chatServer = getLPSDKContext().getMasterInfo().chatServer;
                lpRuntimeInfoModel.roomServer = getLPSDKContext().getMasterInfo().roomServer;
                lpRuntimeInfoModel.masterServer = getLPSDKContext().getMasterServerIpAddress();
                lpRuntimeInfoModel.userAgent = getUserAgent();
                lpRuntimeInfoModel.userIp = getLPSDKContext().getMasterInfo().userIp;
                lpRuntimeInfoModel.timestamp = System.currentTimeMillis();
                lpRuntimeInfoModel.downLinkType = getLPSDKContext().getAVManager().getPlayer().getLinkType().getType();
                lpRuntimeInfoModel.upLinkType = getLPSDKContext().getAVManager().getRecorder().getLinkType().getType();
                lpRuntimeInfoModel.appVersionInfo = getAppVersionName(getLPSDKContext().getContext());
                lpRuntimeInfoModel.coreSdkVersionInfo = getCoreSdkVersion(getLPSDKContext().getContext());
                // Reports the voice-call stream level, the same stream that user_settings_trigger
                // changes.
                AudioManager audioManager = ((AudioManager) getLPSDKContext().getContext().getSystemService(Context.AUDIO_SERVICE));
                lpRuntimeInfoModel.volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                // Maps LOW to 0 and every other definition to 1, the same codes that the quality
                // field of user_settings_trigger uses.
                lpRuntimeInfoModel.videoDefinition = getLPSDKContext().getAVManager().getRecorder().getVideoDefinition() == LPConstants.LPResolutionType.LOW ? 0 : 1;
                // localDns is null when the getprop call fails; publicIp carries the same userIp
                // as the field above.
                lpRuntimeInfoModel.localDns = getLocalDns();
                lpRuntimeInfoModel.publicIp = getLPSDKContext().getMasterInfo().userIp;
                lpRuntimeInfoModel.partnerId = getLPSDKContext().getPartnerId();
                LPRoomDebugDataRuntimeInfoModel runtimeInfoModel = new LPRoomDebugDataRuntimeInfoModel();
                runtimeInfoModel.commandType = "runtime_info_res";
                runtimeInfoModel.runtimeInfo = lpRuntimeInfoModel;
                getLPSDKContext().getRoomServer().responseCommandSendRuntimeInfo(runtimeInfoModel, model.to, model.from);

                break;
            case "local_log_req":

                // Each entry is read as '<epoch millis>#<text>'; an entry without '#' makes the
                // [1] index throw, a non-numeric time makes formatTimestamp throw, and any text
                // after a second '#' is dropped.
                ArrayList<String> list = getLPSDKContext().getDebugLog();
                LPDebugLocalLoginfo localLog = new LPDebugLocalLoginfo();
                LPDebugLogInfoModel infoModel = new LPDebugLogInfoModel();
                infoModel.lpDebugLocalLoginfo = localLog;
                // Keyed by the raw millisecond string, so order is lexicographic and matches
                // numeric order only while keys have the same digit count. Entries with the same
                // time are joined by newlines: '100#a' then '100#b' give key '100' mapped to
                // '<formatted 100>-a', a newline, then '<formatted 100>-b'.
                TreeMap<String, String> stringSortedMap = new TreeMap<>();
                for (String s : list) {
                    if (s != null) {
                        String time = s.split("#")[0];
                        String info = s.split("#")[1];
                        String time_format = formatTimestamp(time);
                        String previous = stringSortedMap.get(time);
                        stringSortedMap.put(time, previous == null ? time_format + "-" + info : previous + "\n" + time_format + "-" + info);
                    }
                }
                infoModel.lpDebugLocalLoginfo.timeAndInfo = stringSortedMap;
                // Clears the list returned by getDebugLog once its entries have been copied into
                // the map.
                list.clear();
                infoModel.commandType = "local_log_res";
                getLPSDKContext().getRoomServer().responseCommandSendLogInfo(infoModel, model.to, model.from);

                break;
            case "uplink_link_type_change_trigger"://TCP  UDP 切换

                // Link-type switching isn't applied under WebRTC, and that case returns without
                // sending an acknowledgement.
                if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                    LPLogger.d("LPDebugViewModel : handleDebug : is use webrtc");
                    return;
                }

                // link_type 0 selects TCP and 1 selects UDP; any other value leaves linkType at
                // whatever DebugConfig starts with, and the config is still emitted and
                // acknowledged.
                int uplinkLinkType = model.data.get("link_type").getAsInt();
                DebugConfig uplinkConfig = new DebugConfig();
                uplinkConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_SWITCH_UPLINK;
                if (uplinkLinkType == 0) {
                    uplinkConfig.linkType = LPConstants.LPLinkType.TCP;
                } else if (uplinkLinkType == 1) {
                    uplinkConfig.linkType = LPConstants.LPLinkType.UDP;
                }
                ((IDebugLink) getLPSDKContext().getAVManager().getRecorder()).getDebugPublishSubject().onNext(uplinkConfig);
                LPRoomDebugDataModel commond = new LPRoomDebugDataModel();
                commond.commandType = "user_link_switch";
                getLPSDKContext().getRoomServer().responseCommandSendSettings(commond, model.to, model.from);
                break;
            case "downlink_link_type_change_trigger"://TCP  UDP 切换

                if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                    LPLogger.d("LPDebugViewModel : handleDebug : is use webrtc");
                    return;
                }

                // Same mapping as the uplink branch, but the config goes to the player's debug
                // subject with the downlink debug type.
                int downLink = model.data.get("link_type").getAsInt();
                DebugConfig configone = new DebugConfig();
                configone.debugType = DebugConfig.DebugType.TYPE_DEBUG_SWITCH_DOWNLINK;
                if (downLink == 0) {
                    configone.linkType = LPConstants.LPLinkType.TCP;
                } else if (downLink == 1) {
                    configone.linkType = LPConstants.LPLinkType.UDP;
                }
                ((IDebugLink) getLPSDKContext().getAVManager().getPlayer()).getDebugPublishSubject().onNext(configone);
                LPRoomDebugDataModel commonResTwo = new LPRoomDebugDataModel();
                commonResTwo.commandType = "user_link_switch";
                getLPSDKContext().getRoomServer().responseCommandSendSettings(commonResTwo, model.to, model.from);
                break;
            case "user_link_switch_trigger":

                // Only the types 'uplink' and 'downlink' are handled; any other value sends no
                // reply. Under WebRTC the server's name field becomes the stream name, otherwise
                // its ip and port are used, and an empty required field returns with no reply.
                if (model.data.get("type").getAsString().equals("uplink")) {
                    LPLogger.d(TAG, "user_link_switch_tigger : UDP uplink");
                    JsonObject jsonObjectUp = model.data.get("server").getAsJsonObject();
                    String ip;
                    int port;
                    String streamName;
                    if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                        if (TextUtils.isEmpty(jsonObjectUp.get("name").getAsString())) {
                            return;
                        }
                        streamName = jsonObjectUp.get("name").getAsString();
                        ip = "";
                        port = 0;
                    } else {
                        // Outside WebRTC, an uplink server switch only applies when the recorder
                        // is already on UDP; otherwise the command is ignored.
                        if (getLPSDKContext().getAVManager().getRecorder().getLinkType() != LPConstants.LPLinkType.UDP) {
                            return;
                        }
                        if (TextUtils.isEmpty(jsonObjectUp.get("ip").getAsString()) ||
                                TextUtils.isEmpty(jsonObjectUp.get("port").getAsString())) {
                            return;
                        }
                        streamName = "";
                        ip = jsonObjectUp.get("ip").getAsString();
                        port = jsonObjectUp.get("port").getAsInt();
                    }

                    // linkType is UDP in both cases; under WebRTC host is empty and port is 0,
                    // otherwise streamName is empty.
                    DebugConfig uplinkUDPConfig = new DebugConfig();
                    uplinkUDPConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH;
                    uplinkUDPConfig.linkType = LPConstants.LPLinkType.UDP;
                    uplinkUDPConfig.host = ip;
                    uplinkUDPConfig.port = port;
                    uplinkUDPConfig.streamName = streamName;
                    ((IDebugLink) getLPSDKContext().getAVManager().getRecorder()).getDebugPublishSubject().onNext(uplinkUDPConfig);
                    LPRoomDebugDataModel commonResUp = new LPRoomDebugDataModel();
                    commonResUp.commandType = "user_link_switch";
                    getLPSDKContext().getRoomServer().responseCommandSendSettings(commonResUp, model.to, model.from);

                } else if (model.data.get("type").getAsString().equals("downlink")) {

                    LPLogger.d(TAG, "user_link_switch_tigger : UDP downlink");
                    JsonObject jsonObjectdown = model.data.get("server").getAsJsonObject();
                    DebugConfig downConfig = new DebugConfig();
                    downConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_LINK_SWITCH;
                    downConfig.linkType = LPConstants.LPLinkType.UDP;
                    // Under WebRTC the downlink config is emitted on the recorder's subject;
                    // otherwise it goes to the player cast to LPPlayerImpl.
                    if (getLPSDKContext().getAVManager().isUseWebRTC()) {
                        if (TextUtils.isEmpty(jsonObjectdown.get("name").getAsString())) {
                            return;
                        }
                        downConfig.streamName = jsonObjectdown.get("name").getAsString();
                        ((IDebugLink) getLPSDKContext().getAVManager().getRecorder()).getDebugPublishSubject().onNext(downConfig);
                    } else {
                        // The port is checked as a non-empty string before getAsInt parses it, so
                        // a non-numeric port passes this check and then throws on parsing.
                        if (TextUtils.isEmpty(jsonObjectdown.get("ip").getAsString()) ||
                                TextUtils.isEmpty(jsonObjectdown.get("port").getAsString())) {
                            return;
                        }
                        downConfig.host = jsonObjectdown.get("ip").getAsString();
                        downConfig.port = jsonObjectdown.get("port").getAsInt();
                        downConfig.streamName = "";
                        ((LPPlayerImpl) getLPSDKContext().getAVManager().getPlayer()).getDebugPublishSubject().onNext(downConfig);
                    }

                    LPRoomDebugDataModel commonResdown = new LPRoomDebugDataModel();
                    commonResdown.commandType = "user_link_switch";
                    getLPSDKContext().getRoomServer().responseCommandSendSettings(commonResdown, model.to, model.from);

                }
                break;
            case "user_settings_trigger":
                // quality 0 selects LOW capture definition and any other value selects HIGH.
                int videoDefinitionType = model.data.get("quality").getAsInt();
                int volume = model.data.get("speaker_volume").getAsInt();
                if (videoDefinitionType == 0) {
                    getLPSDKContext().getAVManager().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType.LOW);
                } else {
                    getLPSDKContext().getAVManager().getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType.HIGH);
                }
                AudioManager audioManager1 = ((AudioManager) getLPSDKContext().getContext().getSystemService(Context.AUDIO_SERVICE));
                if (audioManager1 != null) {
                    int max = audioManager1.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    int current = audioManager1.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    // Sets the level to -1 and reads back what the stream then holds, using that
                    // as the lower bound. If the request is above the maximum or below that bound,
                    // the saved level is restored; otherwise it is applied. With a max of 7 and a
                    // bound of 1, a request of 5 is set, while 9 or 0 restores the previous level.
                    audioManager1.setStreamVolume(AudioManager.STREAM_VOICE_CALL, -1, 0);
                    int temp = audioManager1.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    if (volume > max || volume < temp) {
                        audioManager1.setStreamVolume(AudioManager.STREAM_VOICE_CALL, current, 0);
                    } else {
                        audioManager1.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
                    }
                }
                LPRoomDebugDataModel commonRes = new LPRoomDebugDataModel();
                commonRes.commandType = "user_settings";
                getLPSDKContext().getRoomServer().responseCommandSendSettings(commonRes, model.to, model.from);
                break;
            case "user_media_control_trigger":

                // video_on is carried in switchEnabled and audio_on in debugEnabled; the observer
                // of the recorder's debug subject must read these fields with that meaning.
                IDebugLink iDebugLinktemp = (IDebugLink) getLPSDKContext().getAVManager().getRecorder();
                getLPSDKContext().getAVManager().getRecorder();

                DebugConfig debugConfig = new DebugConfig();
                debugConfig.debugType = DebugConfig.DebugType.TYPE_DEBUG_AV_SWITCH;
                debugConfig.switchEnabled = model.data.get("video_on").getAsBoolean();
                debugConfig.debugEnabled = model.data.get("audio_on").getAsBoolean();

                iDebugLinktemp.getDebugPublishSubject().onNext(debugConfig);

                LPRoomDebugDataModel common = new LPRoomDebugDataModel();
                common.commandType = "user_media_control";
                getLPSDKContext().getRoomServer().responseCommandSendSettings(common, model.to, model.from);
                break;
            // Needs the external files directory and a non-empty 'bjyLogFile' folder under it;
            // otherwise it logs and returns. No reply goes back to the room server in any case.
            case "local_log_upload_req":
                Log.d(TAG, "handleDebug: local_log_upload_req");
                Context context = getLPSDKContext().getContext();
                File fileDir = context.getExternalFilesDir(null);
                if (fileDir == null) {
                    LogUtil.d(TAG, "获取文件路径失败");
                    return;
                }
                String path = fileDir.getPath() + File.separator + "bjyLogFile";
                File file = new File(path);
                // If the path exists but is not a directory, list() returns null and the length
                // call throws.
                if (!file.exists() || file.list().length == 0) {
                    LogUtil.d(TAG, "暂无新的日志文件");
                    return;
                }
                // Zipping reports back through the callback. After a successful upload the zip is
                // deleted; an upload error only prints its stack trace and leaves the zip file in
                // place, and a zip failure does nothing.
                LogUtil.getZipLogFile(context, new BJFileLog.IZipCallback() {
                    @Override
                    public void zipSuccess(final String zipFilePath) {
                        getLPSDKContext().getWebServer().uploadLogs(Collections.singletonList(zipFilePath))
                                .as(AutoDispose.autoDisposable(LPDebugViewModel.this))
                                .subscribe(lpShortResult -> LogUtil.deleteFile(zipFilePath),
                                        Throwable::printStackTrace);
                    }

                    @Override
                    public void zipFailed(String errorString) {

                    }
                });
                break;
            default:
                break;
        }
    }


    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        return publishSubjectDebugVideo;
    }

    /**
     * Completes the debug-video subject so its observers receive onComplete; the debug-command
     * subscription from the constructor ends through AutoDispose, not here.
     */
    public void onDestroy() {
        if (publishSubjectDebugVideo != null) {
            publishSubjectDebugVideo.onComplete();
        }
    }

    /**
     * Asks for the app's own package with GET_CONFIGURATIONS; any exception is printed and the
     * method returns null.
     */
    public static PackageInfo getPackageInfo2(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a browser-style string from the OS release ('1.0' if empty), the locale's language
     * and country lowercased ('en' if there is no language), the model only on 'REL' builds, and
     * the build id. For release '10', locale en_US, model 'X' and id 'Q1', the inner text is '10;
     * en-us; X Build/Q1'. The result is cached in userAgent.
     */
    public final String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            Locale locale = Locale.getDefault();
            StringBuffer buffer = new StringBuffer();
            final String version = Build.VERSION.RELEASE;
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                buffer.append("1.0");
            }

            buffer.append("; ");

            final String language = locale.getLanguage();
            if (language.isEmpty()) {
                buffer.append("en");
            } else {
                buffer.append(language.toLowerCase(locale));
                final String country = locale.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase(locale));
                }
            }

            // The device model is added only when the build codename equals 'REL'.
            if ("REL".equals(Build.VERSION.CODENAME)) {
                final String model = Build.MODEL;
                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(model);
                }
            }

            final String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }

            // The buffer fills the first %s; the second gets 'Mobile ' with its trailing space,
            // which keeps it apart from the token that follows.
            userAgent = String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/5.0 %sSafari/533.1", buffer, "Mobile ");

            return userAgent;
        }
        return userAgent;
    }

    /**
     * Runs 'getprop net.dns1' and returns the first line of its output, or null when the command
     * fails, reading fails, or nothing is printed. The finally block destroys the process on every
     * path.
     */
    public final String getLocalDns() {
        java.lang.Process process = null;
        try {

            process = Runtime.getRuntime().exec("getprop net.dns1");

            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                return bufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }

        }
    }

    /**
     * Adds the uplink first when the recorder is publishing, then one entry per non-null stream in
     * the player's map. One catch covers the whole list, so an exception on any stream returns the
     * entries collected so far, and commandType is still set.
     */
    public LPRoomDebugDataLinkInfoModel getLinkInfo() {
        LPRoomDebugDataLinkInfoModel model = new LPRoomDebugDataLinkInfoModel();
        try {
            model.linkInfo = new LinkedList<>();
            if (getLPSDKContext().getAVManager().getRecorder().isPublishing()) {
                LPLinkInfoModel linkInfoModel = new LPLinkInfoModel();
                linkInfoModel.upLinkServer = getLPSDKContext().getAVManager().getRecorder().getUpLinkServer();
                // Link type code 0 is labeled TCP and any other code UDP.
                linkInfoModel.linkType = getLPSDKContext().getAVManager().getRecorder().getLinkType().getType() == 0 ? "TCP" : "UDP";
                linkInfoModel.isAudioOn = getLPSDKContext().getAVManager().getRecorder().isAudioAttached();
                linkInfoModel.isVideoOn = getLPSDKContext().getAVManager().getRecorder().isVideoAttached();
                linkInfoModel.upLinkIndex = getLPSDKContext().getAVManager().getRecorder().getPublishIndex();
                linkInfoModel.upLinkStreamName = getLPSDKContext().getAVManager().getRecorder().getStreamName();

                int stream_id = getLPSDKContext().getAVManager().getRecorder().getStreamId();
                getLPSDKContext().getAVManager().getRecorder().getUpStreamInfo(stream_id);

                new LPLinkStreamInfoModel();

                // Each entry added here reports 'success' as its connect status; no connection
                // state is read.
                linkInfoModel.upLinkConnectStatus = "success";
                model.linkInfo.add(linkInfoModel);
            }

            ConcurrentHashMap<String, LPAVMediaModel> chmUserStream = getLPSDKContext().getAVManager().getPlayer().getChmUserStream();
            for (LPAVMediaModel modelTemp : chmUserStream.values()) {
                if (modelTemp != null) {
                    LPLinkInfoModel inInfoModel = new LPLinkInfoModel();
                    inInfoModel.blockCount = modelTemp.streamBlockCount;
                    LPIpAddress address = new LPIpAddress();

                    address.port = modelTemp.userPort;
                    address.url = modelTemp.playUrl;

                    // Each host is resolved on a pool thread while this thread waits in get. A
                    // failed lookup gives an empty string from GetServerIpAddress rather than an
                    // exception, so ipAddr is empty in that case.
                    Future<String> future = Executors.newCachedThreadPool().submit(new GetServerIpAddress(modelTemp.userIpAddr));
                    try {
                        address.ipAddr = future.get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    inInfoModel.downLinkServer = address;
                    inInfoModel.linkType = modelTemp.userLinkType == LPConstants.LPLinkType.TCP ? "TCP" : "UDP";

                    // Stats come from the 'stream' map in the live player's info; each value must
                    // be a Double or Integer to pass its cast. bufferTimeMax is scaled by 1000, so
                    // 0.5 becomes 500.0; a missing bufferTimeMax is null, and unboxing it throws,
                    // which ends the loop.
                    LivePlayerInfo livePlayerInfo = getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(modelTemp.streamId);
                    LPLinkStreamInfoModel linkStreamInfoModelDown = new LPLinkStreamInfoModel();
                    linkStreamInfoModelDown.audioBufferLength = (Double) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("audioBufferLength");
                    linkStreamInfoModelDown.audioBytesPerSecond = (Integer) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("audioBytesPerSecond");
                    linkStreamInfoModelDown.audioLossRate = (Integer) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("audioLossRate");
                    linkStreamInfoModelDown.linkType = getLPSDKContext().getAVManager().getPlayer().getLinkType().getType();
                    linkStreamInfoModelDown.bufferTimeMax = (Double) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("bufferTimeMax") * 1000;
                    linkStreamInfoModelDown.videoBytesPerSecond = (Integer) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("videoBytesPerSecond");
                    linkStreamInfoModelDown.videoBufferLength = (Double) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("videoBufferLength");
                    linkStreamInfoModelDown.videoLossRate = (Integer) ((HashMap) livePlayerInfo.getPlayInfoObject().get("stream")).get("videoLossRate");
                    inInfoModel.downLinkStream = linkStreamInfoModelDown;

                    inInfoModel.downLinkConnectStatus = "success";
                    // The user id is looked up in the same map three times per entry; if the
                    // stream id matches no entry, findUserIdByStreamId throws and the outer catch
                    // ends the loop.
                    inInfoModel.downLinkStreamName = ((LPPlayerImpl) getLPSDKContext().getAVManager().getPlayer()).getStreamName(findUserIdByStreamId(modelTemp.streamId, chmUserStream), modelTemp.userPublishIndex);
                    inInfoModel.userId = String.valueOf(findUserIdByStreamId(modelTemp.streamId, chmUserStream));
                    inInfoModel.isVideoOn = getLPSDKContext().getAVManager().getPlayer().isVideoPlaying(String.valueOf(findUserIdByStreamId(modelTemp.streamId, chmUserStream)));
                    // Audio is reported as on for every downlink entry, and the timestamp is taken
                    // when the entry is built.
                    inInfoModel.isAudioOn = true;
                    inInfoModel.timestamp = System.currentTimeMillis();

                    model.linkInfo.add(inInfoModel);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        model.commandType = "link_info_res";
        return model;
    }

    /**
     * Returns the key of the first entry whose model has this stream id; ConcurrentHashMap holds
     * no null values, so the getValue call can't return null. An empty map or no match throws
     * InvalidMediaStatusException.
     */
    public final String findUserIdByStreamId(int streamId, ConcurrentHashMap<String, LPAVMediaModel> map) {

        String userId = null;

        for (Map.Entry<String, LPAVMediaModel> entry : map.entrySet()) {
            if (entry.getValue().streamId == streamId) {
                userId = entry.getKey();
                break;
            }
        }
        if (userId == null) {
            throw new InvalidMediaStatusException("INVALID_STREAM_ID " + streamId + " in lag");
        }

        return userId;
    }

    /**
     * 时间戳转换
     *
     * @param format
     * @return dateTime
     */
    public final String formatTimestamp(String format) {
        // Parses the string as epoch milliseconds and formats it in the default time zone; a
        // non-numeric string throws NumberFormatException. Each call creates its own formatter, so
        // IO threads share none.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = Long.parseLong(format);
        Date date = new Date(lt);
        return sdf.format(date);
    }

    /**
     * Reads the string stored under meta-data key 'BJHLLivePlayerCoreVersion'; the result is null
     * if that key is absent, and an empty string only when the package isn't found. With no
     * meta-data bundle, metaData is null and the call throws, which isn't caught here.
     */
    public final String getCoreSdkVersion(Context context) {
        String coreSdkVersionInfo = "";
        try {
            coreSdkVersionInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("BJHLLivePlayerCoreVersion");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return coreSdkVersionInfo;
    }

    /**
     * Callable that resolves a host name to its textual address for getLinkInfo; when resolution
     * fails, it returns an empty string, so callers can't tell that apart from an empty address.
     */
    public static class GetServerIpAddress implements Callable<String> {
        public String host;
        /**
         * Starts empty and keeps that value when the lookup throws UnknownHostException.
         */
        public String ipAddress = "";

        public GetServerIpAddress(String host) {
            this.host = host;
        }

        @Override
        public String call() {
            try {
                // Per InetAddress.getByName, a null host resolves to the loopback address, and a
                // literal IP is returned without a lookup.
                InetAddress address = InetAddress.getByName(host);
                ipAddress = address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return ipAddress;
        }
    }


}
