/*
 * Hashes bytes or UTF-8 text into lower-case hex. Both public methods share digest, which writes
 * each byte as two hex digits.
 */
package com.xiaomi.ad.internal.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class HashUtils {
    private HashUtils() {
    }

    /** Lower-case hex MD5 of the bytes, "" when it can't be made. */
    public static String md5(byte[] data) {
        return digest("MD5", data);
    }

    /** Lower-case hex SHA-1 of the text's UTF-8 bytes, for ids that leave the device. */
    public static String hash(String text) {
        return digest("SHA-1", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                // b & 0xff turns a byte such as -1 into 255, which prints as ff, and %02x pads
                // 0x0a to 0a; so MD5 always gives 32 characters and SHA-1 always gives 40.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // An unavailable algorithm gives the empty string instead of an exception.
            return "";
        }
    }
}
