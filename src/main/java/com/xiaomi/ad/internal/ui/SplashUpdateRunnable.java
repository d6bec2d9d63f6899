/*
 * Runnable that calls the splash view's handleFinish each time it is run.
 */
package com.xiaomi.ad.internal.ui;

final class SplashUpdateRunnable implements Runnable {
    private SplashAdView view;

    SplashUpdateRunnable(SplashAdView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.handleFinish();
    }
}
