/*
 * One report reason from the server: numeric id and label text.
 */
package com.lorvito.van.radixe.module.feedback.model;

public class AbuseInf {
    public int abuse_list_id;
    public String reason;
}
