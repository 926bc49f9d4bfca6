/*
 * Drives the H5 player page from the replay. gotoPage records each requested page as pending and
 * sends a goto_page command. sendMessage drops every command until onPageFinished marks the page
 * as loaded. At that point the pending page is sent again, followed by a resize. The page's
 * messages arrive through Bridge, are handled on the view's thread by onPageMessage, and a
 * load_error is passed to the router listener. destroy ends the page subscription and resets the
 * loaded state.
 */
package com.baijiayun.playback.ppt.animppt;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.baijiayun.livecore.ppt.BJWebViewImpl;
import com.baijiayun.playback.PBRoom;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The animated PPT of a playback: the H5 player page in a web view. Commands go to the page's
 * window.onNativeMessage(json); the page posts its messages to the bridge object "bjy". The page
 * that the replay asks for before the page has loaded is shown once it has.
 */
public class LPAnimPPTView extends BJWebViewImpl {
    private Disposable pageDisposable;
    private LPAnimPPTRouterListener routerListener;
    private LPAnimChangeModel pendingPage;
    private boolean pageLoaded;

    public LPAnimPPTView(Context context) {
        super(context);
        enableCache();
        enableJavaScript(new Bridge(), "bjy");
        setWebViewClient(new BJWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This is set before the pending page is sent, because sendMessage drops
                // everything while it is false.
                pageLoaded = true;
                if (routerListener != null) {
                    routerListener.onAnimPPTLoadFinish();
                }
                // pendingPage is kept after sending, so each time this callback runs, the last
                // requested page is shown again.
                if (pendingPage != null) {
                    gotoPage(pendingPage);
                }
                // Sends the view's current width and height so the page lays out to fit.
                sizeChange();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (routerListener != null) {
                    routerListener.onAnimPPTLoadError(errorCode, description);
                }
            }
        });
    }

    /**
     * Follows the replay's document pages.
     */
    public void setPBRoom(PBRoom room) {
        // Any earlier room subscription is disposed, so only one room drives the pages.
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
        pageDisposable = room.getDocListVM().getObservableOfDocPageIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::gotoPage);
    }

    public void setRouterListener(LPAnimPPTRouterListener routerListener) {
        this.routerListener = routerListener;
    }

    public void gotoPage(LPAnimChangeModel page) {
        // Stored even when the page is already loaded, so it always holds the most recently
        // requested page for a reload.
        pendingPage = page;
        JsonObject command = command("goto_page");
        command.addProperty("doc_id", page.docId);
        command.addProperty("page", page.page);
        command.addProperty("step", page.step);
        sendMessage(command);
    }

    public void sizeChange() {
        JsonObject command = command("resize");
        command.addProperty("width", getWidth());
        command.addProperty("height", getHeight());
        sendMessage(command);
    }

    private static JsonObject command(String messageType) {
        JsonObject command = new JsonObject();
        command.addProperty("message_type", messageType);
        return command;
    }

    private void sendMessage(JsonObject command) {
        if (pageLoaded) {
            // JSONObject.quote turns the JSON text into a JavaScript string literal, so the page
            // receives a string. The && guard skips the call when the page has not defined
            // onNativeMessage, and the result is ignored.
            evaluateJavascript("window.onNativeMessage && window.onNativeMessage(" + JSONObject.quote(command.toString()) + ")", null);
        }
    }

    /**
     * The page reports its load errors here.
     */
    private void onPageMessage(String json) {
        JsonObject message;
        try {
            // Text that is not a JSON object is ignored.
            message = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        if (!message.has("message_type") || routerListener == null) {
            return;
        }
        if ("load_error".equals(message.get("message_type").getAsString())) {
            // A message without a code reports -1, and one without a message reports an empty
            // description.
            routerListener.onAnimPPTLoadError(message.has("code") ? message.get("code").getAsInt() : -1,
                    message.has("message") ? message.get("message").getAsString() : "");
        }
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so nothing is reported during teardown.
        routerListener = null;
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
        pendingPage = null;
        // With this flag false, any later command is dropped.
        pageLoaded = false;
        super.destroy();
    }

    public class Bridge {
        @JavascriptInterface
        public void postMessage(String json) {
            // JavaScript interface calls run on a web view background thread. post moves the
            // handling to the view's thread, where the listener and state are used.
            post(() -> onPageMessage(json));
        }
    }
}
