/*
 * Serializable ad record: id, url, res_url and an insert_before value.
 */
package com.lorvito.van.radixe.model.document;

import java.io.Serializable;

public class AdInf implements Serializable {
    public String url;
    public int ad_id;
    public int insert_before;
    public String res_url;
}
