/*
 * Click listener for the ad image that passes the view's current ad info to
 * InterstitialAdView.handleAdClick.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

final class AdClickListener implements View.OnClickListener {
    private InterstitialAdView adView;

    AdClickListener(InterstitialAdView interstitialAdView) {
        this.adView = interstitialAdView;
    }

    @Override
    public final void onClick(View view) {
        this.adView.handleAdClick(this.adView.adInfo);
    }
}
