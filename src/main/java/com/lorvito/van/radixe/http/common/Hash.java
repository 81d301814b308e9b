/*
 * Computes HMAC-SHA256 digests and returns them as hex text.
 */
package com.lorvito.van.radixe.http.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要算法
 */
public class Hash {
    /**
     * HMAC-SHA256 of data under key, as lower-case hex
     */
    public static String hmacSha256(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key and the data are both encoded as UTF-8 bytes.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads each byte to two lower-case hex digits using its unsigned value, so
                // the 32-byte digest always gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Security exceptions are rethrown unchecked, so callers need not handle a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
