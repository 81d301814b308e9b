/*
 * Holds a term and its termChar as strings; both start empty rather than null.
 */
package com.lorvito.van.radixe.model;

public class TermInf {
    public String term = "";
    public String termChar = "";
    @Override
    public String toString() {
        return "TermInf{" +
                "term='" + term + '\'' +
                ", termChar='" + termChar + '\'' +
                '}';
    }
}
