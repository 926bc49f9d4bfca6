/*
 * A WebView subclass of the imported smtt WebView. All three constructors run init(), which
 * applies fixed scrollbar, cache-mode and debugging settings. Callers choose whether to turn on
 * storage caching with enableCache() and a JavaScript bridge with enableJavaScript(). The nested
 * client logs the URL of each SSL error and then hands the error to the default handling.
 */
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BJWebViewImpl extends WebView {

    /**
     * Reached only through the three-argument constructor, which the other two delegate to, so
     * each instance gets these settings once.
     */
    private void init() {
        setVerticalScrollbarOverlay(false);
        getSettings().setCacheMode(-1);
        WebView.setWebContentsDebuggingEnabled(false);
    }

    public void enableCache() {
        getSettings().setDomStorageEnabled(true);

        // Caps the app cache at 8 × 1024 × 1024 = 8,388,608 bytes, kept under the app's cache
        // directory.
        getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
    }

    /**
     * Scripting is enabled before the bridge object is registered, so loaded pages can reach it
     * under jsObjectName.
     */
    public void enableJavaScript(Object jsObject, String jsObjectName) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(jsObject, jsObjectName);
    }

    public BJWebViewImpl(Context context) {
        this(context, null);
    }

    public BJWebViewImpl(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BJWebViewImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public static class BJWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            // Only adds a log entry. The decision to proceed or cancel is left to the superclass.
            AliYunLogHelper.getInstance().addDebugLog("onReceivedSslError " + sslError.getUrl());
            super.onReceivedSslError(view, handler, sslError);
        }
    }
}
