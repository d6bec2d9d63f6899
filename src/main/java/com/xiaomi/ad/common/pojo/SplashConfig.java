/*
 * Holds splash settings parsed from JSON: an ad timeout, a config check interval and a list of
 * per-package entries. valueOf runs the constructor, which reads the two numbers with defaults and
 * rebuilds the package list through parsePackageList. toJson writes all of them back through
 * packageListToJson. Each lookup method scans the list for the first entry whose name equals the
 * given package and returns one field. When the name is empty or not found, it returns a fixed
 * fallback instead. Besides setEnabled and setCheckConfigInterval, state can also change through
 * the live list from getPackageInfoList and the public PackageInfo fields.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashConfig {
    public  static final String KEY_TIMEOUT = "timeout";
    public  static final String KEY_CHECK_CONFIG_INTERVAL = "configinter";
    public  static final String KEY_PACKAGE_LIST = "packInfoList";

    public  static final String KEY_PACKAGE_NAME = "packName";
    public  static final String KEY_SLOGAN = "slogan";
    public  static final String KEY_SLOGAN_PATH = "sloganPath";
    public  static final String KEY_DEFAULT_IMG = "defimg";
    public  static final String KEY_DEFAULT_IMG_LOCAL = "defimgPath";
    public  static final String KEY_IS_SYSTEM = "issystem";
    public  static final String KEY_DEFAULT_IMG_SHOW_DURATION = "defimgDur";

    public  static final int DEFAULT_IMG_SHOW_DURATION = 1000;
    /**
     * 4 × 3600 × 1000 = 14,400,000, which is four hours when counted in milliseconds. The L
     * suffixes keep the product in long arithmetic.
     */
    public static final long DEFAULT_CHECK_CONFIG_INTERVAL = 4L * 3600L * 1000L;

    private int mAdTimeout;
    private List<PackageInfo> mPackageList = new ArrayList<>();
    private long mCheckConfigInterval;


    private SplashConfig(JSONObject jsonObject){
        // Any exception is swallowed, and fields set before the failure keep their values. A null
        // jsonObject fails on the first optInt, so the timeout and the interval stay 0 and the
        // package list stays empty.
        try {
            // optInt returns 1500 when timeout is missing or cannot be read as a number.
            mAdTimeout = jsonObject.optInt(KEY_TIMEOUT, 1500);
            mCheckConfigInterval = jsonObject.optLong(KEY_CHECK_CONFIG_INTERVAL,
                    DEFAULT_CHECK_CONFIG_INTERVAL);
            parsePackageList(jsonObject);
        } catch (Exception ignore) {
        }
    }

    public static SplashConfig valueOf(JSONObject jsonObject) {
        return new SplashConfig(jsonObject);
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TIMEOUT, mAdTimeout);
            jsonObject.put(KEY_CHECK_CONFIG_INTERVAL, mCheckConfigInterval);
            packageListToJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String toJsonString(){
        return toJson().toString();
    }
    
    /**
     * Null entries are skipped. Empty local paths are omitted, so a parse-and-write round trip
     * keeps them absent. mEnabled is not written, so a config rebuilt from this JSON reports every
     * package as enabled.
     */
    private void packageListToJson(JSONObject jsonObject){
        try {
            JSONArray array = new JSONArray();
            int size = mPackageList.size();
            for (int i = 0; i < size; i ++){
                JSONObject json = new JSONObject();
                PackageInfo info = mPackageList.get(i);
                if(info != null){
                    json.put(KEY_PACKAGE_NAME, info.mPackageName);
                    json.put(KEY_SLOGAN, info.mSlogan);
                    json.put(KEY_IS_SYSTEM, info.mIsSystem);
                    json.put(KEY_DEFAULT_IMG, info.mDefaultSplashImg);
                    json.put(KEY_DEFAULT_IMG_SHOW_DURATION, info.mDefaultImageDuration);

                    if(!TextUtils.isEmpty(info.mSloganLocalPath)) {
                        json.put(KEY_SLOGAN_PATH, info.mSloganLocalPath);
                    }
                    if(!TextUtils.isEmpty(info.mDefaultSplashLocalPath)) {
                        json.put(KEY_DEFAULT_IMG_LOCAL, info.mDefaultSplashLocalPath);
                    }

                    array.put(json);
                }
            }
            jsonObject.put(KEY_PACKAGE_LIST, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Array items that are not JSON objects are skipped. Missing string keys become empty strings
     * through optString, issystem defaults to false and defimgDur defaults to 1000. A repeated
     * packName produces two entries, and the field lookups only ever see the first.
     */
    private void parsePackageList(JSONObject jsonObject){
        mPackageList.clear();
        JSONArray array = jsonObject.optJSONArray(KEY_PACKAGE_LIST);
        if(array != null){
            int size = array.length();
            for(int i = 0; i < size; i++){
                JSONObject json = array.optJSONObject(i);
                if(json != null){
                    PackageInfo packageInfo = new PackageInfo();
                    packageInfo.mPackageName = json.optString(KEY_PACKAGE_NAME);
                    packageInfo.mSlogan = json.optString(KEY_SLOGAN);

                    packageInfo.mSloganLocalPath = json.optString(KEY_SLOGAN_PATH);
                    packageInfo.mDefaultSplashImg = json.optString(KEY_DEFAULT_IMG);
                    packageInfo.mDefaultSplashLocalPath = json.optString(KEY_DEFAULT_IMG_LOCAL);

                    packageInfo.mIsSystem = json.optBoolean(KEY_IS_SYSTEM, false);
                    packageInfo.mDefaultImageDuration = json
                            .optInt(KEY_DEFAULT_IMG_SHOW_DURATION, DEFAULT_IMG_SHOW_DURATION);
                    mPackageList.add(packageInfo);
                }
            }
        }

    }

    public int getAdTimeout() {
        return mAdTimeout;
    }

    public long getCheckConfigInterval() {
        return mCheckConfigInterval;
    }

    public void setCheckConfigInterval(long checkConfigInterval) {
        mCheckConfigInterval = checkConfigInterval;
    }

    /**
     * Returns the live list, so adding or removing entries here changes what every lookup sees.
     */
    public List<PackageInfo> getPackageInfoList(){
        return mPackageList;
    }

    public boolean isSystemSplash(String pkgName){
        PackageInfo info = getSplashPackageInfo(pkgName);
        // An unknown or empty package name counts as not a system package.
        return info != null ? info.mIsSystem : false;
    }

    public boolean hasPackage(String pkgName) {
        return getSplashPackageInfo(pkgName) != null;
    }

    /**
     * Returns the first matching entry itself, so writing to its public fields changes this
     * config.
     */
    public PackageInfo getSplashPackageInfo(String pkgName){
        if(!TextUtils.isEmpty(pkgName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageList.get(i);
                if (info != null && pkgName.equals(info.mPackageName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty name or no match. A parsed entry without a slogan returns the
     * empty string stored by parsePackageList.
     */
    public String getSplashSloganUrl(String pkgName){
        if(!TextUtils.isEmpty(pkgName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageList.get(i);
                if (info != null && pkgName.equals(info.mPackageName)) {
                    return info.mSlogan;
                }
            }
        }
        return null;
    }

    public String getSplashSloganPath(String pkgName){
        if(!TextUtils.isEmpty(pkgName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageList.get(i);
                if (info != null && pkgName.equals(info.mPackageName)) {
                    return info.mSloganLocalPath;
                }
            }
        }
        return null;
    }

    public String getDefaultImgUrl(String pkgName){
        if(!TextUtils.isEmpty(pkgName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageList.get(i);
                if (info != null && pkgName.equals(info.mPackageName)) {
                    return info.mDefaultSplashImg;
                }
            }
        }
        return null;
    }

    public String getDefaultImgPath(String pkgName){
        if(!TextUtils.isEmpty(pkgName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageList.get(i);
                if (info != null && pkgName.equals(info.mPackageName)) {
                    return info.mDefaultSplashLocalPath;
                }
            }
        }
        return null;
    }

    /**
     * An unknown or empty name gets 1000, the same default used when a parsed entry has no
     * defimgDur.
     */
    public int getDefaultImageDuration(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageList.get(i);
                if (info != null && pkgName.equals(info.mPackageName)) {
                    return info.mDefaultImageDuration;
                }
            }
        }
        return DEFAULT_IMG_SHOW_DURATION;
    }

    /**
     * Returns true when the name is empty or not listed, so an unlisted package counts as enabled.
     */
    public boolean isEnabled(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageList.get(i);
                if (info != null && pkgName.equals(info.mPackageName)) {
                    return info.mEnabled;
                }
            }
        }
        return true;
    }

    /**
     * Unlike the lookups, this loop does not stop at the first match: every entry with that name
     * is updated. An unknown or empty name changes nothing.
     */
    public void setEnabled(String pkgName, boolean enabled) {
        if (!TextUtils.isEmpty(pkgName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageList.get(i);
                if (info != null && pkgName.equals(info.mPackageName)) {
                    info.mEnabled = enabled;
                }
            }
        }
    }

    /**
     * A mutable per-package record whose public fields SplashConfig reads and writes directly.
     * mEnabled starts true and is never written to JSON, so it only exists in memory.
     */
    public static class PackageInfo {
        public boolean mIsSystem = false;
        public String mPackageName;

        public String mDefaultSplashImg; //default splash image.
        public String mDefaultSplashLocalPath; //local path for default splash image.

        public String mSlogan;
        public String mSloganLocalPath;		//local path for slogan image.
        public int mDefaultImageDuration;

        public boolean mEnabled = true;
    }
}
