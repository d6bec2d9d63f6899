package com.xiaomi.ad.internal.ui;

import android.view.View;

/**
 * Forwards the loaded view to access$300 and load errors to access$200.
 */
final class SplashAdImageCallback implements ImageLoadCallback {
    private SplashAdView splashAdView;

    SplashAdImageCallback(SplashAdView splashAdView) {
        this.splashAdView = splashAdView;
    }

    @Override
    public final void onLoaded(View view) {
        SplashAdView.access$300(this.splashAdView, view);
    }

    @Override
    public final void onError() {
        SplashAdView.access$200(this.splashAdView);
    }
}
