/*
 * Stand-in for the maker's analytics library (com.xiaomi.analytics): the switch that turns module
 * loading off, the Java system property "analytics.module.loading.disabled", off when unset.
 */
package com.xiaomi.analytics.internal.util;

public final class SystemUtils {
    private SystemUtils() {
    }

    public static boolean isModuleLoadingDisabled() {
        return Boolean.getBoolean("analytics.module.loading.disabled");
    }
}
