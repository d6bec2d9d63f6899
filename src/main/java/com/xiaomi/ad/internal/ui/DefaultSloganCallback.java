/*
 * Logs the outcome of a slogan image load. On success it adds the loaded view to the
 * DefaultSplashView given to the package-private constructor; an error is only logged.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

import com.xiaomi.ad.internal.core.util.Logger;

/**
 * Slogan load callback; onLoaded needs a container from the second constructor.
 */
@SuppressWarnings("unused")
public class DefaultSloganCallback implements ImageLoadCallback {
    private static String RESOURCE_PACKAGE = "com.xiaomi.ad.ui";
    DefaultSplashView container;

    public DefaultSloganCallback() {
    }

    DefaultSloganCallback(DefaultSplashView container) {
        this.container = container;
    }

    @Override
    public void onLoaded(View view) {
        Logger.debug("DefaultSplashView", "onSloganViewLoaded");
        // Appended last, so the slogan draws above the existing children.
        container.addView(view);
    }

    @Override
    public void onError() {
        // No fallback view is added, so the container keeps only the children it already has.
        Logger.debug("DefaultSplashView", "onSloganViewError");
    }
}
