/*
 * Holds one public string field with the payment parameters and has no logic.
 */
package com.lorvito.van.radixe.module.integral.model;

//请求支付宝支付的返回
public class AliPayParamsInf {
    public String alipay_params;
}
