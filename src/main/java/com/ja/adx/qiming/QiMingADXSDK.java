package com.ja.adx.qiming;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ja.adx.qiming.config.ImageLoader;
import com.ja.adx.qiming.internal.ImageLoadListener;
import com.ja.adx.qiming.internal.OaidHelper;

/**
 * SDK 入口：保存应用上下文与图片加载器。
 */
public class QiMingADXSDK {
    public static volatile QiMingADXSDK instance;

    public Context context;
    public ImageLoader imageLoader;

    public static QiMingADXSDK getInstance() {
        if (instance == null) {
            synchronized (QiMingADXSDK.class) {
                if (instance == null) {
                    instance = new QiMingADXSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 SDK；未给图片加载器时用 Glide 加载。
     */
    public void init(Context context, ImageLoader imageLoader) {
        this.context = context.getApplicationContext();
        this.imageLoader = imageLoader != null ? imageLoader : new GlideImageLoader();
        if (this.context instanceof Application) {
            OaidHelper.init((Application) this.context);
        }
    }

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static final class GlideImageLoader implements ImageLoader {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            loadImage(context, url, imageView, null);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, final ImageLoadListener listener) {
            Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onError();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(imageView);
        }
    }
}
