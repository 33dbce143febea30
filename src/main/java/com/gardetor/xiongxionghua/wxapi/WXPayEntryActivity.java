/*
 * Receives results that the WeChat SDK sends back to the app by intent and passes payment
 * responses onward. onCreate builds the IWXAPI and hands it the launching intent, onNewIntent
 * hands it any later intent, and the SDK then calls onReq or onResp on this activity. Every
 * response closes the activity, whatever its type.
 */
package com.gardetor.xiongxionghua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.c.WechatPayment;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Needed when this instance is brought back with a new result intent, which onCreate never
        // sees.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 支付结果交给发起支付的WechatPayment，由它回调PayCallback
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayment.onPayResp(baseResp);
        }
        finish();
    }
}
