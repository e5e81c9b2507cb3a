package com.tg.gdmap.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.DecelerateInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;

/**
 * Marks a point on the map with a "wave": a blue circle that grows from the point and fades, a
 * few times, then goes away. Used when the map already frames the device and the user asks
 * where it is. A new wave replaces a running one.
 */
public class AMapAnimatorHelper {
    private static final long DURATION_MS = 1200;
    private static final int REPEATS = 2;
    /** Final radius in screen pixels; turned into metres at the current zoom. */
    private static final float MAX_RADIUS_PX = 120f;
    private static final int WAVE_COLOR = Color.rgb(0x1E, 0x90, 0xFF);

    private ValueAnimator animator;
    private Circle circle;

    public void addWaveAnimation(LatLng center, AMap aMap) {
        if (center == null || aMap == null) {
            return;
        }
        cancel();
        float metresPerPixel = aMap.getScalePerPixel();
        final double maxRadius = MAX_RADIUS_PX * (metresPerPixel > 0 ? metresPerPixel : 1f);
        final Circle wave = aMap.addCircle(new CircleOptions()
                .center(center)
                .radius(0)
                .strokeWidth(0)
                .fillColor(Color.argb(0x80, Color.red(WAVE_COLOR), Color.green(WAVE_COLOR), Color.blue(WAVE_COLOR))));
        circle = wave;
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(DURATION_MS);
        va.setRepeatCount(REPEATS);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(a -> {
            float fraction = (float) a.getAnimatedValue();
            wave.setRadius(maxRadius * fraction);
            int alpha = (int) (0x80 * (1f - fraction));
            wave.setFillColor(Color.argb(alpha, Color.red(WAVE_COLOR), Color.green(WAVE_COLOR), Color.blue(WAVE_COLOR)));
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                wave.remove();
                if (circle == wave) {
                    circle = null;
                }
            }
        });
        animator = va;
        va.start();
    }

    /** Stops a running wave and removes its circle. */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (circle != null) {
            circle.remove();
            circle = null;
        }
    }
}
