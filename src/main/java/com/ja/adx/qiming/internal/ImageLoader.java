package com.ja.adx.qiming.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's image loading: fetches an image from the network on the shared pool, decodes it with
 * the requested bitmap config and hands it to a {@link BitmapTarget} on the main thread.
 */
public final class ImageLoader {

    public enum LoadedFrom {
        MEMORY,
        DISK,
        NETWORK
    }

    public final Context context;
    public String url;
    public Bitmap.Config config;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader config(Bitmap.Config config) {
        this.config = config;
        return this;
    }

    public void into(final BitmapTarget target) {
        final Handler main = new Handler(Looper.getMainLooper());
        target.onPrepareLoad(null);
        ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(20 * 1000);
                    InputStream in = connection.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in, null,
                                BitmapRequestHandler.createDecodeOptions(new ImageRequest(0, 0, false, config)));
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Bitmap loaded = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            target.onBitmapLoaded(loaded, LoadedFrom.NETWORK);
                        } else {
                            target.onBitmapFailed(null);
                        }
                    }
                });
            }
        });
    }
}
