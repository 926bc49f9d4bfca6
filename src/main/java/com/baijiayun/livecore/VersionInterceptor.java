/*
 * OkHttp interceptor that stamps each outgoing request with version headers. The constructor reads
 * the version string once from the app manifest meta-data and caches it in version. intercept then
 * copies the request, sets the headers and passes the copy down the chain.
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.livecore.utils.LPSdkVersionUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class VersionInterceptor implements Interceptor{

  public String version;
  public Context context;

  public VersionInterceptor(Context context){
    this.context = context;
    this.version = getVersion();
  }

  public String getVersion(){
    // Reads the manifest only while no version is cached; a missing package is logged and leaves
    // version unchanged.
    if (TextUtils.isEmpty(version)){
      try {
        ApplicationInfo applicationInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        version = applicationInfo.metaData.getString("BJHLLivePlayerCoreVersion");
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return version;
  }

  @NonNull
  @Override
  public Response intercept(@NonNull Chain chain) throws IOException {
    Request request = chain.request();
    // header() replaces any existing value with the same name; User-Agent joins the system
    // http.agent property and the SDK version with a pipe.
    Request newRequest = request.newBuilder()
            .header("version",version)
            .header("VERSION-CODE",String.valueOf(BuildInfo.SDK_BUILD_NUMBER))
            .header("User-Agent",System.getProperty("http.agent") + "|" + LPSdkVersionUtils.getSdkVersion())
            .build();
    return chain.proceed(newRequest);
  }
}
