/*
 * Builds the splash slogan image from a given path, decoded as RGB_565 and scaled with FIT_END,
 * which keeps its aspect ratio and aligns it to the bottom or right edge.
 */
package com.xiaomi.ad.internal.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class SplashSloganViewProvider implements ViewProvider {
    private String imagePath;
    private SplashAdView splashAdView;

    SplashSloganViewProvider(SplashAdView splashAdView, String imagePath) {
        this.splashAdView = splashAdView;
        this.imagePath = imagePath;
    }

    @Override
    public final View getView() {
        return ImageLoader.createScaleImage(this.splashAdView.getContext(), this.imagePath, ImageView.ScaleType.FIT_END, Bitmap.Config.RGB_565);
    }
}
