/*
 * Assembles the JSON payloads an ad request carries: device facts such as screen size, build
 * strings and build channel; user facts such as hashed device identifiers, locale, carrier
 * customization, network type and advertising id; and per-slot request arrays for feed and splash
 * ads. buildEncodedRequest nests the device and user objects under one outer object and returns it
 * as URL-safe, unwrapped Base64. Screen sizes, the hashed IMEI and the hashed MAC are cached in
 * static fields, so every instance in the process shares the first values read. Each builder
 * catches JSON and system-service exceptions and returns whatever it had filled so far.
 */
package com.xiaomi.ad.internal.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.internal.core.util.DeviceUtils;
import com.xiaomi.ad.internal.core.util.HashUtils;
import com.xiaomi.ad.internal.core.util.NetworkUtils;
import com.xiaomi.ad.internal.core.util.SystemPropertyUtils;
import com.xiaomi.analytics.internal.util.BuildInfo;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdRequestBuilder {
    /**
     * The tag and template ids used by the feed and splash arrays are static and non-final, so a
     * change is seen by every builder.
     */
    private static String feedTagId = "1.10.a.1";
    private static String splashTagId = "1.17.a.1";
    private static String feedTemplateId = "6.1";
    private static String splashTemplateId = "5.1";
    /**
     * Process-wide caches where an empty string or zero means "not read yet", so a failed or empty
     * read is tried again on the next call.
     */
    private static String cachedImei = "";
    private static String cachedMac = "";
    private static int screenShortSide = 0;
    private static int screenLongSide = 0;
    /**
     * Keeps the application context rather than the caller's, so a builder held in a field does
     * not keep an Activity alive.
     */
    private Context appContext;

    public AdRequestBuilder(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Width is always the shorter screen side and height the longer one, whatever the orientation,
     * so a 1920x1080 landscape display is sent as 1080 wide and 1920 high.
     */
    public JSONObject buildDeviceInfo() {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("screenWidth", getScreenShortSide());
            deviceJson.put("screenHeight", getScreenLongSide());
            deviceJson.put("screenDensity", "" + this.appContext.getResources().getDisplayMetrics().density);
            deviceJson.put("model", Build.MODEL);
            deviceJson.put("device", Build.DEVICE);
            deviceJson.put("androidVersion", Build.VERSION.RELEASE);
            deviceJson.put("miuiVersion", Build.VERSION.INCREMENTAL);
            deviceJson.put("bc", getInterType());
            // Locale.US makes the lowercasing independent of the device language, so for example a
            // Turkish locale cannot change how "I" is lowercased.
            deviceJson.put("make", Build.MANUFACTURER.toLowerCase(Locale.US));
            deviceJson.put("isInter", BuildInfo.isInternational());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceJson;
    }

    /**
     * Larger device summary that sends the incremental build string under two keys and an empty
     * iOS field, and joins the two sides as a resolution, e.g. "1080*1920".
     */
    public JSONObject buildExtendedDeviceInfo() {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("model", Build.MODEL);
            deviceJson.put("device", Build.DEVICE);
            deviceJson.put("androidVersion", Build.VERSION.RELEASE);
            deviceJson.put("buildVersion", Build.VERSION.INCREMENTAL);
            deviceJson.put("miuiVersion", Build.VERSION.INCREMENTAL);
            deviceJson.put("bc", getInterType());
            deviceJson.put("iosVersion", "");
            deviceJson.put("screenWidth", getScreenShortSide());
            deviceJson.put("screenHeight", getScreenLongSide());
            deviceJson.put("screenDensity", "" + this.appContext.getResources().getDisplayMetrics().density);
            deviceJson.put("screenResolution", getScreenShortSide() + "*" + getScreenLongSide());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceJson;
    }

    private JSONObject buildLegacyDeviceInfo() {
        return buildExtendedDeviceInfo();
    }

    /**
     * Checks alpha, then stable, then development, and the first match wins; a build that matches
     * none yields an empty string.
     */
    private static String getInterType() {
        if (BuildInfo.isAlphaBuild()) {
            return "A";
        }
        if (BuildInfo.isStableBuild()) {
            return "S";
        }
        if (BuildInfo.isDevelopmentBuild()) {
            return "D";
        }
        return "";
    }

    /**
     * Converts the NetworkUtils result into the label sent in the request; NONE, null and any
     * other value all become an empty string.
     */
    private String getNetworkType() {
        NetworkType type = NetworkUtils.getNetworkType(this.appContext);
        if (type != null) {
            if (type == NetworkType.WIFI)
                return "wifi";
            if (type == NetworkType.MN2G)
                return "2g";
            if (type == NetworkType.MN3G)
                return "3g";
            if (type == NetworkType.MN4G)
                return "4g";
        }
        return "";
    }

    /**
     * The side length is computed once per process, but a zero result is not kept, so a display
     * that is not measured yet is read again on the next call.
     */
    private int getScreenShortSide() {
        if (screenShortSide == 0)
            screenShortSide = Math.min(this.appContext.getResources().getDisplayMetrics().widthPixels, this.appContext.getResources().getDisplayMetrics().heightPixels);
        return screenShortSide;
    }

    private int getScreenLongSide() {
        if (screenLongSide == 0)
            screenLongSide = Math.max(this.appContext.getResources().getDisplayMetrics().widthPixels, this.appContext.getResources().getDisplayMetrics().heightPixels);
        return screenLongSide;
    }

    /**
     * Caches a hash of the telephony device id. If the id is empty, a fixed built-in number is
     * hashed only when SdkConfig.DEBUG is on; otherwise the cache stays empty and the lookup is
     * repeated next time. Any exception, such as a SecurityException, leaves the cache as it was.
     */
    private String getImei() {
        if (TextUtils.isEmpty(cachedImei)) {
            try {
                TelephonyManager tm = (TelephonyManager)this.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                if (!TextUtils.isEmpty(imei))
                    cachedImei = HashUtils.hash(imei);
                else if (SdkConfig.DEBUG)
                    cachedImei = HashUtils.hash("865182020044514");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedImei;
    }

    /**
     * Uses the same caching as the IMEI, for the Wi-Fi MAC address; an empty address or any
     * failure leaves the cache empty, so Wi-Fi is queried again.
     */
    private String getMacAddress() {
        if (TextUtils.isEmpty(cachedMac)) {
            try {
                WifiManager wifi = ((WifiManager)this.appContext.getSystemService(Context.WIFI_SERVICE));
                WifiInfo info = wifi.getConnectionInfo();
                String mac = info.getMacAddress();
                if (!TextUtils.isEmpty(mac))
                    cachedMac = HashUtils.hash(mac);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedMac;
    }

    /**
     * This is the user object that buildEncodedRequest sends; the customization field reads the
     * "ro.carrier.name" system property, with "" passed as the fallback.
     */
    public final JSONObject buildUserInfo() {
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("imei", getImei());
            userJson.put("mac", getMacAddress());
            userJson.put("language", DeviceUtils.getLanguage());
            userJson.put("country", DeviceUtils.getCountry());
            userJson.put("customization", SystemPropertyUtils.get("ro.carrier.name", ""));
            userJson.put("netstate", getNetworkType());
            userJson.put("idfa", DeviceUtils.getAdvertisingId(this.appContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userJson;
    }

    /**
     * Identifiers are lowercased here, the same network label fills both serviceProvider and
     * connectionType, and every call adds a new triggerId.
     */
    private JSONObject buildFullUserInfo() {
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("imei", this.getImei().toLowerCase());
            userJson.put("ifa", "");
            userJson.put("idfa", DeviceUtils.getAdvertisingId(this.appContext));
            userJson.put("mac", this.getMacAddress().toLowerCase());
            userJson.put("language", DeviceUtils.getLanguage());
            userJson.put("country", DeviceUtils.getCountry());
            userJson.put("serviceProvider", getNetworkType());
            userJson.put("connectionType", getNetworkType());
            userJson.put("ip", NetworkUtils.getIpAddress());
            userJson.put("triggerId", generateTriggerId().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userJson;
    }

    /**
     * Hashes the current millisecond count plus a fraction in [0, 1) drawn from a Random seeded
     * with that same count; two calls within one millisecond therefore hash the same string.
     */
    private static String generateTriggerId() {
        long currentTime = System.currentTimeMillis();
        Random random = new Random(currentTime);
        double randomValue = currentTime + random.nextDouble();
        String input = String.valueOf(randomValue);
        return HashUtils.hash(input);
    }

    private JSONObject buildExtendedUserInfo() {
        return buildFullUserInfo();
    }

    /**
     * Builds one feed entry asking for up to 10 ads, with a single 180x180 template in an array
     * and an empty slots array.
     */
    private static JSONArray buildFeedRequestArray() {
        JSONArray adsArray = new JSONArray();
        try {
            JSONObject adRequestJson = new JSONObject();
            adRequestJson.put("tagId", feedTagId);
            adRequestJson.put("adsCount", 10);
            JSONObject templateJson = new JSONObject();
            templateJson.put("id", feedTemplateId);
            templateJson.put("width", 180);
            templateJson.put("height", 180);
            JSONArray templateArray = new JSONArray();
            templateArray.put(templateJson);
            adRequestJson.put("adTemplates", templateArray);
            adRequestJson.put("slots", new JSONArray());
            adsArray.put(adRequestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adsArray;
    }

    /**
     * Builds one splash entry asking for one ad; unlike the feed entry, the template id and the
     * 1080x1920 size sit directly on the entry.
     */
    private static JSONArray buildSplashRequestArray() {
        JSONArray adsArray = new JSONArray();
        try {
            JSONObject adRequestJson = new JSONObject();
            adRequestJson.put("tagId", splashTagId);
            adRequestJson.put("adsCount", 1);
            adRequestJson.put("template", splashTemplateId);
            adRequestJson.put("width", 1080);
            adRequestJson.put("height", 1920);
            adsArray.put(adRequestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adsArray;
    }

    public final String buildEncodedRequest() {
        String result = "";
        JSONObject outerJson = new JSONObject();
        try {
            outerJson.put("deviceInfo", buildDeviceInfo());
            outerJson.put("userInfo", buildUserInfo());
            // URL_SAFE replaces '+' and '/' with '-' and '_', and NO_WRAP drops line breaks, so
            // the result is one line; any failure returns "".
            result = Base64.encodeToString(outerJson.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return result;
    }
}
