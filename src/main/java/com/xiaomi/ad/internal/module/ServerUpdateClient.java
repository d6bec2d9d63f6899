/*
 * Asks the SDK update server about a new build of the named app module. buildRequest collects
 * identifying params and extended device info, signs them all with the app secret, and appends the
 * signature last. parseResult reads a download URL and a force-stop flag from a JSON reply.
 */
package com.xiaomi.ad.internal.module;

import android.content.Context;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.internal.core.AdRequestBuilder;
import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.ad.internal.util.SignatureUtils;

import org.json.JSONObject;

public final class ServerUpdateClient extends ModuleSource {
    private static final String TAG = "SdkUpdater";

    private static String KEY_NAME = "name";
    private static String KEY_PACKAGE_NAME = "packageName";
    private static String KEY_SV = "sv";
    private static String KEY_APP_KEY = "appKey";
    private static String KEY_API_LEVEL = "apiLevel";
    private static String KEY_CLIENT_INFO = "c";
    private static String KEY_SIGNATURE = "s";

    private String appName;
    private Context context;

    public ServerUpdateClient(Context context, String appName) {
        this.appName = appName;
        // Stores the application context instead of the context that was passed in; a null context
        // throws here.
        this.context = context.getApplicationContext();
    }

    @Override
    protected final void buildRequest(UpdateRequest request, int version) {
        request.url = SdkConfig.getUpdateServer();
        request.addParam(KEY_NAME, appName);
        request.addParam(KEY_PACKAGE_NAME, context.getPackageName());
        // The module version the caller already has is sent as a decimal string.
        request.addParam(KEY_SV, version + "");
        request.addParam(KEY_APP_KEY, SdkConfig.APP_KEY);
        request.addParam(KEY_API_LEVEL, "1");

        AdRequestBuilder device = new AdRequestBuilder(context);
        // The device info object is serialized and sent as one string param.
        request.addParam(KEY_CLIENT_INFO, device.buildExtendedDeviceInfo().toString());

        // The signature covers every param added so far, so any new param must be added above this
        // line. The signature itself is not part of what is signed.
        String signature = SignatureUtils.sign(request.params, SdkConfig.APP_SECRET);

        request.addParam(KEY_SIGNATURE, signature);

        // toString renders the full query, signature included, into the log.
        if (SdkConfig.DEBUG) {
            Logger.debug(TAG, "client info " + device.buildDeviceInfo());
            Logger.debug(TAG, "request " + request.toString());
        }
    }

    @Override
    protected final UpdateInfo parseResult(String response) {
        try {
            Logger.debug(TAG, "result = " + response);

            UpdateInfo info = new UpdateInfo();

            // A reply that is not JSON throws here and yields null, which makes fetchUpdate retry.
            JSONObject result = new JSONObject(response);

            // optString returns an empty string when "lUrl" is missing, so downloadUrl is never
            // null here.
            info.downloadUrl = result.optString("lUrl");
            // Only the value 1 sets forceStop. A missing key defaults to 0, and {"forcestop":2}
            // also leaves it false.
            info.forceStop = result.optInt("forcestop", 0) == 1;

            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected final boolean shouldUpdate() {
        return true;
    }
}
