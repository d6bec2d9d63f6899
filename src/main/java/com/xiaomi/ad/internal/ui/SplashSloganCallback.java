/*
 * Slogan load callback for the splash ad view. A loaded slogan is added as a child, and a failed
 * load is ignored, so the splash stays up without a slogan.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

import com.xiaomi.ad.internal.core.util.Logger;

final class SplashSloganCallback implements ImageLoadCallback {
    private SplashAdView splashAdView;

    SplashSloganCallback(SplashAdView splashAdView) {
        this.splashAdView = splashAdView;
    }

    @Override
    public final void onLoaded(View view) {
        Logger.d("SplashAdView", "onSloganViewLoaded");
        this.splashAdView.addView(view);
    }

    @Override
    public final void onError() {
    }
}
