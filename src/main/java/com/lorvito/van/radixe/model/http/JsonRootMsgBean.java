/*
 * The same envelope without a payload: code defaults to -1 and msg to empty.
 */
package com.lorvito.van.radixe.model.http;

public class JsonRootMsgBean {
    public int code = -1;
    public String msg = "";

    @Override
    public String toString() {
        return "JsonRootMsgBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
