/*
 * Decodes H.264 (AVC) frames with a MediaCodec decoder and renders them straight onto a
 * TextureView's surface. start builds, configures and starts the decoder. onFrame pushes one
 * compressed frame in, drains and renders any ready output, and watches for a format change that
 * updates width and height and fires the size callback. stop tears down the decoder and surface,
 * so the next start rebuilds them. The started and decoderNeedsInit flags gate these steps, and
 * onFrame does nothing before start or after stop.
 */
package com.brirolin.ai.iot.core.media.capture.video.play;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging;

import java.nio.ByteBuffer;

public class AvcVideoPlayer {

    /**
     * True until start succeeds; stop sets it back, so each restart creates a fresh decoder.
     */
    public boolean decoderNeedsInit = true;
    public MediaCodec codec;
    /**
     * Wraps the view's SurfaceTexture as the decoder output and is released along with the codec.
     */
    private Surface surface;

    /** 是否已经start */
    public boolean started = false;
    /** 视频宽高 */
    public int width, height;

    public final TextureView textureView;
    /**
     * Optional; called with the new width and height only when the decoder reports a different
     * output size.
     */
    public SimpleVideoPlayer.OnSizeChanged onSizeChanged;


    /**
     * Width and height only seed the decoder's input format; the actual size comes from the output
     * format later.
     */
    public AvcVideoPlayer(TextureView view, int w, int h) {
        textureView = view;
        width = w;
        height = h;

        MediaCaptureLogging.INSTANCE.i(TAG, "[AvcVideoPlayer] created.");
    }

    /**
     * Counts frames queued into the decoder.
     */
    int mCount = 0;

    final static String TAG = "TMEDIA_AvcVideoPlayer_";

    /**
     * @param data   数据
     * @param offset 数据起始位置偏移
     * @param len    数据长度
     */
    public boolean onFrame(byte[] data, int offset, int len) {

        // Returns false before start or when no input buffer is granted, and true once the frame
        // is queued, whether or not output was ready.
        if (!started) {
            return false;
        }
        // True renders each released output buffer to the surface instead of dropping it.
        boolean release = true;

        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        // A timeout of -1 waits without limit for a free input buffer, so this call can block the
        // caller.
        int inIndex = codec.dequeueInputBuffer(-1);
        if (inIndex >= 0) {
            ByteBuffer byteBuffer = inputBuffers[inIndex];
            byteBuffer.clear();
            byteBuffer.put(data, offset, len);
            // Presentation time is wall-clock microseconds (millis times 1000); len bytes from
            // offset are copied, so the input buffer must hold at least len bytes.
            codec.queueInputBuffer(inIndex, 0, len, System.currentTimeMillis() * 1000, 0);
            mCount++;
        } else {
            return false;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Waits up to 100 microseconds for the first output, then polls without waiting until the
        // decoder returns no buffer.
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 100);

        while (outIndex >= 0) {
            try {
                codec.releaseOutputBuffer(outIndex, release);
                outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            } catch (Throwable e) {
                // 忽略释放输出缓冲区时的异常
                break;
            }
        }
        // The drain loop stops on any negative status, but only the format-changed status is
        // handled here; output still in the decoder is picked up on a later call.
        if (outIndex < 0 && MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outIndex) {

            try {
                int newWidth = codec.getOutputFormat().getInteger(MediaFormat.KEY_WIDTH);
                MediaCaptureLogging.INSTANCE.i(TAG, "[INFO_OUTPUT_FORMAT_CHANGED] KEY_WIDTH = " + newWidth);
                int newHeight = codec.getOutputFormat().getInteger(MediaFormat.KEY_HEIGHT);
                MediaCaptureLogging.INSTANCE.i(TAG, "[INFO_OUTPUT_FORMAT_CHANGED] KEY_HEIGHT = " + newHeight);
                // Only a real change in size updates the fields and invokes the callback.
                if (width != newWidth || height != newHeight) {
                    width = newWidth;
                    height = newHeight;
                    if (onSizeChanged != null)
                        onSizeChanged.onChanged(width, height);
                }
                // Logs -100 when the output format carries no frame rate.
                MediaCaptureLogging.INSTANCE.i(TAG, "[INFO_OUTPUT_FORMAT_CHANGED] KEY_FRAME_RATE = " + ((codec.getOutputFormat().containsKey(MediaFormat.KEY_FRAME_RATE)) ? codec.getOutputFormat().getInteger(MediaFormat.KEY_FRAME_RATE) : -100));

            } catch (Throwable e) {
                // 读取输出格式失败时只记录日志
                MediaCaptureLogging.INSTANCE.i(TAG, "[INFO_OUTPUT_FORMAT_CHANGED] ERROR: " + Log.getStackTraceString(e));
            }
        }
        return true;
    }

    public void start() {
        // A second start while running is ignored.
        if (started) return;
        // Set before building the decoder and cleared on every failure path, so a failed start
        // leaves the player stopped and retryable.
        started = true;
        if (decoderNeedsInit) {
            try {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            } catch (Throwable e) {
                MediaCaptureLogging.INSTANCE.i(TAG, "[initDecoder] Failed to create decoder: " + e.getMessage());
                e.printStackTrace();
                started = false;
                return;
            }
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            try {
                // Needs the view's SurfaceTexture to exist already; a failure here or in configure
                // releases the codec and any surface.
                surface = new Surface(textureView.getSurfaceTexture());
                codec.configure(format, surface, null, 0);
            } catch (Throwable e) {
                MediaCaptureLogging.INSTANCE.i(TAG, "[initDecoder] Failed to configure decoder: " + e.getMessage());
                e.printStackTrace();
                codec.release();
                codec = null;
                if (surface != null) { surface.release(); surface = null; }
                started = false;
                return;
            }
            try {
                codec.start();
            } catch (Throwable e) {
                MediaCaptureLogging.INSTANCE.i(TAG, "[initDecoder] Failed to start decoder: " + e.getMessage());
                e.printStackTrace();
                codec.release();
                codec = null;
                if (surface != null) { surface.release(); surface = null; }
                started = false;
                return;
            }
            // Marked ready only after codec.start succeeds.
            decoderNeedsInit = false;
        }
    }

    public void stop() {
        // Calling stop when not started does nothing.
        if (!started) {
            return;
        }
        // Cleared first, so onFrame returns false before the codec goes away.
        started = false;
        try {
            codec.stop();
            codec.release();
            codec = null;
            decoderNeedsInit = true;
        } catch (Exception e) {
            // If stop throws, the codec is still released and flagged for a rebuild.
            e.printStackTrace();
            codec.release();
            codec = null;
            decoderNeedsInit = true;
        }
        // The surface is released after the codec that renders into it.
        if (surface != null) { surface.release(); surface = null; }
    }
}
