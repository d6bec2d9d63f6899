/*
 * Click handler that calls the splash view's onDestroy, then removes any pending post of its
 * timeoutRunnable.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

final class SplashCloseListener implements View.OnClickListener {
    private SplashAdView view;

    SplashCloseListener(SplashAdView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.onDestroy();
        view.handler.removeCallbacks(view.timeoutRunnable);
    }
}
