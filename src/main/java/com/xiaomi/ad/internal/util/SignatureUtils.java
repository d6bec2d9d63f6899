/*
 * Signs request parameters with a shared secret; the order in which the caller added them doesn't
 * change the result.
 */
package com.xiaomi.ad.internal.util;

import com.xiaomi.ad.internal.core.util.HashUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

public final class SignatureUtils {
    private SignatureUtils() {
    }

    /**
     * MD5 hex of the params as name=value joined by '&' in name order, followed by the secret.
     */
    public static String sign(List<NameValuePair> params, String secret) {
        // Sorts a copy, so the caller's list keeps its own order.
        List<NameValuePair> sorted = new ArrayList<>(params);
        sorted.sort(Comparator.comparing(NameValuePair::getName));
        StringBuilder text = new StringBuilder();
        for (NameValuePair pair : sorted) {
            // Example: b=2 and a=1 give the text a=1&b=2& followed by the secret, so the secret
            // comes after a trailing '&'; a null value is appended as the text null.
            text.append(pair.getName()).append('=').append(pair.getValue()).append('&');
        }
        text.append(secret);
        return HashUtils.md5(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
