/*
 * Starts payments through the WeChat and Alipay SDKs. startWeChatPay builds a PayReq from an order
 * the server provides and hands it to the installed WeChat app, then returns at once. startAliPay
 * runs the blocking PayTask.payV2 on a new thread and sends the result map back to a Handler. That
 * Handler shows a toast for the status and, on success, opens PaySuccessActivity and finishes the
 * calling activity.
 */
package com.lorvito.van.radixe.module.integral.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lorvito.van.radixe.module.integral.PaySuccessActivity;
import com.lorvito.van.radixe.module.integral.model.WxPayOrderInf;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

//支付工具类
public class PaymentHelper {

    //微信开放平台应用的APPID
    public static final String WX_PAY_APP_ID = "WX_PAY_APP_ID_PLACEHOLDER";

    public static void startWeChatPay(Activity activity, WxPayOrderInf wxPayOrderInf) {
        // A null activity or a null order makes the method do nothing, with no toast shown.
        if (activity == null || wxPayOrderInf == null)
            return;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        // Registers with the appid taken from the order, the same value that goes into
        // request.appId below.
        api.registerApp(wxPayOrderInf.appid);
        // Checked after registration; if WeChat is not installed the user sees a toast and no
        // request is sent.
        if (!api.isWXAppInstalled()) {
            IToast.show("你没有安装微信");
            return;
        }
        PayReq request = new PayReq();
        request.appId = wxPayOrderInf.appid;
        request.partnerId = wxPayOrderInf.partnerid;
        request.prepayId = wxPayOrderInf.prepayid;
        request.nonceStr = wxPayOrderInf.noncestr;
        request.timeStamp = wxPayOrderInf.timestamp;
        request.packageValue = wxPayOrderInf.packages;
        request.sign = wxPayOrderInf.sign;
        // The payment outcome is not handled in this method.
        api.sendReq(request);
    }

    //支付宝支付的标志吗
    private static final int SDK_PAY_FLAG = 0;


    public static void startAliPay(Activity activity, String paramsInfo) {
        // The Handler is created on the calling thread, so startAliPay must be called from a
        // thread that has a Looper, normally the main thread. handleMessage then runs on that
        // thread, where it may start activities and finish the current one.
        Handler aliPayResultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            IToast.show("支付成功");
                            // On success the current screen is replaced by PaySuccessActivity with
                            // a fade, and finish closes the activity that started the payment.
                            activity.startActivity(new Intent(activity,PaySuccessActivity.class));
                            activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                            activity.finish();
                        } else {
                            // 判断resultStatus 为非9000则代表可能支付失败
                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（PS：无非就是一个网络时差的问题
                            if (TextUtils.equals(resultStatus, "8000")) {
                                IToast.show("支付结果确认中");
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                IToast.show("支付取消");
                            } else {
                                // 其他值就可以判断为支付失败，包括系统返回的错误
                                IToast.show("支付失败");
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // payV2 blocks until the user leaves the payment flow, so it runs on its own thread rather
        // than on the thread that called startAliPay.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(paramsInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map travels in msg.obj and is cast back to a Map in handleMessage;
                // SDK_PAY_FLAG in what selects that branch.
                aliPayResultHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
