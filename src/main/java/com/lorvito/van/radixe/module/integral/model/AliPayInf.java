/*
 * Data for one price option, plus a selection flag for the UI that starts false.
 */
package com.lorvito.van.radixe.module.integral.model;

public class AliPayInf {
    public int price_id;
    public String name;
    public float priceCNY;
    public float hotpot;
    public boolean isChoose = false;//是否选中
}
