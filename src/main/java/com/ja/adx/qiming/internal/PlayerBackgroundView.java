/*
 * Shows a blurred cover image behind the video player. initPlayerView inserts a full-size,
 * center-cropped ImageView at index 0 so it sits under the other children. After
 * setPlayerBackgroundImage supplies a URL, the first size change with a player present loads the
 * image. The image is blurred and rescaled on the shared executor, and the result is posted to the
 * main thread. onRelease recycles both bitmaps and drops any pending main-thread posts.
 */
package com.ja.adx.qiming.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 播放器背景视图
 * 继承自 VideoPlayerView，提供带背景图片的视频播放器。
 */
public abstract class PlayerBackgroundView extends VideoPlayerView {
  protected ImageView imageView;
  public String backgroundUrl;
  /**
   * Holds the intermediate blurred image made on the worker thread; it is recycled on the main
   * thread once blurredBitmap is shown.
   */
  public Bitmap coverBitmap;
  /**
   * The final scaled image that imageView displays.
   */
  public Bitmap blurredBitmap;
  public int viewWidth;
  public int viewHeight;
  public boolean loadStarted;
  public Handler mainHandler = new Handler(Looper.getMainLooper());

  public PlayerBackgroundView(Context context) {
    super(context);
  }

  public PlayerBackgroundView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initPlayerView() {
    super.initPlayerView();
    // 创建背景ImageView
    imageView = new ImageView(getContext());
    // backgroundColor is inherited; later colour changes reach this ImageView through
    // setPlayerBackgroundColor.
    imageView.setBackgroundColor(backgroundColor);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

    // 将背景ImageView作为FrameLayout的第一个子视图添加
    FrameLayout.LayoutParams layoutParams
        = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    addView(imageView, 0, layoutParams);
  }

  @Override
  public void setPlayerBackgroundColor(int color) {
    if (imageView != null) {
      imageView.setBackgroundColor(color);
    }
  }

  /**
   * 设置背景图片URL（播放器专用）。
   *
   * @param url 背景图片的URL地址。
   */
  public void setPlayerBackgroundImage(String url) {
    // Takes effect only if set before loadCoverBitmap first runs, since that run sets loadStarted
    // even when it returns early.
    this.backgroundUrl = url;
  }

  @Override
  public void onRelease() {
    super.onRelease();
    releaseBitmaps();
  }

  /**
   * 回收已加载的背景图片资源，避免内存泄漏。
   */
  public final void releaseBitmaps() {
    if (coverBitmap != null) {
      coverBitmap.recycle();
      coverBitmap = null;
    }

    if (blurredBitmap != null) {
      blurredBitmap.recycle();
      blurredBitmap = null;
    }

    if (mainHandler != null) {
      // Clears callbacks from blurCover that are still queued, then drops the handler.
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler = null;
    }

  }

  @Override
  public void onSizeChanged(int w, int h) {
    super.onSizeChanged(w, h);
    if (player != null) {
      loadCoverBitmap();
    }
  }

  /**
   * 加载封面背景图片。
   */
  public void loadCoverBitmap() {
    // The flag is set before the checks below, so a view tries the load at most once, even when
    // those checks return early.
    if (loadStarted) {
      return;
    } else {
      loadStarted = true;
    }

    viewWidth = getWidth();
    viewHeight = getHeight();
    if (SizeUtils.matchesAspectRatio(viewWidth, viewHeight, videoSize[0], videoSize[1])
        || imageView == null
        || TextUtils.isEmpty(backgroundUrl)) {
      return;
    }

    ImageLoader.with(getContext())
        .load(backgroundUrl)
        .config(Bitmap.Config.RGB_565)
        .into(new BitmapTarget() {
          @Override
          public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom from) {
            blurCover(bitmap);
          }

          @Override
          public void onBitmapFailed(Drawable errorDrawable) {

          }

          @Override
          public void onPrepareLoad(Drawable placeHolderDrawable) {

          }
        });
  }

  /**
   * 为背景图片应用模糊效果。
   *
   * @param coverBitmap 待模糊的背景图片。
   */
  public final void blurCover(final Bitmap coverBitmap) {
    ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        // The parameter shadows the coverBitmap field, which is assigned the blurred copy below.
        if (imageView == null || coverBitmap == null) {
          return;
        }

        boolean isLandscape = SizeUtils.isLandscape(viewWidth, viewHeight);
        boolean isLandscapeCover =
            SizeUtils.isLandscape(coverBitmap.getWidth(), coverBitmap.getHeight());
        if (isLandscape) {
          if (isLandscapeCover) {
            PlayerBackgroundView.this.coverBitmap =
                BlurUtils.blur(coverBitmap, 0.2f, 20);
          } else {
            PlayerBackgroundView.this.coverBitmap =
                BlurUtils.blur(coverBitmap, 0.5f, 20);
          }
        } else {
          PlayerBackgroundView.this.coverBitmap =
              BlurUtils.blur(coverBitmap, 0.2f, 30);
        }

        if (PlayerBackgroundView.this.coverBitmap == null) {
          return;
        }

        try {
          Bitmap blurred = PlayerBackgroundView.this.coverBitmap;
          int targetHeight = PlayerBackgroundView.this.viewHeight;
          // Scales the width to keep the blurred image's aspect ratio at the view's height. For
          // example, a 108x192 blur in a 1920-pixel-tall view becomes 1080x1920, and center crop
          // trims any overflow.
          int targetWidth = targetHeight * blurred.getWidth() / blurred.getHeight();
          blurredBitmap = Bitmap.createScaledBitmap(blurred, targetWidth, targetHeight, false);
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              // Runs only after the scaled copy exists, so the intermediate blur is freed once it
              // is no longer needed.
              if (PlayerBackgroundView.this.coverBitmap != null) {
                PlayerBackgroundView.this.coverBitmap.recycle();
                PlayerBackgroundView.this.coverBitmap = null;
              }
              if (blurredBitmap != null && imageView != null) {
                imageView.setImageBitmap(blurredBitmap);
              }
            }
          });
        } catch (Exception e) {
          // Any failure while scaling or posting recycles both bitmaps and clears the handler,
          // leaving only the background colour.
          releaseBitmaps();
        }
      }
    });
  }
}
