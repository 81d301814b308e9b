package com.lorvito.van.radixe.module.integral.utils;

import java.util.Map;

//支付宝支付结果
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * rawResult is what PayTask.payV2 returns, keyed "resultStatus" and "result". A null result
     * leaves both null, which counts as a failed payment.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
