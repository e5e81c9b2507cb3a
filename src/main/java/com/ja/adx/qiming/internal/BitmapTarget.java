package com.ja.adx.qiming.internal;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives an image that {@link ImageLoader} loads, on the main thread.
 */
public interface BitmapTarget {
    void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
