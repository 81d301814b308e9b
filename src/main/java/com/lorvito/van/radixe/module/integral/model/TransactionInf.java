/*
 * Balance-change record with an amount, a message, two timestamps and an id. Its natural ordering
 * puts newer records first, and toString prints every field.
 */
package com.lorvito.van.radixe.module.integral.model;

//余额变动模型
public class TransactionInf implements Comparable<TransactionInf> {
    public float change;
    public String msg;
    public long time_created;
    public long time_updated;
    public int transaction_id;

    @Override
    public String toString() {
        return "TransactionInf{" +
                "change=" + change +
                ", msg='" + msg + '\'' +
                ", time_created=" + time_created +
                ", time_updated=" + time_updated +
                ", transaction_id=" + transaction_id +
                '}';
    }

    @Override
    public int compareTo(TransactionInf o) {
        // Sorts in descending order of time_created: a record created at 200 sorts before one
        // created at 100, and equal times compare as 0.
        if (this.time_created > o.time_created) {
            return -1;
        } else {
            return this.time_created < o.time_created ? 1 : 0;
        }
    }
}
