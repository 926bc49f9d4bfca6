package com.baijiayun.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the process. Users that need their own interceptors or timeouts build
 * a copy from it, so they share its connection pool and threads.
 */
public class OkHttpClientSingleton {

    private OkHttpClientSingleton() {
    }

    public static OkHttpClient getInstance() {
        return SingletonHolder.instance;
    }

    public static class SingletonHolder {
        public static final OkHttpClient instance = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
