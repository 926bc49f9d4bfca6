// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves.
package com.tencent.smtt.export.external.interfaces;

/**
 * Decides whether a page load with an SSL error goes on, backed by Android's SslErrorHandler.
 */
public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void proceed() {
        handler.proceed();
    }

    public void cancel() {
        handler.cancel();
    }
}
