/*
 * Once a second while its GameVideoAdView is playing, stores the current position and shows the
 * remaining whole seconds in the title view. It keeps reposting the view's progress runnable until
 * playing is false or the video view is gone.
 */
package com.xiaomi.ad.internal.ui;

import com.xiaomi.ad.internal.core.util.Logger;

final class VideoProgressTicker implements Runnable {
    private GameVideoAdView video;

    VideoProgressTicker(GameVideoAdView video) {
        this.video = video;
    }

    @Override
    public final void run() {
        if (!video.playing || video.videoView == null) {
            return;
        }
        if (video.videoView.isPlaying()) {
            // The duration is read from the player only while it is still 0.
            if (video.duration == 0) {
                video.duration = video.videoView.getDuration();
            }
            video.savedPosition = video.videoView.getCurrentPosition();
            if (video.titleView != null) {
                // Remaining seconds are truncated: a duration of 15000 ms at position 4300 ms
                // shows 10.
                video.titleView.setText(String.valueOf((video.duration - video.savedPosition) / 1000));
            }
            Logger.debug("VideoAdViewForGame", "current position " + video.savedPosition);
        }
        video.handler.postDelayed(video.progressRunnable, 1000);
    }
}
