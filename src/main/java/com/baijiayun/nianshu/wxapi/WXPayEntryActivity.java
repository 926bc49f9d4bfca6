/*
 * Receives the WeChat Open SDK payment callback, turns its error code into a toast and a success
 * event, then closes itself. Both onCreate and onNewIntent hand the launching intent to the
 * IWXAPI, which calls back onResp. onResp only posts the code to the handler, and the handler does
 * the UI work and finishes the activity on the main thread.
 */
package com.baijiayun.nianshu.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nj.baijiayun.basic.utils.LiveDataBus;
import com.nj.baijiayun.logger.log.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Title: WXPayEntryActivity
 * <p>
 * Description: 微信回调
 * </p>
 **/
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate, so onNewIntent relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the callback being handled now.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Incoming requests are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * description: 支付后回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Message message = new Message();
        message.what = 1;
        // The int error code is boxed into obj here and unboxed again in handleMessage.
        message.obj = baseResp.errCode;
        handler.sendMessage(message);
    }

    /**
     * Built during construction on the main thread, so it binds to the main looper and
     * handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                int payStatus = (int) message.obj;
                switch (payStatus) {
                    case 0:
                        Logger.log("payStatus-->wx success");
                        // Only code 0 publishes the pay_success event, so subscribers hear of
                        // success and of nothing else.
                        LiveDataBus.get().with("pay_success").postValue(Boolean.TRUE);
                        Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(WXPayEntryActivity.this, "用户取消支付", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Logger.log("payStatus-->wx fail");
                        Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            // Runs for every message, including any whose what is not 1, so the activity closes
            // after one callback whatever the outcome.
            finish();
        }
    };

}
