/*
 * Builds the game video view's playback UI on the main thread and starts it. A transparent
 * vertical container, centered in the frame, holds a white right-aligned title above a VideoView
 * that plays the ad's local video file. It then restarts the progress ticker, attaches a surface
 * callback for resuming, marks the owner playing and posts event 0 on EventBus.
 */
package com.xiaomi.ad.internal.ui;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.xiaomi.ad.internal.core.util.Logger;

final class GameVideoSetupRunnable implements Runnable {
    final GameVideoAdView owner;

    GameVideoSetupRunnable(GameVideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.container = new LinearLayout(owner.getContext());
        owner.container.setBackgroundColor(Color.TRANSPARENT);
        owner.container.setOrientation(LinearLayout.VERTICAL);
        // Wrap-content height plus center gravity keeps the container vertically centered in the
        // frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        owner.container.setLayoutParams(params);

        owner.titleView = new TextView(owner.getContext());
        owner.titleView.setTextSize(18);
        owner.titleView.setTextColor(Color.WHITE);
        owner.titleView.setPadding(0, 0, 30, 0);
        owner.titleView.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        owner.container.addView(owner.titleView, titleParams);

        owner.videoView = new VideoView(owner.getContext());
        owner.videoView.setOnCompletionListener(owner.completionListener);
        // Zero height with weight 1 gives the video all of the container height left after the
        // title.
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        videoParams.gravity = Gravity.CENTER_HORIZONTAL;
        videoParams.weight = 1;
        owner.container.addView(owner.videoView, videoParams);
        owner.videoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Translucent format and top z-order draw the video surface above the window's other
        // content.
        owner.videoView.setZOrderOnTop(true);

        owner.addView(owner.container);
        Logger.log("VideoAdViewForGame", "path1:" + owner.adInfo.getVideoLocalPath());
        owner.videoView.setVideoPath(owner.adInfo.getVideoLocalPath());
        owner.videoView.start();

        // Removing first keeps a rerun after onReplay from leaving two ticker chains posted.
        owner.handler.removeCallbacks(owner.progressRunnable);
        owner.handler.post(owner.progressRunnable);

        owner.videoView.getHolder().addCallback(new GameVideoSurfaceCallback(this));
        owner.playing = true;

        owner.trackEvent(0);
    }
}
