package com.tg.data.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.TextureView;

import com.tg.data.http.entity.AVFrames;

/**
 * Shows a JPEG (MJPEG) stream: every frame is a whole picture, decoded and drawn onto the view's
 * surface, scaled to the display size where one is set, else to the surface.
 */
public class MjpegVideoDecoder extends VideoDecoder {
    private TextureView textureView;
    private Surface surface;
    private int dispWidth;
    private int dispHeight;

    @Override
    public boolean isIFrame(AVFrames avFrames) {
        return true;
    }

    @Override
    public synchronized void initMediaSync(TextureView view, int nCodeId) {
        super.initMediaSync(view, nCodeId);
        this.textureView = view;
        this.surface = null;
    }

    @Override
    public synchronized void initMediaSync(Surface surface, int deviceWidth, int deviceHeight, int nCodeId) {
        super.initMediaSync(surface, deviceWidth, deviceHeight, nCodeId);
        this.surface = surface;
        this.textureView = null;
    }

    @Override
    public void setDispWidth(int width) {
        this.dispWidth = width;
    }

    @Override
    public void setDispHeight(int height) {
        this.dispHeight = height;
    }

    @Override
    public void videoSync(AVFrames avFrames) {
        if (avFrames == null || avFrames.getData() == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(avFrames.getData(), 0, avFrames.getData().length);
        if (bitmap == null) {
            return;
        }
        if (bitmap.getWidth() != alignWidth || bitmap.getHeight() != alignHeight) {
            alignWidth = bitmap.getWidth();
            alignHeight = bitmap.getHeight();
            if (formatChangedListener != null) {
                formatChangedListener.onMediaFormatChanged();
            }
        }
        draw(bitmap);
        recordFile(avFrames);
    }

    private void draw(Bitmap bitmap) {
        Canvas canvas = null;
        Surface target = surface;
        TextureView view = textureView;
        try {
            if (view != null && view.isAvailable()) {
                canvas = view.lockCanvas();
            } else if (target != null && target.isValid()) {
                canvas = target.lockCanvas(null);
            }
            if (canvas == null) {
                return;
            }
            int w = dispWidth > 0 ? Math.min(dispWidth, canvas.getWidth()) : canvas.getWidth();
            int h = dispHeight > 0 ? Math.min(dispHeight, canvas.getHeight()) : canvas.getHeight();
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
        } finally {
            if (canvas != null) {
                if (view != null && view.isAvailable()) {
                    view.unlockCanvasAndPost(canvas);
                } else if (target != null) {
                    target.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
