/*
 * Click handler that runs the splash view's handleClick, then removes any pending post of its
 * timeoutRunnable from its handler.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

final class SplashActionListener implements View.OnClickListener {
    private SplashAdView view;

    SplashActionListener(SplashAdView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.handleClick();
        view.handler.removeCallbacks(view.timeoutRunnable);
    }
}
