/*
 * Reads device facts: the language and country of the JVM's default locale, and the advertising id
 * from secure settings.
 */
package com.xiaomi.ad.internal.core.util;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getLanguage() {
        // Read at each call, so a change to the default locale is seen on the next call.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** The advertising id that the device keeps in its secure settings, "" where it keeps none. */
    public static String getAdvertisingId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
