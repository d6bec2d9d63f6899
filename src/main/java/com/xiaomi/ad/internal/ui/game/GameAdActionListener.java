/*
 * Callbacks for the three buttons of a GameActionView, one method per button.
 */
package com.xiaomi.ad.internal.ui.game;

/**
 * What the controls of a GameActionView ask for.
 */
public interface GameAdActionListener {
    void onReplay();

    void onClose();

    /** Opens the game's link in the game center. */
    void onAction(String url);
}
