package com.tg.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.TextureView;

import com.tg.appcommon.android.TGLog;

/**
 * A TextureView whose snapshots never throw: while the surface is not available, or when copying
 * it fails (the surface was released meanwhile, memory ran out), getBitmap answers null.
 */
public class SafeBitmapTextureView extends TextureView {
    private static final String TAG = "SafeBitmapTextureView";

    public SafeBitmapTextureView(Context context) {
        super(context);
    }

    public SafeBitmapTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeBitmapTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Bitmap getBitmap() {
        if (!isAvailable() || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        try {
            return super.getBitmap();
        } catch (RuntimeException | OutOfMemoryError e) {
            TGLog.i(TAG, "getBitmap failed: " + e);
            return null;
        }
    }

    @Override
    public Bitmap getBitmap(int width, int height) {
        if (!isAvailable() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return super.getBitmap(width, height);
        } catch (RuntimeException | OutOfMemoryError e) {
            TGLog.i(TAG, "getBitmap failed: " + e);
            return null;
        }
    }

    @Override
    public Bitmap getBitmap(Bitmap bitmap) {
        if (!isAvailable() || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            return super.getBitmap(bitmap);
        } catch (RuntimeException | OutOfMemoryError e) {
            TGLog.i(TAG, "getBitmap failed: " + e);
            return null;
        }
    }
}
