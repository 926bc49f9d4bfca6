/*
 * Hosts the animated PPT player page in a web view and relays JSON messages both ways. The web
 * view client keeps the load state in pageLoaded and loadFailed: onPageStarted clears both, while
 * onReceivedError or a "load_error" page message sets loadFailed. onPageFinished marks the page
 * loaded only when no error came, then tells the router listener and has the presenter send its
 * init message and held frames. Outgoing commands are JSON objects with a message_type, passed to
 * receiveMessage, which drops them until the page has loaded. Page messages come in through
 * Bridge, are posted to the view's message queue and are dispatched by message_type to the router
 * listener.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.BJWebViewImpl;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * The animated PPT: the H5 player page in a web view. The page and this view talk in JSON
 * messages with a "message_type". The page posts its messages to the bridge object "bjy"
 * (bjy.postMessage(json)); this view hands its commands, and through the presenter the room's
 * doc and page frames, to the page's window.onNativeMessage(json).
 */
public class LPAnimPPTView extends BJWebViewImpl implements LPAnimRouterListener {
    /**
     * The page calls this global name, so it must match the bjy.postMessage calls in the page's
     * script.
     */
    private static final String BRIDGE_NAME = "bjy";

    private LPAnimPPTRequestListener routerListener;
    private LPAnimPPTReceivePresenter presenter;
    private PPTView.WebViewOpenFileChooseListener fileChooseListener;
    private boolean isPreviewDoc;
    private boolean isH5PPT;
    private boolean pageLoaded;
    private boolean loadFailed;

    /**
     * The page reads the room and the user from its URL (see PPTWhiteboardController), so the
     * room itself is not kept.
     */
    public LPAnimPPTView(Context context, LiveRoom liveRoom) {
        super(context);
        enableCache();
        // Registers the bridge under BRIDGE_NAME, the name the page posts its messages to.
        enableJavaScript(new Bridge(), BRIDGE_NAME);
        setWebViewClient(new BJWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Both flags are cleared on every load start, so a reload starts unloaded and an
                // error from an earlier load cannot stop the new load from finishing; until then
                // receiveMessage drops everything.
                pageLoaded = false;
                loadFailed = false;
                if (routerListener != null) {
                    routerListener.onAnimPPTLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // a failed load also finishes; it has been reported as an error already
                if (loadFailed) {
                    return;
                }
                // Set before presenter.onViewReady, or its init message and held frames would be
                // dropped by receiveMessage; from now on the presenter sees isPageLoaded true and
                // sends frames straight through.
                pageLoaded = true;
                if (routerListener != null) {
                    routerListener.animPPTFinishFeedBack();
                }
                if (presenter != null) {
                    presenter.onViewReady();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Set first, so the onPageFinished that follows a failed load skips the ready
                // path.
                loadFailed = true;
                if (routerListener != null) {
                    routerListener.animPPTErrorFeedBack(errorCode, description);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             android.webkit.WebChromeClient.FileChooserParams params) {
                // Returning false lets the web view handle the chooser itself; returning true
                // means the listener takes filePathCallback and must answer it.
                if (fileChooseListener == null) {
                    return false;
                }
                fileChooseListener.onShowFileChooser(filePathCallback);
                return true;
            }
        });
    }

    public void setRouterListener(LPAnimPPTRequestListener routerListener) {
        this.routerListener = routerListener;
    }

    public void setPPTPresenter(LPAnimPPTReceivePresenter presenter) {
        this.presenter = presenter;
    }

    public void setWebViewOpenFileChooseListener(PPTView.WebViewOpenFileChooseListener fileChooseListener) {
        this.fileChooseListener = fileChooseListener;
    }

    public void setPreviewDoc(boolean previewDoc) {
        isPreviewDoc = previewDoc;
    }

    public boolean isPreviewDoc() {
        return isPreviewDoc;
    }

    public void setIsH5PPT(boolean isH5PPT) {
        this.isH5PPT = isH5PPT;
        // Before the page loads this command is dropped, but the flag is still kept and reaches
        // the page in the presenter's init message through isH5PPT().
        sendCommand("is_h5_ppt", "enable", isH5PPT);
    }

    public boolean isH5PPT() {
        return isH5PPT;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Whether this user may turn the page's pages.
     */
    public void setPPTCanState(boolean canState) {
        // Sent only to a loaded page; the value is not stored, so a call made before the load does
        // not reach the page.
        sendCommand("can_state", "enable", canState);
    }

    /**
     * Whether this user's page turns are synchronised to the room.
     */
    public void setPageChangeSync(boolean pageChangeSync) {
        sendCommand("page_change_sync", "enable", pageChangeSync);
    }

    public void sizeChange() {
        // Width and height are the view's size in pixels, zero before the view has been laid out.
        JsonObject command = command("resize");
        command.addProperty("width", getWidth());
        command.addProperty("height", getHeight());
        receiveMessage(command.toString());
    }

    public void gotoPage(String docId, int page) {
        JsonObject command = command("goto_page");
        command.addProperty("doc_id", docId);
        command.addProperty("page", page);
        receiveMessage(command.toString());
    }

    @Override
    public void gotoNextPage() {
        receiveMessage(command("next_page").toString());
    }

    @Override
    public void gotoPrevPage() {
        receiveMessage(command("prev_page").toString());
    }

    @Override
    public void onRecordChange(LPJsonModel jsonModel) {
        JsonObject command = command("h5_record");
        // jsonModel.data is put under "data" as it is; Gson stores a null element as JSON null.
        command.add("data", jsonModel.data);
        receiveMessage(command.toString());
    }

    @Override
    public void setH5PlayMode(LPConstants.H5PlayMode h5PlayMode) {
        JsonObject command = command("h5_play_mode");
        // The page receives the enum constant's name, so renaming a constant changes the mode
        // string sent.
        command.addProperty("mode", h5PlayMode.name());
        receiveMessage(command.toString());
    }

    @Override
    public void setMaxPage(int maxPage) {
        JsonObject command = command("max_page");
        command.addProperty("page", maxPage);
        receiveMessage(command.toString());
    }

    /**
     * Hands a message to the page; nothing arrives before the page has loaded.
     */
    public void receiveMessage(String json) {
        // Dropped rather than queued: frames that must survive the load are held by the presenter
        // instead.
        if (!pageLoaded) {
            return;
        }
        // JSONObject.quote turns the JSON text into a quoted, escaped string literal, so the page
        // receives a string it parses itself; the && guard skips the call when the page defines no
        // onNativeMessage, and the result is ignored.
        evaluateJavascript("window.onNativeMessage && window.onNativeMessage(" + JSONObject.quote(json) + ")", null);
    }

    private static JsonObject command(String messageType) {
        JsonObject command = new JsonObject();
        command.addProperty("message_type", messageType);
        return command;
    }

    private void sendCommand(String messageType, String key, boolean value) {
        JsonObject command = command(messageType);
        command.addProperty(key, value);
        receiveMessage(command.toString());
    }

    /**
     * A message of the page: its load error, a finished page turn, a new page count, a request
     * for the document's records, or whether double taps may zoom.
     */
    private void onPageMessage(String json) {
        // Without a listener every page message is dropped, a load_error included, so loadFailed
        // stays unset in that case.
        if (routerListener == null) {
            return;
        }
        JsonObject message;
        // Text that does not parse as JSON is ignored.
        try {
            message = LPJsonUtils.toJsonObject(json);
        } catch (Exception e) {
            return;
        }
        if (message == null || !message.has("message_type")) {
            return;
        }
        switch (message.get("message_type").getAsString()) {
            case "load_error":
                // Marks the load as failed so a later onPageFinished does not mark the page loaded
                // or report a finish; "code" is read as required, "message" defaults to empty.
                loadFailed = true;
                routerListener.animPPTErrorFeedBack(message.get("code").getAsInt(), message.has("message") ? message.get("message").getAsString() : "");
                break;
            case "page_change_end":
                // Builds the model from the whole message object.
                LPAnimPPTPageChangeEndModel model = LPJsonUtils.parseJsonObject(message, LPAnimPPTPageChangeEndModel.class);
                // the page reports pages inside the document
                model.useRelativePage = true;
                // All three calls get the same model, in this order: current whiteboard, its
                // shapes, then the finish report.
                routerListener.setCurrentWhiteboard(model);
                routerListener.requestPageAllShapes(model);
                routerListener.onH5PageChangeFinish(model);
                break;
            case "page_count_change":
                // Both doc_id and total_page are read as required fields.
                routerListener.onH5PageCountChange(message.get("doc_id").getAsString(), message.get("total_page").getAsInt());
                break;
            case "records_all_req":
                routerListener.onRecordsAllReq(message.get("doc_id").getAsString());
                break;
            case "double_tap_enable":
                routerListener.onDoubleTapEnableChange(message.get("enable").getAsBoolean());
                break;
            default:
                break;
        }
    }

    @Override
    public void destroy() {
        // Listeners and pageLoaded are cleared before teardown, so bridge posts that still arrive
        // find no listener and receiveMessage does nothing.
        routerListener = null;
        presenter = null;
        fileChooseListener = null;
        pageLoaded = false;
        super.destroy();
    }

    /**
     * The object the page calls; its calls arrive off the main thread.
     */
    public class Bridge {
        @JavascriptInterface
        public void postMessage(String json) {
            // JavaScript interface calls run on a background thread; post moves the work onto the
            // view's thread, where the load flags and listeners are otherwise used.
            post(() -> onPageMessage(json));
        }
    }
}
