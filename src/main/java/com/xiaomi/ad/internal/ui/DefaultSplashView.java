package com.xiaomi.ad.internal.ui;

import android.view.View;

import com.xiaomi.ad.internal.core.util.Logger;

/**
 * Slogan load callback; onSloganLoaded needs a container from the second constructor.
 */
@SuppressWarnings("unused")
public class DefaultSplashView implements ImageLoadCallback {
    private static String RESOURCE_PACKAGE = "com.xiaomi.ad.ui";
    DefaultSplashView2 container;

    public DefaultSplashView() {
    }

    DefaultSplashView(DefaultSplashView2 container) {
        this.container = container;
    }

    @Override
    public void onSloganLoaded(View view) {
        Logger.debug("DefaultSplashView", "onSloganViewLoaded");
        // Appended last, so the slogan draws above the existing children.
        container.addView(view);
    }

    @Override
    public void onSloganError() {
        Logger.debug("DefaultSplashView", "onSloganViewError");
    }
}
