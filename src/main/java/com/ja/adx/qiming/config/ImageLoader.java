package com.ja.adx.qiming.config;

import android.content.Context;
import android.widget.ImageView;

import com.ja.adx.qiming.internal.ImageLoadListener;

/**
 * 媒体方提供的图片加载器，SDK 用它显示广告图片。
 */
public interface ImageLoader {
    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, String url, ImageView imageView, ImageLoadListener listener);
}
