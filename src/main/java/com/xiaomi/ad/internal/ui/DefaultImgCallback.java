/*
 * Load callback for the default splash image. A loaded view is added as a child of the splash
 * view, and a load error is only logged, so nothing is added.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

import com.xiaomi.ad.internal.core.util.Logger;

final class DefaultImgCallback implements ImageLoadCallback {
    private DefaultSplashView splashView;

    DefaultImgCallback(DefaultSplashView defaultSplashView) {
        this.splashView = defaultSplashView;
    }

    @Override
    public final void onLoaded(View view) {
        Logger.d("DefaultSplashView", "onDefaultImgViewLoaded");
        this.splashView.addView(view);
    }

    @Override
    public final void onError() {
        Logger.d("DefaultSplashView", "onDefaultImgViewError");
    }
}
