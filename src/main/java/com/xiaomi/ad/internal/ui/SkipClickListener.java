/*
 * Skip-button listener that posts the skip event (type 2) on EventBus and sends it to the tracker;
 * reporting is all it does.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {
    private InterstitialAdView adView;

    SkipClickListener(InterstitialAdView interstitialAdView) {
        this.adView = interstitialAdView;
    }

    @Override
    public final void onClick(View view) {
        this.adView.postEvent(2);
        this.adView.doTrack(InterstitialAdView.createAdEvent(2, this.adView.adInfo));
    }
}
