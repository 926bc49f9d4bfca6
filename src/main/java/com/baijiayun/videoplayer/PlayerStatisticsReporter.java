/*
 * Turns player events into play-segment reports sent to a statistics server over Retrofit. A
 * segment runs from playBeginTime to the player's current position: ON_START, resume and buffering
 * end open one and start a periodic timer. Pause, stop, buffering start, seek, completion, errors
 * and release close it with an "ext_normal" report, which also stops the timer; speed, definition
 * and video changes close it the same way and then restart the timer. Each timer tick reports
 * "normal" for the span since the last sent report. init and setPlayer must be called before any
 * event that reads the position or sends a report.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.request.PayloadModel;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.util.NetUtils;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 通过当前播放位置统计播放片段并上报
 */
public class PlayerStatisticsReporter {
    public Context context;
    public VideoItem videoItem;
    public IPlayer player;
    /**
     * Raw definition type, turned into a label by resolutionName when a payload is built.
     */
    public int definitionType;
    /**
     * Raw value from NetUtils, sampled only on ON_START; networkCode maps it to the code placed in
     * the payload.
     */
    public int netType;
    public String uuid, fileType = "";
    public String cdn;
    public long fileSize;

    /**
     * ON_SEEK_TO sets seeking only when started is true. The next ON_BUFFERING_END clears seeking
     * alone, so every later seek closes its segment too.
     */
    public boolean seeking, started;
    /**
     * Player positions in milliseconds bounding the open segment; sendReport moves playBeginTime
     * up to playEndTime after each sent report.
     */
    public long playBeginTime;
    public long playEndTime;
    /**
     * Divides the timer period and is sent as videoRate.
     */
    public float speed = 1.0f;
    /**
     * Also caps each payload's duration at reportInterval * 1000 ms.
     */
    public int reportInterval = 120;//s
    public APIService apiService;
    public Disposable intervalSubscription, statisticsSubscription;
    public String userName, userIdentity;

    public PlayerStatisticsReporter(Context context) {
        this.context = context;

        OkHttpClient.Builder builder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        if (BJYPlayerSDK.IS_DEVELOP_MODE) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        // The base URL is fixed here from the SDK's static prefix, suffix and deploy type, so
        // those must be set before the reporter is built.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(buildReportUrl())
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(builder.build()).build();

        apiService = retrofit.create(APIService.class);
    }

    public void init(String url, VideoItem videoItem, VideoDefinition definition, String cdn, long fileSize) {
        this.videoItem = videoItem;
        // The video item's interval replaces the 120 s default.
        setReportInterval(videoItem.reportInterval);
        definitionType = definition.getType();
        this.cdn = cdn;
        this.fileSize = fileSize;
        // Device uuid; a -99001 event can later replace it through parseUuid.
        uuid = VideoPlayerUtils.getUUID(context);
        parseFileType(url);
    }

    public void start() {
        // Before this call, ON_SEEK_TO is ignored and every buffering start closes the segment.
        started = true;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public final void startReportInterval() {
        //上报间隔按播放速度缩放
        final long period = (long) (reportInterval * 1000L / speed);
        BJLog.e("PlayerStatisticsReporter", "startReportInterval period=" + period);
        //如果已经在订阅则取消
        LPRxUtils.dispose(intervalSubscription);
        // Each tick runs reportSeekEnd on the main thread and reports "normal" from playBeginTime
        // to the current position.
        intervalSubscription = Observable.interval(period, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::reportSeekEnd);
    }

    /**
     * 上报当前片段上报
     */
    public final void reportCurrentSegment() {
        // The span is reported only if the position moved past playBeginTime, and the timer is
        // stopped either way, so callers that keep playing must call startReportInterval again.
        playEndTime = player.getCurrentPosition();

        if (playEndTime <= playBeginTime) {
            BJLog.e("PlayerStatisticsReporter", "playEndTime less than playStartTime, ignore it. playBeginTime=" + playBeginTime + ", playEndTime=" + playEndTime);
        } else {
            reportPlayEvent("ext_normal", playBeginTime, playEndTime);
        }

        LPRxUtils.dispose(intervalSubscription);
    }


    //-----        public method    ---------

    /**
     * 设置当前用户信息
     *
     * @param userName     用户名
     * @param userIdentity 角色
     */
    public void setUser(String userName, String userIdentity) {
        this.userName = userName;
        this.userIdentity = userIdentity;
    }

    //释放时，补个上报
    public void release() {
        BJLog.d("PlayerStatisticsReporter", "release \u8865\u4e2a\u4e0a\u62a5");
        reportCurrentSegment();
    }

    public final void parseUuid(String uuidUrl) {
        if (TextUtils.isEmpty(uuidUrl)) {
            return;
        }
        // Takes everything after the last "uuid=", e.g. "x?uuid=abc" gives "abc"; a string that
        // starts with "uuid=" (index 0) or lacks it leaves uuid unchanged.
        int lastUuidIndex = uuidUrl.lastIndexOf("uuid=");
        if (lastUuidIndex > 0) {
            lastUuidIndex += 5;
            try {
                uuid = uuidUrl.substring(lastUuidIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //-----        event callback    ---------

    public void setPlayer(IPlayer player) {
        this.player = player;
    }

    /**
     * 记录Player一些状态
     *
     * @param event
     */
    public void onPlayerEvent(int event, Bundle bundle) {
        switch (event) {
            case -99004: // ON_START
                // A negative position from int_arg2 is clamped to 0; netType is read only here, so
                // until ON_START it stays 0 and sendReport drops every report.
                playBeginTime = playEndTime = Math.max(0, bundle.getInt("int_arg2"));
                netType = NetUtils.getNetworkType(context);
                BJLog.d("PlayerStatisticsReporter", "ON_START startInterval");
                startReportInterval();
                break;
            case -99005: // ON_PAUSE
                BJLog.d("PlayerStatisticsReporter", "ON_PAUSE ext_normal");
                reportCurrentSegment();
                break;
            case -99006: // ON_RESUME
                // Both ends move to the current position so the paused time is not counted.
                playBeginTime = playEndTime = player.getCurrentPosition();
                BJLog.d("PlayerStatisticsReporter", "ON_RESUME startInterval");
                startReportInterval();
                break;
            case -99010: // ON_BUFFERING_START
                // During a seek the segment was already closed by ON_SEEK_TO, so it is not
                // reported again here.
                if (!(seeking && started)) {//seek触发的停止上传
                    BJLog.d("PlayerStatisticsReporter", "ON_BUFFERING_START ext_normal");
                    reportCurrentSegment();
                }
                break;
            case -99011: // ON_BUFFERING_END
                if (seeking && started) {
                    BJLog.d("PlayerStatisticsReporter", "ON_BUFFERING_END isSeek startInterval");
                    // After a seek, only the begin is reset. Clearing seeking makes later
                    // buffering events report normally; started stays for the next seek.
                    playBeginTime = player.getCurrentPosition();
                    startReportInterval();
                    seeking = false;
                } else {
                    BJLog.d("PlayerStatisticsReporter", "ON_BUFFERING_END startInterval");
                    // Ordinary buffering: both ends restart at the current position, so the
                    // stalled time is skipped.
                    playEndTime = playBeginTime = player.getCurrentPosition();
                    startReportInterval();
                }
                break;
            case -99053: // ON_SPEED_CHANGE
                onSpeedChange(bundle.getFloat("float_data"));
                break;
            case -99007: // ON_STOP
                BJLog.d("PlayerStatisticsReporter", "ON_STOP ext_normal");
                reportCurrentSegment();
                break;
            case -99013: // ON_SEEK_TO
                // Before start(), seeks are ignored entirely and seeking stays false.
                if (!started) {
                    return;
                }
                BJLog.d("PlayerStatisticsReporter", "ON_SEEK_TO ext_normal ");
                reportCurrentSegment();
                // Set after the closing report so the buffering that follows is treated as part of
                // the seek.
                seeking = true;
                break;
            case -99016: // ON_PLAY_COMPLETE
                BJLog.d("PlayerStatisticsReporter", "ON_PLAY_COMPLETE ext_normal");
                reportCurrentSegment();
                //播放结束后start_time给 0
                playBeginTime = 0;
                break;
            case -99001:
                // The string_data of a -99001 event is scanned for a uuid.
                parseUuid(bundle.getString("string_data"));
                break;
        }
    }

    public void onSpeedChange(float newSpeed) {
        // Float differences below the epsilon are ignored; on a real change the new speed is
        // stored before the closing report, so that report and the restarted timer both use it,
        // e.g. 120 s at 1.5 gives 80000 ms.
        if (Math.abs(speed - newSpeed) > 0.00000001f) {
            speed = newSpeed;
            BJLog.d("PlayerStatisticsReporter", "ON_SPEED_CHANGE ext_normal");
            reportCurrentSegment();
            //播放速度实时改变
            startReportInterval();
        }
    }

    private void reportSeekEnd(Long data) throws Exception {
        // Example: with begin 0 and ticks at positions 120000 and 240000, the reports cover 0 to
        // 120000 and then 120000 to 240000, since sendReport advances playBeginTime after each
        // send.
        playEndTime = player.getCurrentPosition();
        reportPlayEvent("normal", playBeginTime, playEndTime);
    }

    /**
     * 切换视频上报
     *
     * @param url
     * @param cdn
     */
    public void switchVideo(String url, String cdn) {
        // fileType and cdn are updated after the closing report, so that report carries the
        // previous values.
        reportCurrentSegment();
        parseFileType(url);
        this.cdn = cdn;
        // reportCurrentSegment stopped the timer, so it is restarted for the new video.
        startReportInterval();

    }

    /**
     * 切换清晰度
     *
     * @param type
     * @param fileSize
     */
    public void onDefinitionChange(int type, long fileSize) {
        // The new definition and size are set after the closing report, so that report carries
        // the previous ones.
        BJLog.d("PlayerStatisticsReporter", "onVideoDefinitionChange");
        reportCurrentSegment();
        definitionType = type;
        this.fileSize = fileSize;
        // The timer is restarted here, as the closing report above stopped it.
        startReportInterval();
    }

    //----------        network        ----------

    /**
     * 上报播放事件
     *
     * @param reportType     类型
     * @param playBeginTime  单位毫秒
     * @param playEndTime
     */
    public final void reportPlayEvent(String reportType, long playBeginTime, long playEndTime) {
        // The begin and end parameters shadow the fields, so the payload uses the values passed
        // in.
        PayloadModel payloadModel = new PayloadModel();
        payloadModel.uuId = uuid;
        payloadModel.type = "video_vod";
        payloadModel.event = reportType;
        payloadModel.playBeginTime = playBeginTime;
        payloadModel.playEndTime = playEndTime;
        // Example: begin 10000, end 400000 and interval 120 s give min(390000, 120000) = 120000.
        payloadModel.duration = Math.min(playEndTime - playBeginTime, reportInterval * 1000L);
        payloadModel.cdn = cdn;
        payloadModel.netType = networkCode(netType);
        payloadModel.resolution = resolutionName(definitionType);
        payloadModel.fileType = fileType;
        payloadModel.fileSize = fileSize;
        payloadModel.contentType = 0;
        payloadModel.videoRate = speed;
        sendReport(reportType, payloadModel);
    }

    public final String buildReportUrl() {
        String url;
        // Prefix "www" gives the host "click." plus the suffix in production and "test-click."
        // plus the suffix otherwise; a prefix like "demo-www" gives "demo-click." plus the suffix;
        // any other prefix gives "click." plus the suffix.
        if ("www".equals(BJYPlayerSDK.customAPIPrefix)) {
            if (BJYPlayerSDK.DEPLOY_TYPE == PBConstants.LPDeployType.Product) {
                url = "https://click." + BJYPlayerSDK.customEnvironmentSuffix;
            } else {
                url = "https://test-click." + BJYPlayerSDK.customEnvironmentSuffix;
            }
        } else {
            if (BJYPlayerSDK.customAPIPrefix.endsWith("www")) {
                String prefix = BJYPlayerSDK.customAPIPrefix.substring(0, BJYPlayerSDK.customAPIPrefix.lastIndexOf("www"));
                url = "https://" + prefix + "click." + BJYPlayerSDK.customEnvironmentSuffix;
            } else {
                url = "https://click." + BJYPlayerSDK.customEnvironmentSuffix;
            }
        }
        return url;
    }

    //上报统计
    public final void sendReport(String reportType, PayloadModel params) {
        // When a report is dropped here, the playBeginTime advance below is skipped too, so the
        // next report still starts at the old begin.
        if (videoItem == null || netType < 2) {
            return;
        }
        params.clientType = 3;
        params.partnerId = videoItem.videoInfo.partnerId;
        params.totalTime = videoItem.duration * 1000L;
        params.videoId = videoItem.videoId;
        params.guId = videoItem.guid;
        params.version = "3.23.3";
        params.userName = userName;
        params.userIdentity = userIdentity;

        BJLog.e("PlayerStatisticsReporter", "onEvent " + reportType
                + ", playBeginTime=" + playBeginTime
                + ", playEndTime=" + playEndTime
                + ", duration=" + (playEndTime - playBeginTime) / 1000f);

        // This is the field, not reportPlayEvent's parameter: the next segment starts where this
        // one ended.
        playBeginTime = playEndTime;
        Map params4Json = PBJsonUtils.convertRequestJsonToMap(params);
        // Each report replaces statisticsSubscription; a failed report is never retried. The
        // handlers leave the field alone: by then it may hold a later report still in flight.
        statisticsSubscription = apiService.requestToStatisticsServer(PBUtils.getUAString(context), params4Json)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::onReportSuccess, this::onReportError);
    }

    private void onReportSuccess(ResponseBody responseBody) throws Exception {
    }

    private void onReportError(Throwable throwable) throws Exception {
    }

    //-----------        utils       ----------

    public final void parseFileType(String playUrl) {
        if (playUrl == null) {
            return;
        }
        // Example: "a.m3u8?k=v" gives "m3u8" and "a.mp4" gives "mp4"; if the last dot is missing
        // or at index 0, fileType keeps its previous value.
        int lastPointIndex = playUrl.lastIndexOf('.');
        if (lastPointIndex > 0) {
            String tempString = playUrl.substring(lastPointIndex + 1);
            int secondPointIndex = tempString.indexOf("?");
            if (secondPointIndex > 0) {
                fileType = playUrl.substring(lastPointIndex + 1, lastPointIndex + secondPointIndex + 1);
            } else {
                fileType = playUrl.substring(lastPointIndex + 1);
            }
        }
    }

    /**
     * 上报清晰度
     *
     * @param definitionType
     * @return
     */
    public final String resolutionName(int definitionType) {
        String definition = "";
        // Types 0 to 4 get names; any other value is reported as "audio".
        switch (definitionType) {
            case 0:
                definition = "std";
                break;
            case 1:
                definition = "high";
                break;
            case 2:
                definition = "super";
                break;
            case 3:
                definition = "720p";
                break;
            case 4:
                definition = "1080p";
                break;
            default:
                definition = "audio";
                break;
        }
        return definition;
    }

    public void onStatusChange(PlayerStatus status) {
        // Only the error state closes the segment; other statuses are ignored.
        if (status == PlayerStatus.STATE_ERROR) {
            reportCurrentSegment();
        }
    }

    /**
     * 上报网络类型
     *
     * @param networkState
     * @return
     */
    public final int networkCode(int networkState) {
        int code = 0;
        // Values not listed, including 0 and 1, map to 0; both 2 and 4 map to 3.
        switch (networkState) {
            case 2:
                code = 3;
                break;
            case 3:
                code = 2;
                break;
            case 4:
                code = 3;
                break;
            case 5:
                code = 4;
                break;
            case 6:
                code = 5;
                break;
        }
        return code;
    }
}
