package com.brirolin.feature.media.play.decoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import com.tg.appcommon.android.TGLog;
import com.tg.data.media.VideoDecoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the picture that a texture view shows, at the decoder's video size when it is known.
 */
public final class MediaScreenshot {
    private static final String TAG = "MediaScreenshot";

    private MediaScreenshot() {
    }

    /**
     * Null while the view has no surface.
     */
    public static Bitmap getBitmap(TextureView textureView, VideoDecoder videoDecoder) {
        if (textureView == null || !textureView.isAvailable()) {
            return null;
        }
        if (videoDecoder != null && videoDecoder.getVideoWidth() > 0 && videoDecoder.getVideoHeight() > 0) {
            return textureView.getBitmap(videoDecoder.getVideoWidth(), videoDecoder.getVideoHeight());
        }
        return textureView.getBitmap();
    }

    /**
     * Writes the picture as a JPEG file; false when there is no picture or the file can't be
     * written.
     */
    public static boolean export(Context context, TextureView textureView, VideoDecoder videoDecoder, String path) {
        Bitmap bitmap = getBitmap(textureView, videoDecoder);
        if (bitmap == null || path == null) {
            TGLog.i(TAG, "[export] no picture, path = " + path);
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            TGLog.i(TAG, "[export] " + e);
            return false;
        }
    }
}
