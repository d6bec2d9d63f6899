/*
 * Holds one native ad parsed from a backend JSON object and writes its client-side state back to
 * JSON. valueOf runs the Ad constructor and then parseAd. parseAd copies the text, size and target
 * fields, keeps only the http-prefixed entries of each url array through parseMonitors, and reads
 * the deeplink fields from the nested parameters object. Style is not taken from the ad JSON: it
 * starts as STYLE_UNKNOWN and is set by setStyle or restored by deserialize. toJson adds the local
 * cache paths and the style to the Ad JSON, and deserialize reads those same keys back, so the two
 * make a round trip for that state.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import com.xiaomi.ad.internal.core.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdInfo extends Ad {

    /**
     * Values for mStyle; parsing sets STYLE_UNKNOWN, and the only styles this class tests for are
     * STYLE_GAME_VIDEO and STYLE_GAME_POPUP.
     */
    public static final int STYLE_UNKNOWN = -1;
    public static final int STYLE_BANNER = 0;
    public static final int STYLE_POPUP = 1;
    public static final int STYLE_POPUP_HALF = 2;
    public static final int STYLE_SPLASH = 3;
    public static final int STYLE_NATIVE = 4;
    public static final int STYLE_POPUP_HALF_VIDEO = 5;
    /**
     * Shares the value 4 with STYLE_NATIVE, so a stored style of 4 matches both names.
     */
    public static final int STYLE_NATIVE_LARGE = 4;
    public static final int STYLE_NATIVE_SMALL = 6;
    public static final int STYLE_NATIVE_GROUP = 7;
    public static final int STYLE_GAME_VIDEO = 10;
    public static final int STYLE_GAME_POPUP = 20;
    public static final int STYLE_PUSH = 64;

    /**
     * Values of mTargetType as read from targetType; a missing key parses to 0, which equals
     * TARGET_TYPE_LINK.
     */
    public static final int TARGET_TYPE_LINK = 0;
    public static final int TARGET_TYPE_APP = 1;
    public static final int TARGET_TYPE_VIDEO = 2;
    public static final int TARGET_TYPE_GAME = 3;


    /**
     * Of the keys from KEY_EX to KEY_DURATION, KEY_VIDEO_LOCAL_PATH, KEY_IMG_LOCAL_PATH,
     * KEY_LOCAL_LANDINGPAGE and KEY_STYLE are written by toJson and read by deserialize; all the
     * others are read from the ad object in parseAd.
     */
    private static final String KEY_EX = "ex";
    private static final String KEY_TARGET_TYPE = "targetType";
    private static final String KEY_IMG_URLS = "imgUrls";
    private static final String KEY_IMG_LOCAL_PATH = "imgLocalPath";
    private static final String KEY_LANDINGPAGE = "landingPageUrl";
    private static final String KEY_LOCAL_LANDINGPAGE = "localLandingPagePath";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_APK_SIZE = "apkSize";
    private static final String KEY_ALL_DOWNLOAD_NUMBER = "allDownloadNum";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_SEQUENCE = "sequence";
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_PASSBACK = "adInfoPassback";
    private static final String KEY_VIEW_MONITOR_URLS = "viewMonitorUrls";
    private static final String KEY_CLICK_MONITOR_URLS = "clickMonitorUrls";
    private static final String KEY_DOWNLOAD_MONITOR_URLS = "downloadMonitorUrls";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_DOWNLOAD_URL = "actionUrl";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_VIDEO_URL = "videoUrl";
    private static final String KEY_VIDEO_LOCAL_PATH = "videoLocalPath";
    private static final String KEY_STYLE = "style";
    private static final String KEY_DURATION = "duration";

    // deeplink
    private static final String KEY_DEEPLINK_ACTION_URL = "adl";
    /**
     * Like the key above, this one and the next are looked up in the nested parameters object, not
     * in the top-level ad JSON.
     */
    private static final String KEY_DEEPLINK_PACKAGE_NAME = "pn";
    private static final String KEY_DEEPLINK_LANDINGPAGE = "ldl";

    private static final String KEY_VERSION = "version";
    private static final String KEY_TRIGGER_ID = "triggerId";
    /**
     * Extra information from backend
     */
    private String mEx;
    /**
     * Target resource type defined by ad-backend.
     *
     * @see #TARGET_TYPE_LINK       Target resource is normal link
     * @see #TARGET_TYPE_APP        Target resource is app download
     * @see #TARGET_TYPE_VIDEO      Target resource is video link
     * @see #TARGET_TYPE_GAME       Target resource is game link
     */
    private int mTargetType;
    /**
     * Image list.
     */
    private List<String> mImgUrls = new ArrayList<>();
    /**
     * Local path of downloaded image.
     */
    private String mImageLocalPath;
    /**
     * Landingpage of advertisement.
     */
    private String mLandingPageUrl;
    /**
     * Downloaded html cache path of landingpage.
     */
    private String mLocalLandingPageUrl;
    /**
     * Package name of advertised app.
     */
    private String mPackageName;
    /**
     * App size.
     */
    private long mApkSize;
    /**
     * Total download count.
     */
    private long mAllDownloadNumber;
    /**
     * Width of image.
     */
    private int mWidth;
    /**
     * Height of image.
     */
    private int mHeight;
    /**
     * Arrangement order of ads returned by backend.
     */
    private int mSequence;
    /**
     * List of view monitor urls.
     */
    private List<String> mViewMonitorUrls = new ArrayList<>();
    /**
     * Ad info passback.
     */
    private String mPassback;
    /**
     * List of click monitor urls.
     */
    private List<String> mClickMonitorUrls = new ArrayList<>();
    /**
     * List of download monitor urls.
     */
    private List<String> mDownloadMonitorUrls = new ArrayList<>();
    /**
     * Title.
     */
    private String mTitle;
    /**
     * subtitle.
     */
    private String mSummary;
    /**
     * Download url of app
     */
    private String mDownloadUrl;
    /**
     * Source of advertisement.
     */
    private String mSource;
    /**
     * Url of video
     */
    private String mVideoUrl;
    /**
     * Local path of downloaded video
     */
    private String mVideoLocalPath;
    /**
     * Url of deeplink
     */
    private String mDeeplinkLandpageUrl;
    /**
     * These deeplink fields, like mDeeplinkLandpageUrl, stay null when the ad has no parameters
     * object. The other string fields are never null after parsing, because optString gives an
     * empty string for an absent key.
     */
    private String mDeeplinkActionUrl;
    private String mDeeplinkPackageName;
    /**
     * Style of advertisement.
     */
    private int mStyle;
    /**
     * Play Duration of video
     */
    private int mDuration;


    /**
     * Private, so instances come only from valueOf; the superclass constructor handles the same
     * JSON before parseAd fills this class's fields.
     */
    private NativeAdInfo(JSONObject adObj) {
        super(adObj);
        parseAd(adObj);
    }

    public static NativeAdInfo valueOf(JSONObject adObj) {
        return new NativeAdInfo(adObj);
    }

    /**
     * Uses opt* lookups throughout, so a missing or mistyped key yields an empty string, 0 or 0L
     * instead of an exception; for example, an ad without targetType gets TARGET_TYPE_LINK.
     */
    private void parseAd(JSONObject adObj) {

        try {
            this.mTitle = adObj.optString(KEY_TITLE);
            this.mVideoUrl = adObj.optString(KEY_VIDEO_URL);
            this.mPassback = adObj.optString(KEY_PASSBACK);
            // mId is not declared in this class; it is assigned here from the top-level id key,
            // with 0 when that key is absent.
            this.mId = adObj.optLong("id");
            this.mDownloadUrl = adObj.optString(KEY_DOWNLOAD_URL);
            this.mSource = adObj.optString(KEY_SOURCE);

            this.mSummary = adObj.optString(KEY_SUMMARY);
            this.mLandingPageUrl = adObj.optString(KEY_LANDINGPAGE);
            this.mEx = adObj.optString(KEY_EX);
            this.mTargetType = adObj.optInt(KEY_TARGET_TYPE);
            this.mDuration = adObj.optInt(KEY_DURATION);
            // Each list is cleared before it is filled, so it holds only the filtered entries of
            // this JSON; a missing array leaves it empty.
            this.mViewMonitorUrls.clear();
            this.mViewMonitorUrls.addAll(parseMonitors(adObj.optJSONArray(KEY_VIEW_MONITOR_URLS)));
            this.mClickMonitorUrls.clear();
            this.mClickMonitorUrls.addAll(parseMonitors(adObj.optJSONArray(KEY_CLICK_MONITOR_URLS)));
            this.mDownloadMonitorUrls.clear();
            this.mDownloadMonitorUrls.addAll(parseMonitors(adObj.optJSONArray(KEY_DOWNLOAD_MONITOR_URLS)));
            this.mImgUrls.clear();
            // Image urls go through the same http-prefix filter as the monitor urls.
            this.mImgUrls.addAll(parseMonitors(adObj.optJSONArray(KEY_IMG_URLS)));

            this.mPackageName = adObj.optString(KEY_PACKAGE_NAME);
            this.mApkSize = adObj.optLong(KEY_APK_SIZE);
            this.mAllDownloadNumber = adObj.optLong(KEY_ALL_DOWNLOAD_NUMBER);
            this.mWidth = adObj.optInt(KEY_WIDTH);
            this.mHeight = adObj.optInt(KEY_HEIGHT);
            this.mSequence = adObj.optInt(KEY_SEQUENCE);
            // Style is never read from the ad JSON. It stays STYLE_UNKNOWN until setStyle or
            // deserialize assigns one, so isGameVideoType and isInterstitialType return false
            // right after parsing.
            this.mStyle = STYLE_UNKNOWN;

            JSONObject parameters = adObj.optJSONObject(KEY_PARAMETERS);

            if (parameters != null) {
                this.mDeeplinkLandpageUrl = parameters.optString(KEY_DEEPLINK_LANDINGPAGE);
                this.mDeeplinkActionUrl = parameters.optString(KEY_DEEPLINK_ACTION_URL);
                this.mDeeplinkPackageName = parameters.optString(KEY_DEEPLINK_PACKAGE_NAME);
            }
        } catch (Exception e) {
            // Any failure is logged and parsing stops at that point. Fields assigned before the
            // failure keep their values, and later ones keep their defaults.
            Logger.error("Ad", "parseAd", e);
        }
    }

    /**
     * Builds a new list of the array entries that are non-empty and start with "http", so "https"
     * entries pass too; for example, entries "http-x", "", "ftp-y" and "https-z" give ["http-x",
     * "https-z"]. A null array gives an empty list.
     */
    private List<String> parseMonitors(JSONArray array) {
        List<String> result = new ArrayList<>();
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                String url = array.optString(i);
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    result.add(url);
                }
            }
        }
        return result;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getApkSize() {
        return mApkSize;
    }

    public long getAllDownloadNumber() {
        return mAllDownloadNumber;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getSequence() {
        return mSequence;
    }

    /**
     * Returns the live list, so a caller's changes alter this ad's data; the monitor url getters
     * behave the same way.
     */
    public List<String> getImgUrls() {
        return mImgUrls;
    }

    public String getImageLocalPath() {
        return mImageLocalPath;
    }

    /**
     * The local image path is set by the client, not parsed; toJson writes it only while the file
     * exists.
     */
    public void setImageLocalPath(String imagePath) {
        mImageLocalPath = imagePath;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public List<String> getViewMonitorUrls() {
        return mViewMonitorUrls;
    }

    public String getLocalLandingPageUrl() {
        return mLocalLandingPageUrl;
    }

    public void setLocalLandingPageUrl(String path) {
        mLocalLandingPageUrl = path;
    }

    public List<String> getClickMonitorUrls() {
        return mClickMonitorUrls;
    }

    public List<String> getDownloadMonitorUrls() {
        return mDownloadMonitorUrls;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public int getTargetType() {
        return mTargetType;
    }

    public String getEx() {
        return mEx;
    }

    public String getPassback() {
        return mPassback;
    }

    public String getDeeplinkLandpageUrl() {
        return mDeeplinkLandpageUrl;
    }

    public String getDeeplinkActionUrl() {
        return mDeeplinkActionUrl;
    }

    public String getDeeplinkPackageName() {
        return mDeeplinkPackageName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getSource() {
        return mSource;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getVideoLocalPath() {
        return mVideoLocalPath;
    }

    public void setVideoLocalPath(String localPath) {
        mVideoLocalPath = localPath;
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * Set ad style
     * @param style  Ad style specified by client.
     */
    public void setStyle(int style) {
        mStyle = style;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public JSONObject toJson() {
        // Starts from the Ad JSON and adds only client-side state, the cached file paths and the
        // style, not the fields parsed in parseAd.
        JSONObject object = super.toJson();
        try {
            // The video and image paths are written only if their file is present at call time, so
            // a deleted cache file drops its key from the output.
            if (!TextUtils.isEmpty(mVideoLocalPath)) {
                File videoFile = new File(mVideoLocalPath);
                if (videoFile.exists()) {
                    object.put(KEY_VIDEO_LOCAL_PATH, mVideoLocalPath);
                }
            }

            if (!TextUtils.isEmpty(mImageLocalPath)) {
                File imgFile = new File(mImageLocalPath);
                if (imgFile.exists()) {
                    object.put(KEY_IMG_LOCAL_PATH, mImageLocalPath);
                }
            }

            // The landing page path is written whenever it is non-empty, without any file check.
            if (!TextUtils.isEmpty(mLocalLandingPageUrl)) {
                object.put(KEY_LOCAL_LANDINGPAGE, mLocalLandingPageUrl);
            }
            // Style is always written, including STYLE_UNKNOWN (-1).
            object.put(KEY_STYLE, mStyle);
        } catch (Exception e) {
            // On a JSON error the trace is printed and the keys added so far are still returned.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Restores only the four keys that toJson adds; every other field keeps the value set at
     * construction. Returns this, so the call can be chained.
     */
    @Override
    public NativeAdInfo deserialize(JSONObject object) {
        try {
            // A key that toJson skipped because its file was missing reads back here as an empty
            // string.
            mVideoLocalPath = object.optString(KEY_VIDEO_LOCAL_PATH);
            mImageLocalPath = object.optString(KEY_IMG_LOCAL_PATH);
            mLocalLandingPageUrl = object.optString(KEY_LOCAL_LANDINGPAGE);
            // getInt throws when style is absent or not a number. The catch then leaves mStyle
            // unchanged, while the three paths above have already been assigned.
            mStyle = object.getInt(KEY_STYLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String serialize() {
        return toJson().toString();
    }

    /**
     * Tests whether the ad carries a video url.
     * @return true if ad is video type.
     */
    public boolean isVideoType() {
        // Depends only on the parsed video url, not on mStyle, so an ad can be video type while
        // its style is STYLE_UNKNOWN.
        return (!TextUtils.isEmpty(mVideoUrl));
    }

    /**
     * Test game video ad style.
     * @return is game video type or not.
     */
    public boolean isGameVideoType() {
        return mStyle == STYLE_GAME_VIDEO;
    }

    /**
     * Test interstitial ad style.
     * @return is interstitial type or not.
     */
    public boolean isInterstitialType() {
        return mStyle == STYLE_GAME_POPUP;
    }
}
