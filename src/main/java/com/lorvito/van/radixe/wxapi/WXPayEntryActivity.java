/*
 * Receives payment results from the WeChat SDK. onCreate and onNewIntent pass the intent to an
 * IWXAPI, which calls back onResp. onResp shows a toast for the outcome, opens PaySuccessActivity
 * and closes PayActivity on success, and then finishes.
 */
package com.lorvito.van.radixe.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.module.integral.PayActivity;
import com.lorvito.van.radixe.module.integral.PaySuccessActivity;
import com.lorvito.van.radixe.module.integral.utils.PaymentHelper;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信把 PaymentHelper.startWeChatPay 发起的支付结果交给这里
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from PaymentHelper, the same class that starts the payment.
        api = WXAPIFactory.createWXAPI(this, PaymentHelper.WX_PAY_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the result now being handled when this activity
        // instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 0 为支付成功：打开成功页并关闭支付界面，如同支付宝的 9000；-2 为用户取消，其它为失败
     */
    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type show nothing but still reach finish below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                IToast.show("支付成功");
                startActivity(new Intent(this, PaySuccessActivity.class));
                PayActivity.closePage();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                IToast.show("支付取消");
            } else {
                IToast.show("支付失败");
            }
        }
        // Finishes in every case, because the screen only relays the result and has nothing of its
        // own to show.
        finish();
    }
}
