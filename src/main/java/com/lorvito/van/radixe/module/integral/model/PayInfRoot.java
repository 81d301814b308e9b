/*
 * Wraps the list of price options that PayInfAdapter shows as AliPayInf cells.
 */
package com.lorvito.van.radixe.module.integral.model;

import java.util.List;

public class PayInfRoot {
    public List<AliPayInf> prices;
}
