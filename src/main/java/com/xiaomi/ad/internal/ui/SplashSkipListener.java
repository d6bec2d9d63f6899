/*
 * Click handler that calls the splash view's handleSkip, then removes any pending post of its
 * timeoutRunnable.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

final class SplashSkipListener implements View.OnClickListener {
    private SplashAdView view;

    SplashSkipListener(SplashAdView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.handleSkip();
        view.handler.removeCallbacks(view.timeoutRunnable);
    }
}
