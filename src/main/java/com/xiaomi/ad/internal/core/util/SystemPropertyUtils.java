/*
 * Reads Android system properties by reflection on android.os.SystemProperties. Where that class
 * or method is missing, or the call fails, the default is returned.
 */
package com.xiaomi.ad.internal.core.util;

import java.lang.reflect.Method;

public final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    /** An Android system property, or defaultValue when it is unset or can't be read. */
    public static String get(String key, String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
