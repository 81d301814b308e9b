/*
 * Envelope around a typed payload in data, plus a status code and message; toString quotes data
 * using data's own toString.
 */
package com.lorvito.van.radixe.model.http;

/**
 * Generic response envelope. code stays -1 when absent.
 */
public class JsonRootBean<T> {
    public int code = -1;
    public T data;
    public String msg;

    @Override
    public String toString() {
        return "JsonRootBean{" +
                "code=" + code +
                ", data='" + data + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
