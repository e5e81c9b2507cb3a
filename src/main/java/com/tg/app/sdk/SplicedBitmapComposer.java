/*
 * Paints one frame of a source bitmap whose top and bottom halves are two pictures. It can show
 * one chosen half full-screen, place both halves side by side, or stretch the whole bitmap to the
 * canvas. The draw method reuses the paint and two rectangles held in fields on every call.
 */
package com.tg.app.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 裂开拼图 bitmap 的绘制数学（合帧/单屏）。
 * 供 {@link SplicedBitmapTextureView} 快照合成使用。
 */
public final class SplicedBitmapComposer {
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Rect srcRect = new Rect();
    public final Rect dstRect = new Rect();

    public void draw(Canvas canvas, Bitmap bitmap, boolean sideBySide, int selectedHalf) {
        // The canvas is cleared to opaque black first, so a null or recycled bitmap still yields a
        // black frame.
        canvas.drawColor(0xFF000000);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int vw = canvas.getWidth();
        int vh = canvas.getHeight();
        // A chosen half (0 or 1) overrides sideBySide; any negative value means no half is chosen.
        if (selectedHalf >= 0) {
            int midY = bh / 2;
            // For example, with a 1920x2160 bitmap and selectedHalf 1, midY is 1080 and the source
            // is (0,1080,1920,2160). Any value other than 0 picks the bottom half.
            srcRect.set(0, selectedHalf == 0 ? 0 : midY, bw, selectedHalf == 0 ? midY : bh);
            dstRect.set(0, 0, vw, vh);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        } else if (sideBySide) {
            int midY = bh / 2;
            // For example, in a 1280x360 view, the top half fills x 0..640 and the bottom half
            // fills x 640..1280, so each half is squeezed into half the width.
            int dstMid = vw / 2;
            srcRect.set(0, 0, bw, midY);
            dstRect.set(0, 0, dstMid, vh);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            srcRect.set(0, midY, bw, bh);
            dstRect.set(dstMid, 0, vw, vh);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        } else {
            srcRect.set(0, 0, bw, bh);
            dstRect.set(0, 0, vw, vh);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }
}
