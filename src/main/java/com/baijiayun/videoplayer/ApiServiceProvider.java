/*
 * Builds one shared Retrofit APIService for the package through an enum singleton, created the
 * first time the enum is used. Its OkHttp client is a builder copied from the shared
 * OkHttpClientSingleton client, with header logging, a global exception interceptor and fixed
 * timeouts added. Callers use the static getApiService, which reads the single constant's field.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.network.APIService;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.interceptor.GlobalExceptionInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

public class ApiServiceProvider {
   public static APIService getApiService(){
        return ApiServiceHolder.INSTANCE.getApiService();
    }

    public enum ApiServiceHolder{

        INSTANCE;

        public final APIService apiService;

         ApiServiceHolder() {
            OkHttpClient.Builder okhttpClient = OkHttpClientSingleton.getInstance()
                    .newBuilder();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Headers are logged only in develop mode; otherwise the interceptor keeps OkHttp's
            // default level, which logs nothing.
            if (BJYPlayerSDK.IS_DEVELOP_MODE) {
                interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            }

            okhttpClient
                    .addInterceptor(interceptor)
                    .addInterceptor(new GlobalExceptionInterceptor())
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS);

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // Retrofit needs a base URL before build; download calls pass their own URLs.
            retrofitBuilder.baseUrl("https://www.videocloud.example");
            retrofitBuilder.client(okhttpClient.build());

            this.apiService = retrofitBuilder.build().create(APIService.class);
        }

        public static APIService getSharedService(ApiServiceHolder shared){
           return shared.getApiService();
        }
        public final APIService getApiService(){
           // Always reads the single INSTANCE constant, so the receiver does not matter.
           return INSTANCE.apiService;
        }
    }
}
