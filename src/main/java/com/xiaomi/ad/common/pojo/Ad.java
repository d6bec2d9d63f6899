/*
 * Base type for ads that keep the backend JSON object they were built from, together with that
 * object's id. toJson wraps the object with a kind tag chosen from the concrete subclass.
 * parseJson reverses this: it picks NativeAdInfo, SplashAdInfo or PushAdInfo by the tag, rebuilds
 * the ad with that class's valueOf from the wrapped object, and lets deserialize read the
 * wrapper's remaining keys.
 */
package com.xiaomi.ad.common.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ads built from one backend JSON object. toJson keeps that object and the ad's kind,
 * so parseJson builds the same ad again and hands the rest of the JSON to its deserialize.
 */
public abstract class Ad {
    private static final String KEY_KIND = "adKind";
    private static final String KEY_BACKEND = "adJson";
    private static final String KIND_NATIVE = "native";
    private static final String KIND_SPLASH = "splash";
    private static final String KIND_PUSH = "push";

    protected long mId;
    private final JSONObject mBackendObj;

    public Ad(JSONObject adObj) {
        mBackendObj = adObj;
        // optLong gives 0 when the backend object has no id.
        mId = adObj.optLong("id");
    }

    public long getId() {
        return mId;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Any subclass other than NativeAdInfo or SplashAdInfo is tagged push, so parseJson
            // would rebuild it as a PushAdInfo.
            object.put(KEY_KIND, this instanceof NativeAdInfo ? KIND_NATIVE
                    : this instanceof SplashAdInfo ? KIND_SPLASH : KIND_PUSH);
            object.put(KEY_BACKEND, mBackendObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public abstract String serialize();

    public abstract Ad deserialize(JSONObject object);

    /**
     * Reads back what toJson wrote. An unknown kind gives null; a missing backend object throws.
     */
    public static Ad parseJson(JSONObject object) throws JSONException {
        String kind = object.optString(KEY_KIND);
        // getJSONObject throws before the kind is checked, so a missing backend object fails even
        // when the kind is unknown.
        JSONObject adObj = object.getJSONObject(KEY_BACKEND);
        if (KIND_NATIVE.equals(kind)) {
            return NativeAdInfo.valueOf(adObj).deserialize(object);
        } else if (KIND_SPLASH.equals(kind)) {
            return SplashAdInfo.valueOf(adObj).deserialize(object);
        } else if (KIND_PUSH.equals(kind)) {
            return PushAdInfo.valueOf(adObj).deserialize(object);
        }
        return null;
    }
}
