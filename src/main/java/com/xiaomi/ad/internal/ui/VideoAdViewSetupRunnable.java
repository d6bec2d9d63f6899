/*
 * Builds VideoAdView's player on the main thread: a full-size centered VideoView with the shared
 * completion listener. It reports event 0 on EventBus and analytics before the local file starts,
 * restarts position polling and attaches a surface callback.
 */
package com.xiaomi.ad.internal.ui;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

final class VideoAdViewSetupRunnable implements Runnable {
    final VideoAdView owner;

    VideoAdViewSetupRunnable(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.videoView = new VideoView(owner.getContext());
        owner.videoView.setOnCompletionListener(owner.completionListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        owner.videoView.setLayoutParams(params);

        owner.addView(owner.videoView);
        owner.trackEvent(0);
        owner.trackAdEvent(VideoAdView.createAdEvent(0, owner.adInfo));
        owner.videoView.setVideoPath(owner.adInfo.getVideoLocalPath());
        owner.videoView.start();

        // Removing first keeps a second run from leaving two polling chains.
        owner.handler.removeCallbacks(owner.progressRunnable);
        owner.handler.post(owner.progressRunnable);

        owner.videoView.getHolder().addCallback(new VideoSurfaceCallback(this));
        // Set after the poller is posted. Both run on the main handler, so the first poll runs
        // only after this method returns and already sees playing as true.
        owner.playing = true;
    }
}
