/*
 * Sends fire-and-forget statistics GET requests for video info and heartbeats to hosts chosen from
 * the SDK's API prefix, environment suffix and deploy type. The constructor rebuilds the static
 * clickBaseUrls from the LiveSDK settings. It then picks one entry by deploy type for video info
 * and one qsBaseUrls entry for heartbeats. A single instance is created lazily through the holder
 * class.
 */
package com.baijiayun.livecore;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baijiayun.livecore.utils.LPSdkVersionUtils;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.OkHttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class ClickReporter {
    public final String videoInfoUrl;
    public final String heartUrl;
    public final static String TAG = "j";
    public final OkHttpClient httpClient;
    public static String[] clickBaseUrls = {
            "https://test-click.sdk.example",
            "https://click.sdk.example",
            "https://click.sdk.example",
    };// 按顺序和deployType对应


    /**
     * A prefix ending in www, such as abcwww, is cut to abc and gives abc followed by click. and
     * the suffix for all three entries. Exactly www, or any other prefix, gives the test-click and
     * click pattern.
     */
    public ClickReporter() {
        if ("www".equals(LiveSDK.customAPIPrefix)) {
            clickBaseUrls = new String[]{
                    "https://test-click.".concat(LiveSDK.customEnvironmentSuffix),
                    "https://click.".concat(LiveSDK.customEnvironmentSuffix),
                    "https://click.".concat(LiveSDK.customEnvironmentSuffix),
            };
        } else {
            if (LiveSDK.customAPIPrefix.endsWith("www")) {
                String customAPIPrefix = LiveSDK.customAPIPrefix.substring(0, LiveSDK.customAPIPrefix.lastIndexOf("www"));
                clickBaseUrls = new String[]{
                        "https://".concat(customAPIPrefix).concat("click.").concat(LiveSDK.customEnvironmentSuffix),
                        "https://".concat(customAPIPrefix).concat("click.").concat(LiveSDK.customEnvironmentSuffix),
                        "https://".concat(customAPIPrefix).concat("click.").concat(LiveSDK.customEnvironmentSuffix),
                };
            } else {
                clickBaseUrls = new String[]{
                        "https://test-click.".concat(LiveSDK.customEnvironmentSuffix),
                        "https://click.".concat(LiveSDK.customEnvironmentSuffix),
                        "https://click.".concat(LiveSDK.customEnvironmentSuffix),
                };
            }
        }
        // deployType.getType() indexes both arrays, so it must be 0, 1 or 2. qsBaseUrls is static
        // and initialized before any instance exists, so it is ready here even though it is
        // declared later.
        videoInfoUrl = clickBaseUrls[LiveSDK.deployType.getType()] + "/video/info";
        heartUrl = qsBaseUrls[LiveSDK.deployType.getType()] + "/heart";
        httpClient = OkHttpClientSingleton.getInstance();
    }

    public static String[] qsBaseUrls = {
            "http://test-qs.sdk.example",
            "http://qs.sdk.example",
            "http://qs.sdk.example"
    };

    public void sendGetCall(String finalUrl, Map<String, String> postParam) {
        // Rejects an empty url or a null or empty parameter map with an error log and sends
        // nothing.
        if (TextUtils.isEmpty(finalUrl)) {
            Log.e(TAG, "requestPost-> Error, url is null!");
            return;
        }
        if (postParam == null || postParam.size() == 0) {
            Log.e(TAG, "requestPost-> Error, postParam is empty!");
            return;
        }

        Map<String, String> header = new HashMap<>();
        // The SDK version string is sent as the User-Agent.
        header.put("User-Agent", LPSdkVersionUtils.getSdkVersion());

        // The call is enqueued asynchronously; failures are ignored, and a response is closed at
        // once because its body is never read.
        httpClient.newCall(OkHttpHelper.newGetCall(finalUrl, postParam, header)).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                response.close();
            }
        });
    }

    public void postHeartbeat(Map<String, String> postParam) {
        sendGetCall(heartUrl, postParam);
    }

    public void postVideoInfo(Map<String, String> postParam) {
        sendGetCall(videoInfoUrl, postParam);
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so the single
     * ClickReporter is built once, and LiveSDK settings must be in place before that call.
     */
    public static class SingletonHolder {
        public static final ClickReporter instance = new ClickReporter();

        public static ClickReporter getInstance() {
            return instance;
        }
    }

    public static ClickReporter getInstance() {
        return SingletonHolder.getInstance();
    }
}
