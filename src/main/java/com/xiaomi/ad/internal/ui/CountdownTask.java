/*
 * One-second tick of the interstitial countdown. It lowers the shared count; while the count is
 * still positive it shows that count's badge and schedules the next tick, and at zero it shows the
 * skip button. Example: from 3, two ticks show 2 and 1, and the third tick reaches 0.
 */
package com.xiaomi.ad.internal.ui;

final class CountdownTask implements Runnable {
    private InterstitialAdView adView;

    CountdownTask(InterstitialAdView interstitialAdView) {
        this.adView = interstitialAdView;
    }

    @Override
    public final void run() {
        this.adView.countdown = this.adView.countdown - 1;
        if (this.adView.countdown > 0) {
            this.adView.countdownView.setImageDrawable(this.adView.resources.getDrawable(InterstitialAdView.frameDrawables[this.adView.countdown]));
            this.adView.scheduleNextFrame();
            return;
        }
        this.adView.showSkipButton();
        this.adView.onCountdownEnded();
    }
}
