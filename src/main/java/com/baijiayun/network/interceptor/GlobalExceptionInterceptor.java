package com.baijiayun.network.interceptor;

import androidx.annotation.NonNull;

import com.baijiayun.network.HttpException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns every failed call into an HttpException: transport errors with code -1, and responses
 * whose status is not 2xx with that status.
 */
public class GlobalExceptionInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (HttpException e) {
            throw e;
        } catch (IOException e) {
            throw new HttpException(e);
        }
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpException(response);
        }
        return response;
    }
}
