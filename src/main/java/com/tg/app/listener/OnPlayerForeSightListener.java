package com.tg.app.listener;

/**
 * The fore-sight (picture-in-picture frame) of a player moved or resized.
 */
public interface OnPlayerForeSightListener {
    /** type 0: moved/resized, 1: released; x and y are relative positions. */
    void onForeSightChanged(int type, float x, float y);
}
