// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi, a billing service).
// No WeChat is reached: a payment answers unpaid (errCode -2, cancelled) unless a test has called
// setNextPayResultForTests. The answer reaches the app as the real one does: by starting the app's
// <package>.wxapi.WXPayEntryActivity, whose handleIntent hands it to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "wxapi_payresp_errcode";
    private static final String EXTRA_PREPAY_ID = "wxapi_payresp_prepayid";
    private static final int UNPAID = -2;
    private static int nextPayResult = UNPAID;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) return false;
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, takeNextPayResult());
                intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, UNPAID);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /**
     * For tests only: the errCode the next payment answers with (0 paid, -1 failed, -2 cancelled).
     */
    public static synchronized void setNextPayResultForTests(int errCode) {
        nextPayResult = errCode;
    }

    private static synchronized int takeNextPayResult() {
        int result = nextPayResult;
        nextPayResult = UNPAID;
        return result;
    }
}
