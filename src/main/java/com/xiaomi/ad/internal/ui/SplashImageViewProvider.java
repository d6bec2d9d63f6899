/*
 * Builds the splash ad image from a given path, stretched with FIT_XY. The bitmap config is chosen
 * from a config type string stored alongside the path.
 */
package com.xiaomi.ad.internal.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.ad.common.pojo.SplashAdInfo;

final class SplashImageViewProvider implements ViewProvider {
    private String configType;
    private String imagePath;
    private SplashAdView splashAdView;

    SplashImageViewProvider(SplashAdView splashAdView, String configType, String imagePath) {
        this.splashAdView = splashAdView;
        this.configType = configType;
        this.imagePath = imagePath;
    }

    @Override
    public final View getView() {
        // RGB_565 is the default, with two bytes per pixel and no alpha; only the RGB_8888 marker
        // selects four-byte ARGB_8888.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        // Calling equals on the constant keeps a null configType from throwing.
        if (SplashAdInfo.RGB_8888.equals(this.configType)) {
            config = Bitmap.Config.ARGB_8888;
        }
        return ImageLoader.createScaleImage(this.splashAdView.getContext(), this.imagePath, ImageView.ScaleType.FIT_XY, config);
    }
}
