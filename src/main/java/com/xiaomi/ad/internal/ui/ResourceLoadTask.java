/*
 * Main-thread task, posted once by the InterstitialAdView constructor, that fills the view. It
 * sets full-size layout params, shows the badge for the current count (or the skip button at
 * zero), then adds the inflated content and the ad bitmap. Any failure is rethrown as an unchecked
 * exception instead of being swallowed.
 */
package com.xiaomi.ad.internal.ui;

import android.widget.FrameLayout;

final class ResourceLoadTask implements Runnable {
    private InterstitialAdView adView;

    ResourceLoadTask(InterstitialAdView interstitialAdView) {
        this.adView = interstitialAdView;
    }

    @Override
    public final void run() {
        try {
            this.adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (this.adView.countdown > 0) {
                this.adView.countdownView.setImageDrawable(this.adView.resources.getDrawable(InterstitialAdView.frameDrawables[this.adView.countdown]));
            } else {
                this.adView.showSkipButton();
            }
            this.adView.addView(this.adView.contentView);
            this.adView.adImageView.setImageBitmap(this.adView.imageBitmap);
        } catch (Throwable th) {
            throw new RuntimeException("load resources failed", th);
        }
    }
}
