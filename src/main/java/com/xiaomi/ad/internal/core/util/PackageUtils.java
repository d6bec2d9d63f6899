/*
 * Looks up an installed package through the package manager. A lookup that isn't found, or any
 * other exception, becomes null, so callers test for null and need not catch anything.
 */
package com.xiaomi.ad.internal.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class PackageUtils {
    private PackageUtils() {
    }

    /** The installed package's info, null when it isn't installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }
}
