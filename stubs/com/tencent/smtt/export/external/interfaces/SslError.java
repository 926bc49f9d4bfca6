// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves.
package com.tencent.smtt.export.external.interfaces;

/**
 * An SSL error of a page load, backed by Android's SslError.
 */
public class SslError {
    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }

    public String getUrl() {
        return error.getUrl();
    }
}
