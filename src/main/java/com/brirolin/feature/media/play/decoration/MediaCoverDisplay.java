/*
 * Loads a device cover image from a URL with Glide, keeps the decoded bitmap, and shows it in an
 * ImageView rotated and sized to fit the view's parent. On success, load stores the bitmap,
 * reports it to the Callback and calls resize. resize works out the displayed aspect ratio from
 * the device rotation and posts fitCoverToParent, which sets the view's size and bitmap. hideCover
 * clears isCoverShow so later resizes keep the view hidden, and export writes the stored bitmap to
 * a JPEG file. setCallback and setPlaceHolder only affect a load that starts after they are
 * called.
 */
package com.brirolin.feature.media.play.decoration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.data.structure.Device;
import com.brirolin.feature.media.play.util.BitmapUtil;
import com.tg.appcommon.android.TGLog;

import java.io.File;

/**
 * 显示封面
 */
@Deprecated
public class MediaCoverDisplay {

    public static final String TAG = "MediaCoverDisplay";
    public final ImageView imageView;
    public final String coverUrl;
    public final Device device;
    public final Activity activity;
    public Callback callback;
    /**
     * Set only by a successful load; while null, downloaded is false and export and resize return
     * early.
     */
    public Bitmap bitmap;
    public int placeholder;
    /**
     * Read by resize; once hideCover has set it false, resize keeps the image view GONE.
     */
    boolean isCoverShow = true;

    public MediaCoverDisplay(Activity activity, ImageView imageView, Device device) {
        this(activity, imageView, device, "");
    }

    public MediaCoverDisplay(Activity activity, ImageView imageView, Device deviceConfig, String coverUrl) {
        this.activity = activity;
        this.imageView = imageView;
        this.device = deviceConfig;
        // 未指定地址时使用设备封面
        if (TextUtils.isEmpty(coverUrl) && deviceConfig != null) {
            coverUrl = deviceConfig.getCover();
        }
        this.coverUrl = coverUrl;
    }

    public boolean downloaded() {
        return bitmap != null;
    }

    /**
     * Returns false when nothing has been loaded or when the file is missing after writing;
     * otherwise broadcasts a media-scanner request for the file and returns true.
     */
    public boolean export(String pathname) {
        if (bitmap == null) return false;

        File file = new File(pathname);
        BitmapUtil.saveBitmapToFile(file, bitmap, Bitmap.CompressFormat.JPEG);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            activity.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    public void hideCover() {
        // Posted to the UI thread through TGThreadPool; the flag change makes any later resize
        // keep the view hidden.
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                isCoverShow = false;
                imageView.setVisibility(View.GONE);
            }
        });
    }

    public void load() {
        // Without a device or a URL, load reports failure at once and Glide is never called.
        if (device == null || TextUtils.isEmpty(coverUrl)) {
            TGLog.i(TAG, "[load] empty url");
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        TGLog.i(TAG, "[loadCover] coverUrl = " + coverUrl);
        // Allows memory caching, stores the decoded resource on disk and shows the result without
        // a transition; a placeholder is set only when it is non-zero.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate();
        if (placeholder != 0) {
            options.placeholder(placeholder);
        }
        Glide.with(activity)
                .load(coverUrl)
                .thumbnail(0.5f)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Ignored once the activity is destroyed or finishing, so no callback
                        // reaches a dead screen.
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        TGLog.i(TAG, "[loadCover] onLoadFailed");
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        TGLog.i(TAG, "[loadCover] onResourceReady resource = " + resource);
                        // Only BitmapDrawable results are kept; any other drawable type gives
                        // neither a success nor a failure callback.
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            TGLog.i(TAG, "[loadCover] onResourceReady bitmap = " + bitmap);
                            MediaCoverDisplay.this.bitmap = bitmap;
                            int rotate = getRotation();
                            // reverse is true for 90 or 270 degrees, where width and height swap
                            // on screen.
                            boolean reverse = (rotate == 90 || rotate == 270);
                            if (callback != null) {
                                callback.onSuccess(MediaCoverDisplay.this.bitmap, reverse);
                            }
                            resize();
                        }
                    }
                });
    }

    public void resize() {
        final Bitmap originalBitmap = bitmap;
        if (originalBitmap == null) {
            TGLog.i(TAG, "[resize] originalBitmap == null");
            return;
        }

        final Device device = this.device;
        if (device == null) {
            TGLog.i(TAG, "[resize] device == null");
            return;
        }

        // For a quarter turn the bitmap's sides are swapped so aspectRatio describes the image as
        // shown: a 1920x1080 bitmap at 90 degrees counts as 1080 wide and 1920 tall, ratio 0.5625.
        final int rotate = getRotation();
        final boolean reverse = (rotate == 90 || rotate == 270);
        final int originalBitmapWidth = reverse ? originalBitmap.getHeight() : originalBitmap.getWidth();
        final int originalBitmapHeight = reverse ? originalBitmap.getWidth() : originalBitmap.getHeight();

        final float aspectRatio = ((float) originalBitmapWidth / (float) originalBitmapHeight);

        final View parentView = (View) imageView.getParent();

        TGLog.i(TAG, "[rotateAndResizeCover] reverse = " + reverse);
        TGLog.i(TAG, "[rotateAndResizeCover] originalBitmapWidth = " + originalBitmapWidth);
        TGLog.i(TAG, "[rotateAndResizeCover] originalBitmapHeight = " + originalBitmapHeight);
        TGLog.i(TAG, "[rotateAndResizeCover] aspectRatio = " + aspectRatio);

        imageView.setRotation(getRotation());
        imageView.setVisibility(isCoverShow ? View.VISIBLE : View.GONE);

        // Deferred to the view's message queue, so the parent's measured size is read later rather
        // than now.
        imageView.post(() -> fitCoverToParent(parentView, aspectRatio, reverse));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPlaceHolder(int placeHolder) {
        this.placeholder = placeHolder;
    }

    public final int getRotation() {
        Device device = this.device;
        if (device == null) return 0;
        // 0 without a device; otherwise the degrees come from VideoRotation applied to the device
        // abilities.
        return VideoRotation.getRotation(device.getAbilities());
    }

    public final void fitCoverToParent(View parentView, float aspectRatio, boolean reverse) {
        final int parentViewWidth = parentView.getMeasuredWidth();
        final int parentViewHeight = parentView.getMeasuredHeight();

        TGLog.i(TAG, "[rotateAndResizeCover] parentViewWidth = " + parentViewWidth);
        TGLog.i(TAG, "[rotateAndResizeCover] parentViewHeight = " + parentViewHeight);

        // Fits the image inside the parent while keeping aspectRatio: with a 1080x600 parent and
        // ratio 16/9, heightByWidth is 607, which does not fit in 600, so height becomes 600 and
        // width becomes (int)(600*1.777) = 1066. A 1080x1920 parent keeps width 1080 and height
        // 607.
        final int heightByWidth = (int) (parentViewWidth / aspectRatio);
        final int fitWidth;
        final int fitHeight;
        if (parentViewHeight > heightByWidth) {
            fitWidth = parentViewWidth;
            fitHeight = heightByWidth;
        } else {
            fitHeight = parentViewHeight;
            fitWidth = (int) (fitHeight * aspectRatio);
        }

        TGLog.i(TAG, "[rotateAndResizeCover] fitWidth = " + fitWidth);
        TGLog.i(TAG, "[rotateAndResizeCover] fitHeight = " + fitHeight);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The rotation set in resize turns the view after layout, so for 90 or 270 degrees width
        // and height are swapped. Ratio 0.5625 in a 1080x1920 parent fits to 1080x1920 and is laid
        // out 1920x1080, which appears 1080 wide after rotating.
        layoutParams.width = reverse ? fitHeight : fitWidth;
        layoutParams.height = reverse ? fitWidth : fitHeight;

        TGLog.i(TAG, "[rotateAndResizeCover] layoutParams.width = " + layoutParams.width);
        TGLog.i(TAG, "[rotateAndResizeCover] layoutParams.height = " + layoutParams.height);

        // FIT_XY fills the sized view exactly; the box already has the image's ratio, so the
        // stretch only absorbs the int truncation.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);
    }

    public interface Callback {

        void onSuccess(Bitmap bitmap, boolean reverse);

        void onFailed();
    }
}
