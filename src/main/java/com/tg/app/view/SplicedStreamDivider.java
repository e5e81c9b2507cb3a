/*
 * Draws a white divider line, vertical or horizontal, but only while presenting. Without a video
 * view the line is centred in the drawable's own bounds. With one, the line runs through the
 * centre of the TextureView's content: it is mapped through the content transform and the view
 * matrix, then offset by the view's position. Both setters invalidate only when a value actually
 * changes.
 */
package com.tg.app.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TextureView;

public final class SplicedStreamDivider extends Drawable {
    public final Paint paint = new Paint();
    public final Matrix matrix = new Matrix();
    public final float[] points = new float[4];
    public final int dividerWidth;
    public TextureView videoView;
    public boolean presenting;
    public boolean vertical;

    public SplicedStreamDivider(float density) {
        // At least one pixel: density 2.75 gives 3, and 0.75 gives 1.
        dividerWidth = Math.max(1, Math.round(density));
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dividerWidth);
    }

    public void setVideoView(TextureView videoView) {
        if (this.videoView == videoView) return;
        this.videoView = videoView;
        invalidateSelf();
    }

    public void setPresentation(boolean presenting, boolean vertical) {
        if (this.presenting == presenting && this.vertical == vertical) return;
        this.presenting = presenting;
        this.vertical = vertical;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!presenting) return;

        Rect bounds = getBounds();
        if (videoView == null) {
            if (vertical) {
                // E.g. bounds 401 wide with a 3px divider give left 199, so the line covers
                // 199..202.
                int left = bounds.left + (bounds.width() - dividerWidth) / 2;
                canvas.drawRect(left, bounds.top, left + dividerWidth, bounds.bottom, paint);
            } else {
                int top = bounds.top + (bounds.height() - dividerWidth) / 2;
                canvas.drawRect(bounds.left, top, bounds.right, top + dividerWidth, paint);
            }
            return;
        }

        float width = videoView.getWidth();
        float height = videoView.getHeight();
        // Before layout the view has no size, so nothing is drawn.
        if (width <= 0f || height <= 0f) return;

        // Endpoints in the video view's own coordinates: (w/2, 0) to (w/2, h) when vertical, or
        // (0, h/2) to (w, h/2) otherwise.
        points[0] = vertical ? width / 2f : 0f;
        points[1] = vertical ? 0f : height / 2f;
        points[2] = vertical ? width / 2f : width;
        points[3] = vertical ? height : height / 2f;
        // The content transform is applied first, then the view's own matrix, so the line follows
        // any scaling or cropping of the video.
        videoView.getTransform(matrix);
        matrix.mapPoints(points);
        videoView.getMatrix().mapPoints(points);

        int state = canvas.save();
        // Clipping stops a line mapped outside the video area from spilling past this drawable's
        // bounds.
        canvas.clipRect(bounds);
        canvas.drawLine(points[0] + videoView.getLeft(), points[1] + videoView.getTop(),
                points[2] + videoView.getLeft(), points[3] + videoView.getTop(), paint);
        canvas.restoreToCount(state);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
