/*
 * Holds push scheduling settings read from a config JSON object and writes them back under the
 * same six keys. valueOf parses each number with a default of 0 and the download network with a
 * default of WIFI, and toJson writes every field through its getter. Passing the output of toJson
 * back to valueOf therefore rebuilds the same values.
 */
package com.xiaomi.ad.common.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class PushConfig {

    /**
     * The constructor and toJson share these key names, so changing one changes both the format
     * that is accepted and the format that is written.
     */
    public static final String KEY_QUERY_ADS_INTERVAL = "queryadsinterval";
    public static final String KEY_QUERY_CONFIG_INTERVAL = "queryconfiginterval";
    public static final String KEY_EXPIRY_INTERVAL = "expiryinterval";
    public static final String KEY_DAILY_ADS_CAP = "dailyadscap";
    public static final String KEY_DOWNLOAD_NET_STATE = "downloadnetstate";
    public static final String KEY_MAX_ADS_PER_SHOW = "maxadspershow";

    /**
     * Values for the download network setting; the constructor falls back to VALUE_NET_WIFI.
     */
    public static final String VALUE_NET_WIFI = "WIFI";
    public static final String VALUE_NET_4G = "4G";
    public static final String VALUE_NET_3G = "3G";
    public static final String VALUE_NET_2G = "2G";

    private long mQueryAdsInterval;
    private long mQueryConfigInterval;
    private long mExpiryInterval;
    private int mDailyAdsCap;
    private String mDownloadNetState;
    private int mMaxAdsPreShow;

    public static PushConfig valueOf(JSONObject configObj) {
        return new PushConfig(configObj);
    }

    /**
     * opt* lookups do not throw on missing or mistyped keys. With a null configObj, the first
     * lookup throws and the empty catch leaves every number at 0 and the network setting null.
     */
    private PushConfig(JSONObject configObj) {
        try {
            mQueryAdsInterval = configObj.optLong(KEY_QUERY_ADS_INTERVAL, 0);
            mQueryConfigInterval = configObj.optLong(KEY_QUERY_CONFIG_INTERVAL, 0);
            mExpiryInterval = configObj.optLong(KEY_EXPIRY_INTERVAL, 0);
            mDailyAdsCap = configObj.optInt(KEY_DAILY_ADS_CAP, 0);
            // A config without this key behaves as Wi-Fi only.
            mDownloadNetState = configObj.optString(KEY_DOWNLOAD_NET_STATE, VALUE_NET_WIFI);
            mMaxAdsPreShow = configObj.optInt(KEY_MAX_ADS_PER_SHOW, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Writes each field through its getter under the same key the constructor reads it from.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_QUERY_ADS_INTERVAL, getQueryAdsInterval());
            json.put(KEY_QUERY_CONFIG_INTERVAL, getQueryConfigInterval());
            json.put(KEY_DAILY_ADS_CAP, getDailyAdsCap());
            json.put(KEY_DOWNLOAD_NET_STATE, getDownloadNetState());
            json.put(KEY_EXPIRY_INTERVAL, getExpiryInterval());
            json.put(KEY_MAX_ADS_PER_SHOW, getMaxAdsPreShow());
        } catch (JSONException e) {
            // On a JSON error the trace is printed and the partly filled object is returned.
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public long getQueryAdsInterval() {
        return mQueryAdsInterval;
    }

    public long getQueryConfigInterval() {
        return mQueryConfigInterval;
    }

    public int getDailyAdsCap() {
        return mDailyAdsCap;
    }

    public String getDownloadNetState() {
        return mDownloadNetState;
    }

    public long getExpiryInterval() {
        return mExpiryInterval;
    }

    public int getMaxAdsPreShow() {
        return mMaxAdsPreShow;
    }
}
