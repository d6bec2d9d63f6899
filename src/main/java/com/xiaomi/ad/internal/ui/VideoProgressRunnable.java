/*
 * Polls VideoAdView every 1000 ms on its handler, copying the current position into savedPosition
 * while the video is playing. It stops rescheduling once playing is false or videoView is null.
 */
package com.xiaomi.ad.internal.ui;

import com.xiaomi.ad.internal.core.util.Logger;

final class VideoProgressRunnable implements Runnable {
    private VideoAdView owner;

    VideoProgressRunnable(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.playing && owner.videoView != null) {
            // While paused but still marked playing, the chain keeps running without overwriting
            // the saved position.
            if (owner.videoView.isPlaying()) {
                owner.savedPosition = owner.videoView.getCurrentPosition();
                Logger.log("VideoAdView", "current position " + owner.savedPosition);
            }
            owner.handler.postDelayed(owner.progressRunnable, 1000);
        }
    }
}
