/*
 * Parses a push-style ad from backend JSON. Top-level keys give the display text, urls, tag and
 * template id, and the string under the "source" key is itself parsed as JSON to get the ad
 * version and the day and app-version limits. valueOf is the only way to build one, and it passes
 * on the JSONException thrown when that nested string is not a JSON object. Serialization writes
 * only what Ad.toJson produces, and deserialize leaves the object as it is.
 */
package com.xiaomi.ad.common.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertisement data for push style.
 */
public class PushAdInfo extends Ad {

    private static final String KEY_ID = "id";
    /**
     * This key's string value is parsed again as a JSON object in the constructor.
     */
    private static final String KEY_EXTENTION = "source";
    private static final String KEY_PACKAGE = "packageName";
    private static final String KEY_TEMPLATE_ID = "adTemplateId";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_LANDING_PAGE_URL = "landingPageUrl";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_IMAGE_URL = "imgUrl";
    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_AD_VERSION = "adVer";
    /**
     * This limit key and the ones below it are read from the nested object, not the top level.
     */
    private static final String KEY_MIN_INACTIVE_DAYS = "minInactiveDays";
    private static final String KEY_MAX_INACTIVE_DAYS = "maxInactiveDays";
    private static final String KEY_MIN_INSTALLED_DAYS = "minInstallDays";
    private static final String KEY_MAX_INSTALLED_DAYS = "maxInstallDays";
    private static final String KEY_MIN_APP_VERSION = "minAppVer";
    private static final String KEY_MAX_APP_VERSION = "maxAppVer";
    public static final String TYPE_ACTIVE_APP = "6.1";
    public static final String TYPE_DEEPLINK_H5 = "6.2";

    private String mPackageName;
    private String mTitle;
    private String mSummary;
    private String mIconUrl;
    private String mImgUrl;
    private String mLandingPageUrl;
    private String mTagId;
    private String mTemplateId;
    private int mAdVersion;
    private int mMinInactiveDays;
    private int mMaxInactiveDays;
    private int mMinInstalledDays;
    private int mMaxInstalledDays;
    private int mMinAppVersion;
    private int mMaxAppVersion;

    private String mType;


    /**
     * Missing top-level keys become empty strings or 0 through the opt* lookups.
     */
    private PushAdInfo(JSONObject adObj) throws JSONException {
        super(adObj);

        mId = adObj.optLong(KEY_ID);
        mPackageName = adObj.optString(KEY_PACKAGE);
        mTitle = adObj.optString(KEY_TITLE);
        mSummary = adObj.optString(KEY_SUMMARY);
        mIconUrl = adObj.optString(KEY_ICON_URL);
        mImgUrl = adObj.optString(KEY_IMAGE_URL);
        mLandingPageUrl = adObj.optString(KEY_LANDING_PAGE_URL);
        mTagId = adObj.optString(KEY_TAG_ID);
        mTemplateId = adObj.optString(KEY_TEMPLATE_ID);
        // mType is filled from the same adTemplateId key as mTemplateId, so getType and
        // getTemplateId return equal strings.
        mType = adObj.optString(KEY_TEMPLATE_ID);

        String ext = adObj.optString(KEY_EXTENTION);

        // new JSONObject throws JSONException when the source value is not a JSON object text, for
        // example when the key is absent. The exception leaves the constructor, so no instance is
        // created.
        JSONObject extObj  = new JSONObject(ext);

        // Limit keys missing from the nested object read as 0.
        mAdVersion = extObj.optInt(KEY_AD_VERSION);
        mMinInactiveDays = extObj.optInt(KEY_MIN_INACTIVE_DAYS);
        mMaxInactiveDays = extObj.optInt(KEY_MAX_INACTIVE_DAYS);
        mMinInstalledDays = extObj.optInt(KEY_MIN_INSTALLED_DAYS);
        mMaxInstalledDays = extObj.optInt(KEY_MAX_INSTALLED_DAYS);
        mMinAppVersion = extObj.optInt(KEY_MIN_APP_VERSION);
        mMaxAppVersion = extObj.optInt(KEY_MAX_APP_VERSION);
    }

    public static PushAdInfo valueOf(JSONObject adObj) throws JSONException {
        return new PushAdInfo(adObj);
    }

    /**
     * Gives the same output as serialize: only the Ad JSON, without the push fields parsed here.
     */
    public String toJsonString() {
        return super.toJson().toString();
    }

    @Override
    public JSONObject toJson() {
       return super.toJson();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public int getMinInactiveDays() {
        return mMinInactiveDays;
    }

    public int getMaxInactiveDays() {
        return mMaxInactiveDays;
    }

    public int getMinAppVersion() {
        return mMinAppVersion;
    }

    public int getMaxAppVersion() {
        return mMaxAppVersion;
    }

    public String getTagId() {
        return mTagId;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public int getMinInstalledDays() {
        return mMinInstalledDays;
    }

    public int getMaxInstalledDays() {
        return mMaxInstalledDays;
    }

    public String getType() {
        return mType;
    }

    public int getAdVersion() {
        return mAdVersion;
    }

    @Override
    public String serialize() {
        return toJson().toString();
    }

    @Override
    public PushAdInfo deserialize(JSONObject adObj) {
        return this;
    }
}
