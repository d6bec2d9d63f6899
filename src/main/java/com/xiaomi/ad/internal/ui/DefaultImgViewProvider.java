/*
 * Builds the default splash image view on each call from the splash view's defaultImgPath. The
 * image is stretched with FIT_XY and decoded as RGB_565, which uses two bytes per pixel and has no
 * alpha.
 */
package com.xiaomi.ad.internal.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.ad.internal.core.util.Logger;

final class DefaultImgViewProvider implements ViewProvider {
    private DefaultSplashView splashView;

    DefaultImgViewProvider(DefaultSplashView defaultSplashView) {
        this.splashView = defaultSplashView;
    }

    @Override
    public final View getView() {
        Logger.d("DefaultSplashView", "getDefaultImgView");
        return ImageLoader.createScaleImage(this.splashView.getContext(), this.splashView.defaultImgPath, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565);
    }
}
