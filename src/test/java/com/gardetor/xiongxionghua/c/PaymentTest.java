/*
 * Payments run two ways. pagePays goes through the page bridge and reads the script the web view
 * loaded last through Robolectric's shadow. The other way calls PayManager, WechatPayment or
 * WXPayEntryActivity directly with a Recorder that logs each callback. setUp gives every test a
 * new activity, web view and bridge. tearDown clears the PayTask test result so one test's Alipay
 * answer does not reach the next.
 */
package com.gardetor.xiongxionghua.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.gardetor.xiongxionghua.c.b.PayInfo;
import com.gardetor.xiongxionghua.wxapi.WXPayEntryActivity;
import com.quavafen.testing.LocalServerRule;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A page pays through the JS bridge; PayManager's answer comes back as the page's callback_js. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private WebView webView;
    private WebAppInterface bridge;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        bridge = new WebAppInterface(activity);
        bridge.setWebView(webView);
    }

    @After
    public void tearDown() {
        PayTask.setResultForTest(null);
    }

    /** The page's pay call; returns the callback the page then gets. */
    private String pagePays(int payType) {
        // Each callback key names a page function. The asserts show them coming back as
        // "javascript:" plus that function.
        bridge.pay("{\"paytype\":" + payType + ",\"payinfo\":\"order=1\",\"start_callback_js\":\"payStart()\","
                + "\"success_callback_js\":\"paySuccess()\",\"fail_callback_js\":\"payFail()\","
                + "\"wait_confirm_callback_js\":\"payWait()\"}");
        // The wait ends once the last loaded URL is not the start callback, and that URL is
        // returned as the page's answer.
        LocalServerRule.await(() -> !"javascript:payStart()".equals(shadowOf(webView).getLastLoadedUrl()));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void alipayStandInLeavesTheOrderUnpaid() {
        // With no test result set, the Alipay path ends in the fail callback.
        assertEquals("javascript:payFail()", pagePays(PayType.TYPE_ALIPAY));
    }

    @Test
    public void alipayAnswerPicksTheCallback() {
        // resultStatus 9000 leads to the success callback and 8000 to the wait-confirm callback.
        PayTask.setResultForTest(Collections.singletonMap("resultStatus", "9000"));
        assertEquals("javascript:paySuccess()", pagePays(PayType.TYPE_ALIPAY));
        PayTask.setResultForTest(Collections.singletonMap("resultStatus", "8000"));
        assertEquals("javascript:payWait()", pagePays(PayType.TYPE_ALIPAY));
    }

    @Test
    public void wechatCannotPayWithoutTheWechatApp() {
        // With no WeChat app on the device, the payment ends in the fail callback.
        assertEquals("javascript:payFail()", pagePays(PayType.TYPE_WECHAT));
    }

    @Test
    public void simplePaymentReportsSuccess() {
        assertEquals("javascript:paySuccess()", pagePays(PayType.TYPE_SIMPLE));
    }

    /** A payment from a PayInfo alone has no Activity: the simple payment needs none. */
    @Test
    public void aSimplePaymentWithoutAnActivityPays() {
        Recorder recorder = new Recorder();
        PayInfo info = new PayInfo();
        info.setPayType(PayType.TYPE_SIMPLE);
        // This PayManager gets only a callback, and pay(PayInfo) takes no Activity.
        new PayManager(recorder).pay(info);
        // The result reaches the Recorder only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success"), recorder.results);
    }

    /** A pay type the app does not know, after a payment with the same PayManager, pays through no channel. */
    @Test
    public void anUnknownPayTypeDoesNotReuseTheLastChannel() {
        Recorder recorder = new Recorder();
        PayManager manager = new PayManager(recorder);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first call, paytype 0, gives the single success. Paytype 3 must add nothing to the
        // list.
        manager.pay("{\"paytype\":0}", activity);
        manager.pay("{\"paytype\":3}", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success"), recorder.results);
    }

    /** WeChat hands its answer to WXPayEntryActivity, which passes it to the payment that sent the request. */
    @Test
    public void wechatResultReachesThePayCallback() {
        Recorder recorder = new Recorder();
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            WechatPayment payment = new WechatPayment(RuntimeEnvironment.getApplication());
            payment.callback = recorder;
            // Setting waiting directly takes the place of sendReq, so the entry activity finds
            // this payment.
            WechatPayment.waiting = payment; // as after sendReq: WeChat itself is not on the device
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            // ERR_OK must record success and ERR_USER_CANCEL failed. The entry activity finishes
            // in both cases.
            entry.onResp(resp);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(entry.isFinishing());
        }
        // This last answer must add nothing, so the list stays at two entries.
        entryWithoutPayment();
        assertEquals(List.of("success", "failed"), recorder.results);
    }

    /** An answer with no payment waiting reaches nobody. */
    private static void entryWithoutPayment() {
        PayResp resp = new PayResp();
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Recorder implements PayCallback {
        /**
         * Callbacks are logged in call order as "wait", "success" or "failed". The error passed to
         * onPayFailed is not kept.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onPayWaitConfirm() {
            results.add("wait");
        }

        @Override
        public void onPaySuccess() {
            results.add("success");
        }

        @Override
        public void onPayFailed(Throwable error) {
            results.add("failed");
        }
    }
}
