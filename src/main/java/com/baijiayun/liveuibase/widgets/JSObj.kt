package com.baijiayun.liveuibase.widgets

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * The page's bridge: each message the page posts reaches callback on the main thread.
 */
class JSObj(private val callback: (String?) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun postMessage(content: String?) {
        handler.post { callback(content) }
    }
}
