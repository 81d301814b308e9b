/*
 * Signs requests by hashing the counter, URL and parameter string with a key made of the user's
 * token plus SECRET.
 */
package com.lorvito.van.radixe.http.common;

import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.http.ParameterMap;

@SuppressWarnings("all")
public class GeneralMethods {
    private static final String SECRET = "YOUR_API_SECRET";

    // 生成数字签名
    public static String genParameterDigest(ParameterMap params, String URL, int count) {
        // For example, count 3, URL "/list" and parameter string "a=1" give "3+/list+a=1".
        String strToEncode = count + "+" + URL + "+" + params.parameterToString();
        return Hash.hmacSha256(strToEncode, SharedData.userLogin.token + SECRET).toLowerCase();
    }
}
