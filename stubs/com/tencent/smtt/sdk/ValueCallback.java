// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves.
package com.tencent.smtt.sdk;

/**
 * Receives a value the web view delivers later, as android.webkit.ValueCallback does.
 */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
