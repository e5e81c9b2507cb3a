/*
 * Combines a player and a visibility controller into one object. show, hide and isShowing go to
 * the controller, and each playback call goes to the player. Both delegates are fixed at
 * construction and each call is forwarded unchanged, so results and exceptions come from the
 * delegate.
 */
package com.ja.adx.qiming.internal;

public class DelegatingPlayer implements PlayerControl, VisibilityControl {
    public final PlayerControl playerDelegate;
    public final VisibilityControl controllerDelegate;

    /**
     * Neither argument is checked, so a null delegate fails on the first call routed to it.
     */
    public DelegatingPlayer(PlayerControl iplayer, VisibilityControl controller) {
        this.playerDelegate = iplayer;
        this.controllerDelegate = controller;
    }

    @Override
    public void show() {
        this.controllerDelegate.show();
    }

    @Override
    public void hide() {
        this.controllerDelegate.hide();
    }

    @Override
    public boolean isShowing() {
        return this.controllerDelegate.isShowing();
    }

    @Override
    public void pause() {
        this.playerDelegate.pause();
    }

    @Override
    public boolean isMute() {
        return this.playerDelegate.isMute();
    }

    @Override
    public boolean isPlaying() {
        return this.playerDelegate.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return this.playerDelegate.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return this.playerDelegate.getDuration();
    }

    @Override
    public float getSpeed() {
        return this.playerDelegate.getSpeed();
    }

    @Override
    public void setMute(boolean mute) {
        this.playerDelegate.setMute(mute);
    }

    @Override
    public void start() {
        this.playerDelegate.start();
    }

    @Override
    public void replay() {
        this.playerDelegate.replay();
    }
}
