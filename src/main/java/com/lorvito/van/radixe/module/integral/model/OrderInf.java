/*
 * Three public fields, name, total amount and order id, with no behaviour.
 */
package com.lorvito.van.radixe.module.integral.model;

//订单模型
public class OrderInf {
    public String name;
    public float total_amount;
    public String order_id;
}
