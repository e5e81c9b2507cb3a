package com.ja.adx.qiming.biz.widget.interaction.slideanimalview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dotted path that the slide guide's arrow travels: a curve from the start point through the
 * control point to the end point.
 */
public class DottedLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean hasPath;

    public DottedLineView(Context context) {
        this(context, null);
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xCCFFFFFF);
        paint.setStrokeWidth(4f);
        paint.setPathEffect(new DashPathEffect(new float[]{8f, 8f}, 0f));
    }

    public void setPoints(int slideType, int startX, int startY, int controlX, int controlY, int endX, int endY) {
        path.reset();
        path.moveTo(startX, startY);
        path.quadTo(controlX, controlY, endX, endY);
        hasPath = true;
        invalidate();
    }

    public void release() {
        path.reset();
        hasPath = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasPath) {
            canvas.drawPath(path, paint);
        }
    }
}
