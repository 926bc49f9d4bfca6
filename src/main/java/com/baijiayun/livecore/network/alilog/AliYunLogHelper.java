package com.baijiayun.livecore.network.alilog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LimitedQueue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Gathers log records into a batch and uploads the batch as JSON every 30 seconds; all of it is a
 * process-wide singleton. Every change to the record lists happens on the main thread: addLogs
 * reposts calls from other threads through a Handler, and the upload callback posts its cleanup
 * back. While an upload is in flight, new records go to backupLogList, which replaces the sent
 * batch once a response arrives. Each record carries context fields set by the setters, and
 * setDefaultConfig loads the saved base URL and queues any leftover crash file.
 */
public class AliYunLogHelper {
    /**
     * The check is <=, so a list can reach 201 entries: at size 200 one more is added, and at 201
     * new records are dropped.
     */
    private static final int MAX_LOGS_COUNT_ONCE = 200;
    private static SharePreferenceUtil sharePreferenceUtil;
    /**
     * The shared SimpleDateFormat and Date are used only in the main-thread branch of addLogs, so
     * no two threads format at once.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final Date date = new Date();
    /**
     * Unpacks the [tag, message] pair from obj and the level from arg1. Returning false lets the
     * Handler's own handleMessage run too.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper(),
            msg -> {
                String[] tagAndMessage = (String[]) msg.obj;
                addLogs(tagAndMessage[0], msg.arg1, tagAndMessage[1]);
                return false;
            });
    private Map<String, String> tags;
    private String topic;
    private String source;
    private String roomId;
    private String code;
    private String sign;
    private String deviceId;
    private String userAgent;
    private LPUserModel userModel;
    private Disposable timeDispose;
    /**
     * Volatile because it is written from the upload callbacks and read by the timer and by
     * addLogs.
     */
    private volatile boolean isReporting;
    private boolean enableReport = true;
    /**
     * Threshold matching the levels used by the add methods: verbose 0, debug 1, error 2, crash 3.
     * Records below it are discarded.
     */
    private int logLevel = 1;
    private String url;
    private final LimitedQueue<String> crashMessageQueue = new LimitedQueue<>(10);

    // 阿里云日志服务器
    private final AliYunLogServer logServer = new AliYunLogServer();
    /**
     * 待上报的日志
     */
    private final List<Map<String, String>> logListOfMap = new ArrayList<>();
    /**
     * Holds records created while isReporting is true, so the batch being sent is not changed
     * mid-upload.
     */
    private final List<Map<String, String>> backupLogList = new ArrayList<>();

    @SuppressLint("DefaultLocale")
    private AliYunLogHelper addLogs(String tag, int logLevel, String str) {
        // Starts the timer on the first log if it is not running and reporting is on, even before
        // setConfig is called.
        if (timeDispose == null && enableReport) {
            openAutoReport();
        }

        // The level filter runs before the thread check, so filtered calls from other threads are
        // never posted.
        if (logLevel < this.logLevel) {
            return this;
        }

        // The level picks the label through logLevel % 4: level 0 gives the first label and level
        // 3 the fourth.
        final int SIZE = 4;
        String[] types = new String[]{"全量日志", "普通日志", "错误日志", "崩溃日志"};

        if (Looper.myLooper() == Looper.getMainLooper()) {  // main thread
            // Levels 0 and 1 go to logcat as debug and level 2 as error; crash records (3) are
            // only queued.
            if (logLevel <= 1) {
                LPLogger.d(tag, str);
            } else if (logLevel == 2) {
                LPLogger.e(tag, str);
            }

            Map<String, String> map = new HashMap<>();
            map.put("info_type", types[logLevel % SIZE]);
            map.put("custom_domain", LiveSDK.customEnvironmentPrefix == null ? "null" : LiveSDK.customEnvironmentPrefix);
            map.put("pid", String.valueOf(android.os.Process.myPid()));
            map.put("user-agent", userAgent);
            map.put("device_id", deviceId);
            date.setTime(System.currentTimeMillis());
            map.put("timestamp", simpleDateFormat.format(date));
            // A non-empty code is recorded instead of sign; each record carries only one of the
            // two.
            if (TextUtils.isEmpty(code)) {
                map.put("sign", sign);
            } else {
                map.put("code", code);
            }
            map.put("roomId", roomId);
            if (userModel != null) {
                map.put("user_name", userModel.getName());
                map.put("user_number", userModel.getNumber());
                map.put("user_info", userModel.toString());
            }
            map.put("msg", str);
            if (isReporting) {
                if (backupLogList.size() <= MAX_LOGS_COUNT_ONCE) {
                    backupLogList.add(map);
                }
            } else {
                if (logListOfMap.size() <= MAX_LOGS_COUNT_ONCE) {
                    logListOfMap.add(map);
                }
            }
        } else {//sub thread
            // what = 1 is the value onDestroy removes, so pending cross-thread logs are dropped at
            // shutdown.
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = logLevel;
            message.obj = new String[]{tag, str};
            mainThreadHandler.sendMessage(message);
        }
        return this;
    }

    private AliYunLogHelper() {
    }

    public static AliYunLogHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Does nothing on an empty batch and discards the batch when reporting is off. Otherwise it
     * posts topic, source and tags (each only when set) and the records under __logs__.
     */
    private void onBatchEvent() {
        if (logListOfMap.isEmpty()) {
            return;
        }
        if (!enableReport) {
            logListOfMap.clear();
            return;
        }

        Map<String, Object> postData = new HashMap<>();
        if (!TextUtils.isEmpty(topic)) {
            postData.put("__topic__", topic);
        }
        if (!TextUtils.isEmpty(source)) {
            postData.put("__source__", source);
        }
        if (tags != null && !tags.isEmpty()) {
            postData.put("__tags__", tags);
        }
        postData.put("__logs__", logListOfMap);
        String toBeSent = LPJsonUtils.gson.toJson(postData);

        // Set before the request so that addLogs diverts new records to backupLogList from here
        // on.
        isReporting = true;
        logServer.requestPost(url, toBeSent, new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // On failure logListOfMap is kept, so the next tick resends it. Records gathered
                // meanwhile stay in backupLogList until a later response or onDestroy merges them.
                LPLogger.e("upload fail");
                isReporting = false;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // Any non-empty response body is logged as an upload failure, and the batch is
                    // still replaced below.
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        LPLogger.e("upload fail" + res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted to the main thread so the list changes in restoreBackupLogs stay on
                    // the thread that addLogs uses.
                    mainThreadHandler.post(this::restoreBackupLogs);
                }
            }

            // Replaces the sent batch with the records gathered during the upload, then reopens
            // logListOfMap to new records.
            private void restoreBackupLogs() {
                logListOfMap.clear();
                logListOfMap.addAll(backupLogList);
                backupLogList.clear();
                isReporting = false;
            }

        });
    }

    /**
     * Disposes any previous timer so only one runs. The first tick comes after 30 seconds, then
     * every 30, on the main thread, and ticks are skipped while an upload is in flight.
     */
    private synchronized void openAutoReport() {
        LPRxUtils.dispose(timeDispose);
        timeDispose = Observable.interval(30, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                    if (!isReporting) {
                        onBatchEvent();
                    }
                }, throwable -> {
                    //ignore
                });
    }

    public void addCrashLog(String str) {
        addLogs("", 3, str);
    }

    public void addDebugLog(String str) {
        addLogs("", 1, str);
    }

    public AliYunLogHelper addErrorLog(String str) {
        return addLogs("", 2, str);
    }

    public void addMessageForCrash(String message) {
        crashMessageQueue.add(message);
    }

    public void addVerboseLog(String str) {
        addLogs("", 0, str);
    }

    /**
     * Copies the crash messages into a new queue, then puts code, roomId, sign and user before
     * those messages, one per line.
     */
    public String getRoomInfo() {
        StringBuilder sb = new StringBuilder();
        LimitedQueue<String> messageQueue = new LimitedQueue<>(20);
        messageQueue.addAll(crashMessageQueue);
        for (String message : messageQueue) {
            sb.append(message);
            sb.append("\n");
        }
        String roomInfo = "code=" + code + ", roomId=" + roomId + ", sign=" + sign + ", user=" + (userModel == null ? "null" : userModel.toString()) + "\n" + sb;
        return roomInfo;
    }

    /**
     * Stops the timer and drops queued cross-thread logs. After 500 ms it merges any in-flight
     * backlog into the batch and uploads once.
     */
    public void onDestroy() {
        LPRxUtils.dispose(timeDispose);
        mainThreadHandler.removeMessages(1);
        if (enableReport) {
            // 延迟 0.5s 后上报剩余日志
            mainThreadHandler.postDelayed(() -> {
                if (logListOfMap.isEmpty() && backupLogList.isEmpty()) {
                    return;
                }
                logListOfMap.addAll(backupLogList);
                backupLogList.clear();
                onBatchEvent();
            }, 500);
        }
    }


    public void setCode(String code) {
        this.code = code;
    }

    /**
     * An empty url gets a built-in base. The final endpoint is base + "/logstores/" +
     * "dual-teacher" or "live-log" + "/track", so base B with isDualTeacher false gives
     * B/logstores/live-log/track. Reporting needs the base to start with "http", and only the base
     * is saved, so setDefaultConfig can rebuild the endpoint.
     */
    public void setConfig(String url, int logLevel, boolean isDualTeacher) {
        if (TextUtils.isEmpty(url)) {
            url = "https://app-log.example";
        }

        this.url = url + "/logstores/" + (isDualTeacher ? "dual-teacher" : "live-log") + "/track";
        enableReport = !TextUtils.isEmpty(url) && url.startsWith("http");
        this.logLevel = logLevel;

        if (enableReport) {
            openAutoReport();
        } else {
            LPRxUtils.dispose(timeDispose);
        }

        if (sharePreferenceUtil != null) {
            sharePreferenceUtil.putString("ali_log_url", url);
        }
    }

    public void setDefaultConfig(Context context, boolean isDualTeacher) {
        // Must run before setConfig can save the URL, because setConfig skips saving while
        // sharePreferenceUtil is null.
        sharePreferenceUtil = new SharePreferenceUtil(context.getApplicationContext());
        String url = sharePreferenceUtil.getStringValue("ali_log_url", "");
        setConfig(url, 1, isDualTeacher);

        // 将文件中的崩溃日志清除并且上传
        File file = new File(context.getExternalCacheDir(), "bjy_crash.txt");
        if (!file.exists()) {
            return;
        }
        try (FileReader fileReader = new FileReader(file);
             BufferedReader br = new BufferedReader(fileReader)) {
            StringBuilder sb = new StringBuilder();
            String str = br.readLine();
            while (str != null) {
                sb.append(str);
                sb.append("\n");
                str = br.readLine();
            }
            // The file is deleted before its text is queued as one crash record, and the upload is
            // triggered right after.
            file.delete();
            addCrashLog(sb.toString());
            // 触发一次上传日志
            onBatchEvent();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The setters that return this can be chained; the context they set is read by every later
     * addLogs.
     */
    public AliYunLogHelper setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public void setLiveRoomInfo(String roomId, LPUserModel userModel) {
        this.roomId = roomId;
        this.userModel = userModel;
    }

    public AliYunLogHelper setSource(String source) {
        this.source = source;
        return this;
    }

    public AliYunLogHelper setTags(Map<String, String> tags) {
        this.tags = tags;
        return this;
    }

    public AliYunLogHelper setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    // 单例模式
    public static final class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, which gives lazy, thread-safe
         * creation of the single instance.
         */
        public static final AliYunLogHelper instance = new AliYunLogHelper();
    }

    public void addDebugLog(String tag, String message) {
        addLogs(tag, 1, message);
    }

    /**
     * Unlike the two-argument overload, this also replaces sign, which addLogs records when code
     * is empty.
     */
    public void setLiveRoomInfo(String roomId, String sign, LPUserModel userModel) {
        this.roomId = roomId;
        this.sign = sign;
        this.userModel = userModel;
    }
}
