// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves.
package com.tencent.smtt.sdk;

import android.net.Uri;

/**
 * Browser UI callbacks of a WebView; only the file chooser is passed on.
 */
public class WebChromeClient {

    /**
     * Returns true when the client will hand the chosen files to filePathCallback.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     android.webkit.WebChromeClient.FileChooserParams params) {
        return false;
    }
}
