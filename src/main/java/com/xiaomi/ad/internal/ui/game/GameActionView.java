/*
 * Builds a full-size, vertical, centred panel in code, with no layout resources. It shows a white
 * title from the ad, then Replay, Close and Play buttons in that order. Each button forwards to
 * one listener method, and Play passes the ad's getDownloadUrl to onAction.
 */
package com.xiaomi.ad.internal.ui.game;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.common.pojo.NativeAdInfo;

/**
 * Shown when a game video ends: the ad's title with replay, close and action controls that call
 * the listener; the action hands on the game's link (the ad's action url).
 */
public final class GameActionView extends LinearLayout {
    public GameActionView(Context context, final NativeAdInfo ad, final GameAdActionListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // FrameLayout parameters make the panel fill its parent when that parent is a FrameLayout.
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView titleView = new TextView(context);
        // setTextSize with one argument uses scaled pixels, so the title follows the user's font
        // scale.
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(ad.getTitle());
        addView(titleView);

        addButton(context, "Replay", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplay();
            }
        });
        addButton(context, "Close", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        addButton(context, "Play", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read when Play is clicked, not when the view is built.
                listener.onAction(ad.getDownloadUrl());
            }
        });
    }

    private void addButton(Context context, String word, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(word);
        button.setOnClickListener(listener);
        // Each button wraps its text, and the layout's centre gravity stacks the buttons under the
        // title in the order they were added.
        addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
