/*
 * On playback end, replaces the owner's title-and-video container with its action panel and clears
 * playing, so a later detach reports no event 4.
 */
package com.xiaomi.ad.internal.ui;

import android.media.MediaPlayer;

final class GameVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private GameVideoAdView owner;

    GameVideoCompletionListener(GameVideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.removeView(owner.container);
        owner.addView(owner.gameActionView);
        owner.playing = false;
    }
}
