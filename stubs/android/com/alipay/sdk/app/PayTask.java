/*
 * Stand-in for the Alipay SDK's PayTask, a billing service. The real SDK can't run here: under
 * Robolectric it answers "5000" (a repeated request, by its clock) or goes to Alipay's gateway on
 * the internet. This one pays nothing: the user leaves the payment unpaid ("6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment ends; here it ends at once, unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
