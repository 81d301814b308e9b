/*
 * Pairs an UploadHeaderInf with the request target and verb; toString nests the header's own
 * toString, so both print together.
 */
package com.lorvito.van.radixe.model.document.upload;

/**
 * Upload instructions: headers plus url, method and key.
 */
public class UploadHeaderInfRoot {
    public UploadHeaderInf header;
    public String url;
    public String method;
    public String key;

    @Override
    public String toString() {
        return "UploadHeaderInfRoot{" +
                "header=" + header +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
