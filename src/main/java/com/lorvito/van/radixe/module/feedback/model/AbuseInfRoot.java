/*
 * Holds the reason list found under the response data's abuse_list field.
 */
package com.lorvito.van.radixe.module.feedback.model;

import java.util.List;

public class AbuseInfRoot {
    public List<AbuseInf> abuse_list;
}
