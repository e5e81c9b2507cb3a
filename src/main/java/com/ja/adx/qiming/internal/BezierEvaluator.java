package com.ja.adx.qiming.internal;

import android.graphics.PointF;

/**
 * The point at a fraction of a quadratic Bezier curve, which the slide guide's arrow follows.
 */
final class BezierEvaluator {

    private BezierEvaluator() {
    }

    static PointF evaluate(float t, PointF start, PointF control, PointF end) {
        float u = 1 - t;
        return new PointF(u * u * start.x + 2 * u * t * control.x + t * t * end.x,
                u * u * start.y + 2 * u * t * control.y + t * t * end.y);
    }
}
