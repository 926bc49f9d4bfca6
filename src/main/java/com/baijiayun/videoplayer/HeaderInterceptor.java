/*
 * OkHttp interceptor that rebuilds every outgoing request with a fixed Version header and a
 * User-Agent header. The User-Agent is computed once in the constructor: it is the encoded header
 * info, or empty when no info is given.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    public final String userAgent;

    public HeaderInterceptor(String headerInfo) {
        this.userAgent = TextUtils.isEmpty(headerInfo) ? "" : VideoPlayerUtils.encodeHeadInfo(headerInfo);
    }


    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // header() replaces any existing value of the same name rather than adding a second one.
        Request request = originalRequest.newBuilder()
                .header("Version", "3.23.3")
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(request);
    }

}
