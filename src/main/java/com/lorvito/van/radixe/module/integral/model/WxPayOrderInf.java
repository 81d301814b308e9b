/*
 * Carries the signed fields that PaymentHelper.startWeChatPay copies one to one into a PayReq.
 * Every value is a string, timestamp included.
 */
package com.lorvito.van.radixe.module.integral.model;

import com.google.gson.annotations.SerializedName;

//微信支付后返回的支付订单
public class WxPayOrderInf {
    public String appid;
    public String noncestr;
    /**
     * @SerializedName重命名package
     */
    @SerializedName("package")
    public String packages;
    public String partnerid;
    public String prepayid;
    public String sign;
    /**
     * Kept as a string because it is assigned unchanged to PayReq.timeStamp.
     */
    public String timestamp;

    @Override
    public String toString() {
        return "WxPayOrderInf{" +
                "appid='" + appid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", packages='" + packages + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", sign='" + sign + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
