/*
 * On playback end, removes the VideoView from its owner, reports event 3 on EventBus and
 * analytics, and clears playing, which also ends the position-polling chain.
 */
package com.xiaomi.ad.internal.ui;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private VideoAdView owner;

    VideoCompletionListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.removeView(owner.videoView);
        owner.trackEvent(3);
        owner.trackAdEvent(VideoAdView.createAdEvent(3, owner.adInfo));
        owner.playing = false;
    }
}
