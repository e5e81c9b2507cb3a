/*
 * Defines what an image-request handler must provide, plus static helpers for sizing a decode. A
 * subclass answers canHandle, and then load returns a LoadResult holding exactly one of a decoded
 * Bitmap or a raw InputStream. When the request has a target size, createDecodeOptions returns
 * bounds-only options. Once outWidth and outHeight are filled in, calculateSampleSize sets
 * inSampleSize and clears the bounds-only flag, so the next decode produces pixels.
 */
package com.ja.adx.qiming.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapRequestHandler {
  public abstract boolean canHandle(ImageRequest data);


  public abstract LoadResult load(ImageRequest data, int networkPolicy) throws IOException;


  /**
   * Handlers that do not override this report priority 0.
   */
  public int getPriority() { return 0; }

  public static final class LoadResult {
    public final Bitmap bitmap;
    public final InputStream stream;
    public final ImageLoader.LoadedFrom loadedFrom;
    public final int exifRotation;

    public LoadResult(Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom) {
      this(Checks.checkNotNull(bitmap, "bitmap == null"), null, loadedFrom, 0);
    }

    public LoadResult(InputStream stream, ImageLoader.LoadedFrom loadedFrom) {
      this(null, Checks.checkNotNull(stream, "stream == null"), loadedFrom, 0);
    }

    /**
     * The XOR check rejects both-null and both-set; the two shorter constructors reach here with
     * one side null and an exif rotation of 0.
     */
    public LoadResult(Bitmap bitmap, InputStream stream, ImageLoader.LoadedFrom loadedFrom,
        int exifRotation) {
      // 位图与输入流必须恰好提供其一
      if (!((stream != null) ^ (bitmap != null))) {
        throw new AssertionError();
      }
      this.bitmap = bitmap;
      this.stream = stream;
      this.loadedFrom = Checks.checkNotNull(loadedFrom, "loadedFrom == null");
      this.exifRotation = exifRotation;
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    public InputStream getStream() {
      return stream;
    }

    public ImageLoader.LoadedFrom getLoadedFrom() {
      return loadedFrom;
    }

    public int getExifRotation() {
      return exifRotation;
    }
  }

  public static boolean isBoundsOnly(Options options) {
    return options != null && options.inJustDecodeBounds;
  }

  /**
   * Returns null when the request has neither a target size nor a config, so callers must accept
   * null options; isBoundsOnly treats null as false.
   */
  public static Options createDecodeOptions(ImageRequest data) {
    boolean justBounds = data.hasTargetSize();
    boolean hasConfig = data.config != null;

    if (justBounds || hasConfig) {
      Options options = new Options();
      options.inJustDecodeBounds = justBounds;
      if (hasConfig) {
        options.inPreferredConfig = data.config;
      }
      return options;
    }

    // Data does not have any configuration options set.
    return null;
  }

  public static void calculateSampleSize(int reqWidth, int reqHeight, Options options,
      ImageRequest data) {
    calculateSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight, options, data);
  }

  /**
   * Example: a 4000x3000 image with a 1000x1000 request gives widthRatio 4 and heightRatio 3, so
   * centerInside picks 4 and otherwise 3. A zero in one requested dimension bases the ratio on the
   * other dimension alone. An image no larger than the request keeps a sample size of 1.
   */
  public static void calculateSampleSize(int reqWidth, int reqHeight, int width, int height,
      Options options, ImageRequest data) {
    int sampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int heightRatio;
      final int widthRatio;

      if (reqHeight == 0) {
        sampleSize = (int) Math.floor((float) width / (float) reqWidth);
      } else if (reqWidth == 0) {
        sampleSize = (int) Math.floor((float) height / (float) reqHeight);
      } else {
        heightRatio = (int) Math.floor((float) height / (float) reqHeight);
        widthRatio = (int) Math.floor((float) width / (float) reqWidth);
        sampleSize = data.centerInside
            ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
      }
    }
    options.inSampleSize = sampleSize;
    options.inJustDecodeBounds = false;
  }

  /**
   * By default a failed load is not retried and the result stream cannot be replayed.
   */
  public boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
    return false;
  }

  public boolean supportsReplay() {
    return false;
  }
}
