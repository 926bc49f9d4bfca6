package com.baijiayun.livecore.network.alilog;

import com.baijiayun.network.OkHttpClientSingleton;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts one batch of log entries, already serialized to JSON, to the log store's url.
 */
public class AliYunLogServer {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public void requestPost(String url, String json, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, MEDIA_TYPE_JSON))
                .build();
        OkHttpClientSingleton.getInstance().newCall(request).enqueue(callback);
    }
}
