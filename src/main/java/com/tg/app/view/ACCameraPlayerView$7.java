/*
 * Animation listener tied to one ACCameraPlayerView: when the animation starts it makes that
 * view's recycler view visible (0 is View.VISIBLE), so the list is shown while it animates in; end
 * and repeat do nothing.
 */
package com.tg.app.view;

import android.view.animation.Animation;

public class ACCameraPlayerView$7 implements Animation.AnimationListener {
    public final ACCameraPlayerView this$0;

    public ACCameraPlayerView$7(ACCameraPlayerView aCCameraPlayerView) {
        this.this$0 = aCCameraPlayerView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        ACCameraPlayerView.getRecyclerView(this.this$0).setVisibility(0);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
