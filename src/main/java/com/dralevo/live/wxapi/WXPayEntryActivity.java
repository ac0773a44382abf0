package com.dralevo.live.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dralevo.live.entity.EventEntity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat starts this screen with the answer to a payment. The answer is posted as the
 * "action_wx_pay" event, 0 paid, 1 failed, 2 cancelled, and the screen closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The prepay id of the order last sent to WeChat, set by the screens that start a payment.
     */
    public static String prepayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent hands the payment answer carried by the launching intent to onResp.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        // The screen shows nothing of its own, so it closes as soon as the intent has been handed
        // over.
        finish();
    }

    /**
     * WeChat requests have no effect here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // WeChat answers 0 paid, -2 cancelled by the user, and any other code failed.
        int result = resp.errCode == 0 ? 0 : resp.errCode == -2 ? 2 : 1;
        EventBus.getDefault().post(new EventEntity("action_wx_pay", result));
    }
}
