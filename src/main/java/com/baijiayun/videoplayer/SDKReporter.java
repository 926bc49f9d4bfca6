package com.baijiayun.videoplayer;

import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.OkHttpHelper;
import com.baijiayun.network.request.PBSDKReportModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.videoplayer.log.BJLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the SDK report of a playback room, once per room entry. The report is fire and forget: a
 * failure is only logged.
 */
public class SDKReporter {

    public static final class InstanceHolder {
        public static final SDKReporter INSTANCE = new SDKReporter();
    }

    public static SDKReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Posts the model as form fields to url. A url that isn't http(s), as when the partner sets no
     * report address, sends nothing.
     */
    public void report(String url, PBSDKReportModel model) {
        if (url == null || !url.startsWith("http")) {
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(OkHttpHelper.createWithFormEncode(PBJsonUtils.convertRequestJsonToMap(model)))
                .build();
        OkHttpClientSingleton.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BJLog.e("SDKReporter", "report failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
