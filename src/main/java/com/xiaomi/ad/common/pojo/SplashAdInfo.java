/*
 * Parses one splash ad from a JSON object and turns it back into JSON. valueOf runs the private
 * constructor, which reads displayType and branches. Type 1 fills the full set of fields through
 * parseOnlineAd and its helpers, type 2 reads only the image URL, and any other value throws.
 * After construction the object is read through getters. Only the local image path can change,
 * through setSplashImagePath or deserialize, and toJson and serialize write that path back only
 * when a file exists there.
 */
package com.xiaomi.ad.common.pojo;

import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdInfo extends Ad{
    private static final String KEY_ID = "id";
    private static final String KEY_EX = "ex";
    private static final String KEY_IMG_CONFIG = "imgConfig";
    private static final String KEY_IMG_URL = "imgUrl";
    private static final String KEY_IMG_LOCAL_PATH = "imgPath";
    private static final String KEY_IMG_ANIM = "anim";
    private static final String KEY_IMG_RGB = "rgb";
    private static final String KEY_LANDINGPAGE = "landingpageUrl";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_MAX = "max";
    private static final String KEY_VIEW_MONITOR_URLS = "viewMonitorUrls";
    private static final String KEY_CLICK_MONITOR_URLS = "clickMonitorUrls";
    private static final String KEY_CUSTOM_MONITOR_URLS = "cusMoniUrls";
    private static final String KEY_EXPIRED_TIME = "expiredTime";
    private static final String KEY_SLOGAN_ACTION_URL = "sloganacturl";
    private static final String KEY_CUSTOM_ACTION_URL = "cuslandingpageUrl";
    private static final String KEY_CUSTOM_AREA = "cuscontrl";
    private static final String KEY_SKIP_AREA = "skipcontrl";

    public static final String KEY_TYPE = "displayType";
    public static final int TYPE_ONLINE_AD = 1;
    public static final int TYPE_PRECACHE_AD = 2;

    public static final String RGB_565 = "565";
    public static final String RGB_8888 = "8888";

    /**
     * Holds 1 or 2 once construction succeeds, because any other value makes the constructor
     * throw.
     */
    private int mType;
    private String mAdEx;

    // 图片
    private String mImgRgb;
    private String mImgUrl;
    private String mImgPath;
    /** 图片入场动画播放时长 */
    private int mImgAnimDuration = 500;

    private String mLandingPageUrl;
    private int mDuration;
    private int mMaxFreq;

    /**
     * These lists start empty and are filled in place by parseMonitors. The getters hand out these
     * same list objects, so changes made by a caller show up here.
     */
    private List<String> mViewMonitorUrls = new ArrayList<>();
    private List<String> mClickMonitorUrls = new ArrayList<>();
    private List<String> mCustomMonitorUrls = new ArrayList<>();
    private long mExpiredTime;
    private String mSloganActionUrl;
    private String mCustomActionUrl;

    /** 跳过的区域范围 */
    private Rect mSkipArea;
    /** 自定义行为区域范围 */
    private Rect mCustomArea;

    private SplashAdInfo(JSONObject jsonObject) {
        super(jsonObject);

        // An absent or non-integer displayType gives 0 through optInt and falls into the throwing
        // branch.
        mType = jsonObject.optInt(KEY_TYPE);
        if (mType == TYPE_ONLINE_AD) {
            parseOnlineAd(jsonObject);
        } else if(mType == TYPE_PRECACHE_AD){
            parsePrecache(jsonObject);
        } else {
            // sneakyThrow lets this checked Exception leave the constructor without a throws
            // clause, so callers of valueOf meet it as an undeclared exception.
            throw sneakyThrow(new Exception("unexpected ad type."));
        }
    }

    public static SplashAdInfo valueOf(JSONObject jsonObject) {
        return new SplashAdInfo(jsonObject);
    }

    private void parseOnlineAd(JSONObject jsonObject) {
        mAdEx = jsonObject.optString(KEY_EX);
        mImgUrl = jsonObject.optString(KEY_IMG_URL);
        // imgConfig holds a JSON string that is parsed on its own. When it is absent, mImgRgb
        // stays null and the animation duration stays 500.
        parseImgConfig(jsonObject.optString(KEY_IMG_CONFIG));

        mId = jsonObject.optLong(KEY_ID);
        mImgPath = jsonObject.optString(KEY_IMG_LOCAL_PATH);
        mLandingPageUrl = jsonObject.optString(KEY_LANDINGPAGE);
        mCustomActionUrl = jsonObject.optString(KEY_CUSTOM_ACTION_URL);
        mSloganActionUrl = jsonObject.optString(KEY_SLOGAN_ACTION_URL);
        mDuration = jsonObject.optInt(KEY_DURATION);
        mMaxFreq = jsonObject.optInt(KEY_MAX);
        mExpiredTime = jsonObject.optLong(KEY_EXPIRED_TIME, 0L);

        parseMonitors(mViewMonitorUrls, jsonObject.optJSONArray(KEY_VIEW_MONITOR_URLS));
        parseMonitors(mClickMonitorUrls, jsonObject.optJSONArray(KEY_CLICK_MONITOR_URLS));
        parseMonitors(mCustomMonitorUrls, jsonObject.optJSONArray(KEY_CUSTOM_MONITOR_URLS));
        // Each area is null when its key is absent, when its JSON is malformed, or when any of its
        // four values is missing.
        mSkipArea = parseClickArea(jsonObject.optString(KEY_SKIP_AREA));
        mCustomArea = parseClickArea(jsonObject.optString(KEY_CUSTOM_AREA));
    }

    /**
     * A precache ad keeps every other field at its default: null strings, zero numbers, empty
     * monitor lists, null areas and a 500 animation duration.
     */
    private void parsePrecache(JSONObject jsonObject) {
        mImgUrl = jsonObject.optString(KEY_IMG_URL);
    }

    private  void parseImgConfig(String config) {
        try {
            if (!TextUtils.isEmpty(config)) {
                // A malformed config is swallowed by the catch. A valid config without rgb sets
                // mImgRgb to the empty string through optString, while a missing anim keeps 500.
                JSONObject jsonObject = new JSONObject(config);
                mImgRgb = jsonObject.optString(KEY_IMG_RGB);
                mImgAnimDuration = jsonObject.optInt(KEY_IMG_ANIM, 500);
            }
        } catch (Exception e) {
            /* ignore */
        }
    }

    /**
     * Builds a Rect from x, y, width and height. For example, {x:10, y:20, width:100, height:50}
     * gives left 10, top 20, right 110 and bottom 70. getInt throws on a missing or non-numeric
     * key, and the catch turns that into null.
     */
    private Rect parseClickArea(String json) {
        Rect rect = null;
        try {
            if(!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                rect = new Rect();
                rect.left = jsonObject.getInt("x");
                rect.top = jsonObject.getInt("y");
                rect.right = rect.left + jsonObject.getInt("width");
                rect.bottom = rect.top + jsonObject.getInt("height");
            }
        } catch (Exception e) {
            e.printStackTrace();
            rect = null;
        }

        return rect;
    }

    /**
     * The list's contents are replaced only when the array is present, so an absent key leaves the
     * list as it was. Entries that are empty or do not start with "http" are dropped; "https"
     * passes that prefix test.
     */
    private void parseMonitors(List<String> list, JSONArray jsonArray) {
        if (list !=null && jsonArray != null) {
            list.clear();

            int length = jsonArray.length();
            for (int i = 0; i < length; i ++) {
                String urlStr = jsonArray.optString(i);
                if (!TextUtils.isEmpty(urlStr) && urlStr.startsWith("http")) {
                    list.add(urlStr);
                }
            }
        }
    }

    public boolean isPrecache() {
        return mType == TYPE_PRECACHE_AD;
    }

    public boolean isOnlineAd() {
        return mType == TYPE_ONLINE_AD;
    }

    public String getSplashImageUrl() {
        return mImgUrl;
    }

    public String getSplashImageRgb() {
        return mImgRgb;
    }

    public String getSplashImagePath() {
        return mImgPath;
    }

    public int getSplashAnimationDuration() {
        return mImgAnimDuration;
    }


    public void setSplashImagePath(String mImgPath) {
    	this.mImgPath = mImgPath;
    }
    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getMaxFreq() {
        return mMaxFreq;
    }

    public String getAdEx() {
        return mAdEx;
    }

    public List<String> getViewMonitorUrls() {
        return mViewMonitorUrls;
    }

    public List<String> getClickMonitorUrls() {
        return mClickMonitorUrls;
    }

    public List<String> getCustomMonitorUrls() {
        return mCustomMonitorUrls;
    }

    public long getExpiredTime() {
        return mExpiredTime;
    }

    public String getSloganActionUrl() {
        return mSloganActionUrl;
    }

    public String getCustomActionUrl() {
        return mCustomActionUrl;
    }

    public Rect getSkipArea() {
        return mSkipArea;
    }

    public Rect getCustomArea() {
        return mCustomArea;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // The path is written only if a file exists there, so a path whose file has been
            // deleted is not carried into the JSON.
            if(!TextUtils.isEmpty(mImgPath) && new File(mImgPath).exists()) {
                jsonObject.put(KEY_IMG_LOCAL_PATH, mImgPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public SplashAdInfo deserialize(JSONObject jsonObject) {
        try {
            // Only the local image path is restored onto this existing object, and an absent key
            // sets it to the empty string. All other state keeps the values from construction.
            mImgPath = jsonObject.optString(KEY_IMG_LOCAL_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }


    @Override
    public String serialize() {
        return toJson().toString();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable propagates unchanged. The
        // declared RuntimeException return value is never produced.
        throw (T) thrown;
    }
}
