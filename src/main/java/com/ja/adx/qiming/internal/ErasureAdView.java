/*
 * A scratch-card ad view: it covers the ad bitmap with a ScratchView and animates a finger hint in
 * a bottom guide area until the user scratches the card away. setContent stores the bitmap, its
 * size and the click listener, then starts the finger animation and adds the scratch layer. When
 * scratching completes, the listener fires at once, and one second later the guide is removed and
 * the scratch layer is released. Window visibility drives a reset cycle: GONE stops the animation
 * and drops the scratch layer, and any other visibility rebuilds both while a size is set. The
 * isErased and isErasureAlready flags stop a completed or already-shown card from being rebuilt.
 */
package com.ja.adx.qiming.internal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ja.adx.qiming.utils.DisplayUtil;
import com.ja.adx.qiming.utils.ViewUtil;

public class ErasureAdView extends LinearLayout {

    /**
     * Image passed to ScratchView; while it is null, showErasure does nothing.
     */
    public Bitmap bitmap;
    public int bitmapWidth;

    public int bitmapHeight;

    public FrameLayout container;
    public ScratchView scratchView;
    public RelativeLayout bottomContainer;

    public ImageView finger;

    public TextView scratchTips;
    public AdClickListener adClickListener;

    public String posId;

    public ObjectAnimator animX;

    public ObjectAnimator animY;

    public AnimatorSet animatorSet;

    /**
     * Set only in the delayed step after scratching completes, and never cleared, so showErasure
     * will not build a new scratch layer once the card has been scratched.
     */
    public boolean isErased;

    /**
     * Stops a second ScratchView from being added while one is shown; resetErasure clears it so a
     * later showErasure can rebuild the layer.
     */
    public boolean isErasureAlready;
    /**
     * An empty array means the keyframes have not been computed yet; the getters fill these arrays
     * on first use and then reuse them.
     */
    public float[] animXTranslationValues = new float[]{};
    public float[] animYTranslationValues = new float[]{};

    public ErasureAdView(Context context, String posId) {
        super(context);
        this.posId = posId;
        initViews();
    }

    /**
     * Runs from the constructor, so the child views exist before setContent; inflating with
     * attachToRoot true puts the layout's views directly under this LinearLayout.
     */
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(ErasureLayoutIds.layout, this, true);

        container = root.findViewById(ErasureLayoutIds.container);

        bottomContainer = root.findViewById(ErasureLayoutIds.bottomContainer);

        finger = root.findViewById(ErasureLayoutIds.finger);

        scratchTips = root.findViewById(ErasureLayoutIds.scratchTips);
        scratchTips.setText(loadText(4, AdStrings.scratchTip));
    }

    /**
     * The arguments are stored before the container check, so onWindowVisibilityChanged can still
     * see the size and bitmap later.
     */
    public void setContent(Bitmap source, int bitmapWidth, int bitmapHeight, AdClickListener listener) {
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        bitmap = source;
        adClickListener = listener;

        if (container == null) {
            return;
        }

        startAnimation();
        showErasure();
    }

    public final void showErasure() {
        if (isErased || bitmap == null) {
            return;
        }
        if (isErasureAlready) {
            return;
        }
        isErasureAlready = true;
        scratchView = new ScratchView(getContext());
        scratchView.setBitmap(bitmap, bitmapWidth, bitmapHeight);
        scratchView.setErasureListener(new ScratchView.ScratchListener() {
            @Override public void onTap() {
            }

            // The click is reported at once, but teardown is posted 1000 ms later on the main
            // looper, because hideView and release touch views.
            @Override public void onErased() {
                if (adClickListener != null) {
                    adClickListener.onClick(ErasureAdView.this);
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public void run() {
                        isErased = true;
                        hideView();

                        if (scratchView != null) {
                            scratchView.release();
                            scratchView = null;
                        }
                    }
                }, 1000L);
            }

            @Override public void onNotErased() {
            }
        });

        container.addView(scratchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Full disposal: stops the animation, frees the scratch layer and detaches this view from its
     * parent.
     */
    public void release() {
        cancelAnimation();
        if (scratchView != null) {
            scratchView.release();
            scratchView = null;
        }
        ViewUtil.removeSelfFromParent(this);
    }


    /**
     * The keyframes are percentages of a 150 dp width; if dp2px(150) gives 300 px, the first value
     * is 57 * 300 / 100 = 171 px.
     */
    public float[] getAnimTranslationX() {
        if (animXTranslationValues.length == 0) {
            float width = DisplayUtil.dp2px(150);
            float[] data = new float[]{57f * width / 100f, 12f * width / 100f,
                    61f * width / 100f, 10f * width / 100f,
                    66f * width / 100f, 28f * width / 100f};
            animXTranslationValues = data;
        }
        return animXTranslationValues;
    }

    /**
     * The Y keyframes use the same percentage scheme over 146 dp; at 292 px, the second value is
     * 14 * 292 / 100 = 40.88 px.
     */
    public float[] getAnimTranslationY() {
        if (animYTranslationValues.length == 0) {
            float height = DisplayUtil.dp2px(146);
            float[] data = new float[]{1f * height / 100f, 14f * height / 100f,
                    10f * height / 100f, 29f * height / 100f,
                    17f * height / 100f, 35f * height / 100f};

            animYTranslationValues = data;
        }
        return animYTranslationValues;
    }


    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    @Override public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE tears down; INVISIBLE and VISIBLE both take the else branch and restart the
        // animation and scratch layer.
        if (visibility == View.GONE) {
            cancelAnimation();
            resetErasure();
        } else {
            // A bitmap counts as set when either dimension is positive; before setContent both are
            // 0, so nothing starts.
            if (bitmapHeight > 0 || bitmapWidth > 0) {
                startAnimation();
                showErasure();
            }
        }
    }

    /**
     * Leaves isErased untouched, so a card that has been scratched stays finished across
     * visibility changes.
     */
    public final void resetErasure() {
        isErasureAlready = false;

        if (scratchView != null) {
            scratchView.release();
            scratchView = null;
        }
    }

    public final String loadText(int id, int defaultValue) {
        // Looks up the text for this posId, with defaultValue as the fallback.
        return ResourceTextHelper.getText(this.getContext(), id, 0, posId, defaultValue);
    }

    public interface AdClickListener {
        void onClick(ViewGroup view);
    }


    /**
     * hide the bottom guide views
     */
    public final void hideView() {
        // Removing the guide container and setting the field to null is permanent, so a later
        // startAnimation can no longer make it visible again.
        cancelAnimation();
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
            ViewUtil.removeSelfFromParent(bottomContainer);
            bottomContainer = null;
        }
    }

    public final void startAnimation() {
        // Cancelling first keeps repeated calls from setContent and visibility changes from
        // stacking several running animator sets on the same finger.
        cancelAnimation();
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
        animX = ObjectAnimator.ofFloat(finger, "translationX",
                getAnimTranslationX());
        animY = ObjectAnimator.ofFloat(finger, "translationY",
                getAnimTranslationY());
        // Both axes share 3500 ms, so the finger path stays in step.
        animX.setRepeatCount(ObjectAnimator.INFINITE);
        animY.setRepeatCount(ObjectAnimator.INFINITE);
        animX.setDuration(3500);
        animY.setDuration(3500);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animX, animY);
        animatorSet.start();
    }
}
