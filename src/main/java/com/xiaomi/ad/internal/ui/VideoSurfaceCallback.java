/*
 * Resumes VideoAdView after its surface is recreated. Destruction sets paused and halts position
 * polling. Recreation while still playing reloads the file, seeks to the last polled
 * savedPosition, restarts playback and resumes polling after 1000 ms.
 */
package com.xiaomi.ad.internal.ui;

import android.view.SurfaceHolder;

import com.xiaomi.ad.internal.core.util.Logger;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    private VideoAdViewSetupRunnable owner;

    VideoSurfaceCallback(VideoAdViewSetupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log("VideoAdView", "surfaceDestroyed ");
        owner.owner.paused = true;
        owner.owner.handler.removeCallbacks(owner.owner.progressRunnable);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log("VideoAdView", "surfaceCreated ");
        // Skipped on the first creation after setup, where paused is still false.
        if (owner.owner.playing && owner.owner.paused) {
            // VideoView releases its player along with the surface, so the path is set again
            // before seeking.
            owner.owner.videoView.setVideoPath(owner.owner.adInfo.getVideoLocalPath());
            owner.owner.handler.removeCallbacks(owner.owner.progressRunnable);
            owner.owner.handler.postDelayed(owner.owner.progressRunnable, 1000);
            owner.owner.videoView.seekTo(owner.owner.savedPosition);
            owner.owner.videoView.start();

        }
        // Cleared unconditionally, so a destroy while not playing does not cause a later resume.
        owner.owner.paused = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.log("VideoAdView", "surfaceChanged ");
    }
}
