/*
 * Checks how WXPayEntryActivity handles payment results. pay builds a fresh activity for each
 * result, hands it a PayResp with the given error code, and runs the main looper so queued posts
 * and toasts take effect. The test watches the pay_success channel of LiveDataBus and counts
 * against a baseline, since the channel may already hold a value.
 */
package com.baijiayun.nianshu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nj.baijiayun.basic.utils.LiveDataBus;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private static WXPayEntryActivity pay(int errCode) {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        activity.onResp(resp);
        // Without this idle, work the activity posted to the main thread would not have run when
        // the counts and toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void successPostsPaySuccessAndCancelDoesNot() {
        List<Object> posted = new ArrayList<>();
        // observeForever may deliver the channel's current value at once, so the looper is idled
        // and the count taken as a baseline before any payment.
        LiveDataBus.get().with("pay_success").observeForever(posted::add);
        shadowOf(Looper.getMainLooper()).idle();
        int before = posted.size();

        // In the WeChat SDK, -2 is the user-cancel code and 0 is success; a cancel must add
        // nothing to the channel yet still show its toast and finish.
        WXPayEntryActivity cancelled = pay(-2);
        assertEquals(before, posted.size());
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        WXPayEntryActivity paid = pay(0);
        assertEquals(before + 1, posted.size());
        // A success posts Boolean.TRUE on the channel, exactly once.
        assertEquals(Boolean.TRUE, posted.get(posted.size() - 1));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(paid.isFinishing());
    }
}
