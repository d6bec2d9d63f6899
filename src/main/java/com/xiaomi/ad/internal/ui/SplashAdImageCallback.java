package com.xiaomi.ad.internal.ui;

import android.view.View;

/**
 * Forwards the loaded view to drawSplashView; a load error interrupts the splash.
 */
final class SplashAdImageCallback implements ImageLoadCallback {
    private SplashAdView splashAdView;

    SplashAdImageCallback(SplashAdView splashAdView) {
        this.splashAdView = splashAdView;
    }

    @Override
    public final void onLoaded(View view) {
        this.splashAdView.drawSplashView(view);
    }

    @Override
    public final void onError() {
        this.splashAdView.handleInterrupt();
    }
}
