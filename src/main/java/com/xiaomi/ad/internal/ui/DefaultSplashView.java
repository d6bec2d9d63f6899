/*
 * A fallback splash screen built from a splash config JSON for one package. It picks that
 * package's default image path and slogan path, then starts one asynchronous image load: the
 * default image if its path is set, and the slogan otherwise. Children are removed when the view
 * leaves its window.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.xiaomi.ad.common.pojo.SplashConfig;
import com.xiaomi.ad.internal.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultSplashView extends AdViewGroup {
    private static final String TAG = "DefaultSplashView";
    private SplashConfig config;

    /**
     * Package-private, so other classes in this package can read these paths.
     */
    String sloganPath;
    String defaultImgPath;

    public DefaultSplashView(Context context, String configJson, String packageName) throws JSONException {
        super(context);
        Logger.d(TAG, "new DefaultSplashView " + configJson);
        // Throws JSONException when configJson is not valid JSON, so no view is built.
        this.config = SplashConfig.valueOf(new JSONObject(configJson));
        this.sloganPath = this.config.getSplashSloganPath(packageName);
        this.defaultImgPath = this.config.getDefaultImgPath(packageName);
        updateUI();
    }

    /**
     * The default image wins over the slogan.
     */
    private void updateUI() {
        Logger.d(TAG, "updateUI : slogan : " + this.sloganPath);
        Logger.d(TAG, "updateUI : defImg : " + this.defaultImgPath);
        if (!TextUtils.isEmpty(this.defaultImgPath)) {
            loadDefaultImg();
        } else {
            loadSlogan();
        }
    }

    private void loadSlogan() {
        // When the slogan path is empty as well, nothing is loaded and the view stays empty.
        if (!TextUtils.isEmpty(this.sloganPath)) {
            new ImageLoadTask(new DefaultSloganViewProvider(this)).setCallback(new DefaultSloganCallback(this)).load();
            // Opaque white, set only behind the slogan.
            setBackgroundColor(Color.WHITE);
        }
    }

    private void loadDefaultImg() {
        new ImageLoadTask(new DefaultImgViewProvider(this)).setCallback(new DefaultImgCallback(this)).load();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(TAG, "onDetachedFromWindow");
        // Drops the loaded image views on detach.
        removeAllViews();
    }
}
