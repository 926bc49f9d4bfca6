/*
 * Buffers playback log entries as string maps and uploads them in batches as JSON through Retrofit
 * and RxJava. addLog builds entries on the main thread; calls from other threads are posted there
 * through a main-looper Handler. A 30-second interval timer calls uploadLogs. It sends the batch
 * with an optional topic and source and sets uploading. On success it replaces logs with the
 * entries that were held in pendingLogs during the request. Uploads happen only after setup is
 * given a prefix starting with http; otherwise cached entries are cleared. release stops the timer
 * and, when uploads are enabled, makes one last flush that retries every 500 ms while an upload is
 * still running.
 */
package com.baijiayun.videoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.OkHttpHelper;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.videoplayer.log.BJLog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class PlaybackLogReporter {

    public SimpleDateFormat dateFormat;
    public Date date;
    public String trackUrl;
    public Gson gson;
    /**
     * The batch for the next upload. Entries that arrive while an upload is running go to
     * pendingLogs and are merged in when it succeeds.
     */
    public List<Map<String, String>> logs;
    public List<Map<String, String>> pendingLogs;
    public APIService apiService;
    /**
     * True from sending a request until its success or error callback. It blocks new uploads and
     * tells addLog which list to use.
     */
    public volatile boolean uploading;
    public Handler handler;
    /**
     * Set by setup only for a non-empty prefix starting with http. When false, entries are cleared
     * instead of sent.
     */
    public boolean enabled;
    public Disposable timerDisposable;
    public Disposable uploadDisposable;

    // 视频id
    public String videoId;
    // 班级id
    public String classId;
    // classId上课证token
    public String token;
    // classId上课证中的sessionId
    public String sessionId;

    public String topic;
    public String source;
    public String userName;
    public String userId;

    public String userAgent;

    /**
     * Holder-class singleton: class initialization builds INSTANCE once, on the first getInstance
     * call.
     */
    public static final class InstanceHolder {
        public static final PlaybackLogReporter INSTANCE = new PlaybackLogReporter();
    }

    public static PlaybackLogReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Replays an entry posted from a background thread on the main thread; arg1 0 stands for an
     * error. Returning false also lets Handler's own handleMessage run, which does nothing by
     * default.
     */
    private boolean handleMessage(Message msg) {
        addLog(msg.arg1 == 0, (String) msg.obj);
        return false;
    }

    public PlaybackLogReporter() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        date = new Date();
        userName = "";
        userId = "";
        // Bound to the main looper so that every entry is added on one thread.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        OkHttpClient.Builder builder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.playback-sdk.example")
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(builder.build())
                .build();
        apiService = retrofit.create(APIService.class);
        gson = PBJsonUtils.gson;
        logs = new ArrayList<>();
        pendingLogs = new ArrayList<>();
    }


    public void setup(String trackUrlPrefix, int logSource) {
        // The URL is built even for an empty prefix, but enabled stays false in that case, so
        // uploadLogs never sends to it.
        trackUrl = trackUrlPrefix + "/logstores/playback-log/track";
        enabled = !TextUtils.isEmpty(trackUrlPrefix) && trackUrlPrefix.startsWith("http");
        if (enabled) {
            startTimer();
        }
    }

    public PlaybackLogReporter setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public PlaybackLogReporter setClassSession(String classId, String token, String sessionId) {
        this.classId = classId;
        this.token = token;
        this.sessionId = sessionId;
        return this;
    }

    public void setUserInfo(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUserAgent(String ua) {
        this.userAgent = ua;
    }

    private void onTimerTick(Long l) throws Exception {
        uploadLogs();
    }

    public void logError(String msg) {
        addLog(true, msg);
    }

    public void logInfo(String msg) {
        addLog(false, msg);
    }


    public final PlaybackLogReporter addLog(boolean isError, String msg) {
        BJLog.d("addLog " + msg);
        if (timerDisposable == null && enabled) {
            startTimer();
        }

        // Off the main thread the entry is only forwarded; arg1 is set to 0 for errors, which
        // handleMessage decodes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Message message = Message.obtain();
            message.arg1 = isError ? 0 : 1;
            message.obj = msg;
            handler.sendMessage(message);
        } else {
            HashMap<String, String> tmp = new HashMap<String, String>();
            tmp.put("info_type", isError ? "错误信息" : "普通日志");
            // With a class id the entry carries the class session (id, token and session id);
            // otherwise it carries only the video id.
            if (!TextUtils.isEmpty(classId)) {
                tmp.put("class_id", classId);
                tmp.put("token", token);
                tmp.put("session_id", sessionId);
            } else {
                tmp.put("video_id", videoId);
            }
            tmp.put("custom_domain", BJYPlayerSDK.CUSTOM_DOMAIN);
            tmp.put("user_id", userId);
            tmp.put("user_name", userName);
            tmp.put("user-agent", userAgent);
            // The shared Date and SimpleDateFormat are reused, so this branch depends on running
            // only on the main thread.
            date.setTime(System.currentTimeMillis());
            String dateText = dateFormat.format(date);
            tmp.put("timestamp", dateText);
            tmp.put("msg", msg);
            // During an upload the entry goes to pendingLogs, so the clear in onUploadSuccess does
            // not remove it.
            if (uploading) {
                pendingLogs.add(tmp);
            } else {
                logs.add(tmp);
            }
        }

        // 若没有设置上报地址，超过500条时清空缓存
        if (!enabled && logs.size() > 500 && Looper.myLooper() == Looper.getMainLooper()) {
            logs.clear();
        }
        return this;
    }

    public final void uploadLogs() {
        // No request is made for an empty batch or while an upload is in flight.
        if (logs.isEmpty() || uploading) {
            return;
        }
        // 未设置播放日志的情况下，清空缓存
        if (!enabled) {
            logs.clear();
            return;
        }

        Map<String, Object> tmp = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(topic)) {
            tmp.put("__topic__", topic);
        }
        if (!TextUtils.isEmpty(source)) {
            tmp.put("__source__", source);
        }

        // The live logs list is serialized; new entries go to pendingLogs while uploading is true.
        tmp.put("__logs__", logs);
        String data = gson.toJson(tmp);
        uploading = true;
        // The JSON's character count is passed as a string along with the body, and the callbacks
        // run on the main thread.
        uploadDisposable = apiService.requestToAliYunLogServer(trackUrl, String.valueOf(data.length()), OkHttpHelper.createWithJson(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUploadSuccess, this::onUploadError);

    }

    private void onUploadSuccess(ResponseBody res) throws Exception {
        // 响应体只能读取一次
        String result = res.string();
        // A non-empty response body is only logged; the batch is still cleared below.
        if (!TextUtils.isEmpty(result)) {
            BJLog.e("upload fail" + result);
        }
        // 删除已上传日志，加入发送期间新增的日志
        logs.clear();
        logs.addAll(pendingLogs);
        pendingLogs.clear();
        uploading = false;
        LPRxUtils.dispose(uploadDisposable);
    }

    private void onUploadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        // logs is kept, so the next tick sends the same batch again; pendingLogs stays separate
        // until a later success merges it.
        uploading = false;
        LPRxUtils.dispose(uploadDisposable);
    }

    /**
     * Any running timer is disposed first, so repeated setup or addLog calls leave one timer. The
     * first tick comes after 30 seconds, and timer errors are ignored.
     */
    public final synchronized void startTimer() {
        LPRxUtils.dispose(timerDisposable);
        timerDisposable = Observable.interval(30, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick, throwable -> {
                });
    }

    public void release() {
        LPRxUtils.dispose(timerDisposable);
        // Entries still queued from background threads are dropped along with the handler's other
        // messages.
        handler.removeCallbacksAndMessages(null);
        if (enabled) {
            handler.postDelayed(this::resendPendingLogs, 500);
        } else {
            LPRxUtils.dispose(uploadDisposable);
        }
    }

    /**
     * While an upload is running, this checks again every 500 ms. After that it merges pendingLogs
     * into logs and sends one last batch; nothing is sent when both lists are empty.
     */
    private void resendPendingLogs() {
        if (uploading) {
            handler.postDelayed(this::resendPendingLogs, 500);
            return;
        }
        if (logs.size() > 0 || pendingLogs.size() > 0) {
            logs.addAll(pendingLogs);
            pendingLogs.clear();
            BJLog.e("report", "onDestroy 补发大小：" + logs.size());
            uploadLogs();
        }
    }

}
