/*
 * Shows a cover image that, once marked spliced, is treated as two frames stacked vertically.
 * onDraw draws one chosen half, the whole frame, or both halves side by side, each scaled to fit
 * and centred; in any other case it leaves drawing to the ImageView. The foreground divider draws
 * the seam, and setSpliced and setSideBySide both apply the same presentation rule to it. Setting
 * an image updates the single-image flag, and that flag turns splicing off.
 */
package com.tg.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.tg.app.R;

public class SplicedCoverImageView extends AppCompatImageView {
    public final SplicedStreamDivider streamDivider = new SplicedStreamDivider(
            getResources().getDisplayMetrics().density);
    public boolean spliced;
    /**
     * Negative means no half is chosen; 0 and 1 pick the top or bottom half.
     */
    public int splicePosition = -1;
    public boolean singleImagePlaceholder;
    public boolean sideBySide;

    public SplicedCoverImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setForeground(streamDivider);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // drawPart divides by the intrinsic size, so a drawable with no intrinsic width or height
        // falls back to plain drawing.
        if (!spliced || singleImagePlaceholder || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }

        if (!sideBySide || splicePosition >= 0) {
            drawPart(canvas, drawable, splicePosition, 0, getWidth());
            return;
        }

        // E.g. a 400px-wide view puts the top half in 0..200 and the bottom half in 200..400.
        drawPart(canvas, drawable, 0, 0, getWidth() / 2f);
        drawPart(canvas, drawable, 1, getWidth() / 2f, getWidth() / 2f);
    }

    public void setSpliced(boolean spliced, int splicePosition) {
        this.spliced = spliced;
        this.splicePosition = splicePosition;
        // The divider shows only when no single half is chosen, and it is vertical exactly when
        // the halves sit side by side.
        streamDivider.setPresentation(spliced && splicePosition < 0, sideBySide);
        invalidate();
    }

    public void setSideBySide(boolean sideBySide) {
        this.sideBySide = sideBySide;
        streamDivider.setPresentation(spliced && splicePosition < 0, sideBySide);
        invalidate();
    }

    public void setSingleImagePlaceholder(boolean singlePlaceholder) {
        this.singleImagePlaceholder = singlePlaceholder;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        // Only this resource counts as the single placeholder; any other resource clears the flag.
        singleImagePlaceholder = resId == R.mipmap.video_play_back_default_bg;
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        singleImagePlaceholder = false;
        super.setImageBitmap(bitmap);
    }

    // Draws the top (part 0) or bottom (part 1) half of a vertically stacked frame,
    // or the whole drawable when part < 0, fitted and centered in the given horizontal slot.
    public final void drawPart(Canvas canvas, Drawable drawable, int part, float left, float width) {
        int sourceWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        float sourceHeight = part >= 0 ? intrinsicHeight / 2f : intrinsicHeight;
        // E.g. a 1920x2160 drawable, part 0, in a 400x300 slot: sourceHeight 1080, scale
        // min(0.208, 0.278) = 0.208, so a 400x225 image is drawn at top 37.5.
        float scale = Math.min(width / sourceWidth, getHeight() / sourceHeight);
        float drawWidth = sourceWidth * scale;
        float drawHeight = sourceHeight * scale;
        float drawLeft = left + ((width - drawWidth) / 2f);
        float drawTop = (getHeight() - drawHeight) / 2f;
        int state = canvas.save();
        canvas.clipRect(drawLeft, drawTop, drawLeft + drawWidth, drawTop + drawHeight);
        // For the bottom half, the full drawable is shifted up one half-height so that its lower
        // half lands in the clip.
        canvas.translate(drawLeft, drawTop - (part == 1 ? drawHeight : 0));
        canvas.scale(scale, scale);
        // The bounds are set to the full intrinsic size only for this draw, then put back for the
        // ImageView's own drawing.
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, sourceWidth, intrinsicHeight);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        canvas.restoreToCount(state);
    }
}
