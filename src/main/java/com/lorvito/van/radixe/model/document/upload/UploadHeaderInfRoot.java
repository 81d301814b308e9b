package com.lorvito.van.radixe.model.document.upload;

/**
 * Upload instructions: headers plus url, method and key. toString calls header.toString(), so
 * header must be non-null.
 */
public class UploadHeaderInfRoot {
    public UploadHeaderInf header;
    public String url;
    public String method;
    public String key;

    @Override
    public String toString() {
        return "UploadHeaderInfRoot{" +
                "header=" + header.toString() +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
