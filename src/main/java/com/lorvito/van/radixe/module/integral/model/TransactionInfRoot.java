/*
 * Wraps a list of TransactionInf records, such as the rows that IntegralInfListAdapter shows.
 */
package com.lorvito.van.radixe.module.integral.model;

import java.util.List;

//金额变动
public class TransactionInfRoot {
    public List<TransactionInf> transactions;
}
