/*
 * Supplies the slogan view for the default splash. getView builds an image from the splash view's
 * sloganPath and scales it with FIT_END, so it keeps its aspect ratio and is aligned to the bottom
 * or right end of its bounds. The class also holds static string names for payload keys, tracker
 * config names and request parameters.
 */
package com.xiaomi.ad.internal.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.ad.internal.core.util.Logger;

public class DefaultSloganViewProvider implements ViewProvider {
    /**
     * These are private, static and not final, and getView reads none of them.
     */
    private static String KEY_ASSET_ID = "assetId";
    private static String KEY_PASS_BACK_LOG = "passBackLog";
    private static String KEY_PN = "pn";
    private static String KEY_LPU = "lpu";
    private static String KEY_T = "t";
    private static String KEY_TU = "tu";
    private static String KEY_E = "e";
    private static String KEY_N = "n";
    private static String KEY_EI = "ei";
    private static String PACKAGE_SYSTEM_AD_SOLUTION = "com.miui.systemAdSolution";
    private static String SPLASH_AD = "splashAd";
    private static String CONFIG_AD_EVENT = "systemadsolution_adevent2";
    private static String CONFIG_AD_EVENT_STAGING = "systemadsolution_adeventstaging";
    private static String CONFIG_APP_SPLASH = "systemadsolution_appsplash";
    private static String CONFIG_APP_SPLASH2 = "systemadsolution_appsplash2";
    private static String CONFIG_AD_FEEDBACK = "systemadsolution_adfeedback";
    private static String PARAM_T = "t";
    private static String PARAM_V = "v";
    private static String PARAM_PN = "pn";
    private static String PARAM_EI = "ei";
    private static String PARAM_EX = "ex";
    private static String PARAM_PACKAGE = "package";
    private static String PARAM_TI = "ti";
    private static String PARAM_AI = "ai";
    private static String PARAM_N = "n";
    private static String PARAM_E = "e";
    private static String PARAM_FROM = "from";
    private static String VALUE_ZERO = "0";
    private static String VALUE_ONE = "1";
    private static String PARAM_C = "c";
    private static String KEY_CONTEXT = "context";
    private static String KEY_AD_POSITION_ID = "adPositionId";
    private static String KEY_AI = "ai";
    private static String KEY_EVENT_TARGET_TYPE = "eventTargetType";
    private DefaultSplashView splashView;

    /**
     * This constructor is package-private, so only code in this package can bind a provider to a
     * splash view.
     */
    DefaultSloganViewProvider(DefaultSplashView defaultSplashView) {
        this.splashView = defaultSplashView;
    }

    @Override
    public final View getView() {
        Logger.d("DefaultSplashView", "getSloganView");
        // FIT_END keeps the slogan's proportions, unlike the FIT_XY stretch used for the default
        // image.
        return ImageLoader.createScaleImage(this.splashView.getContext(), this.splashView.sloganPath, ImageView.ScaleType.FIT_END, Bitmap.Config.RGB_565);
    }

    /**
     * getView dereferences splashView, which this constructor leaves null, so only providers made
     * with the other constructor can supply a view.
     */
    public DefaultSloganViewProvider() {
    }
}
