/*
 * Holds HTTP header values for Gson, whose @SerializedName annotations map hyphenated keys such as
 * Content-Length, which cannot be Java identifiers, onto underscore fields.
 */
package com.lorvito.van.radixe.model.document.upload;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadHeaderInf implements Serializable {
    public String Host;
    @SerializedName("Content-Length")
    public long Content_Length;
    @SerializedName("x-cos-acl")
    public String x_cos_acl;
    @SerializedName("Cache-Control")
    public String Cache_Control;
    public String Authorization;

    @Override
    public String toString() {
        // toString writes the Authorization value in full, so logging this object prints that
        // header.
        return "UploadHeaderInf{" +
                "Host='" + Host + '\'' +
                ", Content_Length=" + Content_Length +
                ", x_cos_acl='" + x_cos_acl + '\'' +
                ", Cache_Control='" + Cache_Control + '\'' +
                ", Authorization='" + Authorization + '\'' +
                '}';
    }
}
