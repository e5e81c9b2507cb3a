package com.brirolin.core.media.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.core.util.Consumer;

import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.VideoFileScaleJpgRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** A media source hands each frame to every renderer that observes it, once each, and tells the first frame once. */
@RunWith(RobolectricTestRunner.class)
public class MediaPipelineJobTest {

    @Test
    public void framesReachEachRendererOnceAndTheFirstFrameIsToldOnce() {
        MediaSource source = new MediaSource();
        List<MediaFrame> screen = new ArrayList<>();
        List<MediaFrame> recorder = new ArrayList<>();
        Consumer<MediaFrame> toScreen = screen::add;
        source.observeVideoFrame(toScreen);
        source.observeVideoFrame(toScreen);
        source.observeVideoFrame(recorder::add);
        int[] firstFrames = {0};
        source.setOnFirstFrameDataReceived(() -> firstFrames[0]++);

        MediaFrame one = new MediaFrame(new AVFrames());
        MediaFrame two = new MediaFrame(new AVFrames());
        source.notifyVideoFrame(one);
        source.notifyVideoFrame(two);

        assertEquals(List.of(one, two), screen);
        assertEquals(List.of(one, two), recorder);
        assertEquals(1, firstFrames[0]);
    }

    /**
     * Recording a camera's JPEG stream on a phone whose encoder takes flexible YUV as NV12 (one chroma
     * buffer, U and V interleaved): a red picture reaches the encoder with U and V in turn, so it stays red.
     */
    @Test
    @Config(shadows = Nv12Encoder.class)
    public void aRecordedJpegStreamKeepsItsColoursOnAnInterleavedChromaEncoder() throws Exception {
        int w = 16;
        int h = 8;
        byte[][] encoded = new byte[1][];
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(w * h * 3 / 2, w * h * 3 / 2,
                (in, out) -> {
                    encoded[0] = new byte[in.remaining()];
                    in.duplicate().get(encoded[0]);
                    out.put(in);
                }));
        Bitmap red = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);

        VideoFileScaleJpgRecorder recorder = new VideoFileScaleJpgRecorder();
        recorder.setWidth(w);
        recorder.setHeight(h);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.mp4");
        assertTrue(recorder.begin(file.getPath(), AVFrames.MEDIA_CODEC_VIDEO_MJPEG) > 0);
        recorder.writeVideo(new AVFrames(0, jpeg.toByteArray(), 40));
        recorder.end();
        ShadowMediaCodec.clearCodecs();

        // Red in YUV: U about 90, V about 240, in turn after the w * h luma bytes.
        for (int i = w * h; i < w * h * 3 / 2; i += 2) {
            assertTrue("U at " + i, Math.abs((encoded[0][i] & 0xFF) - 90) < 12);
            assertTrue("V at " + (i + 1), Math.abs((encoded[0][i + 1] & 0xFF) - 240) < 12);
        }
    }

    /** An encoder whose flexible YUV input image is NV12 over its input buffer: V one byte after U, both with a pixel stride of 2. */
    @Implements(MediaCodec.class)
    public static class Nv12Encoder extends ShadowMediaCodec {
        @Implementation
        protected Image getImage(boolean input, int index) {
            ByteBuffer buffer = getBuffer(input, index);
            int w = 16;
            int h = 8;
            return new Image() {
                @Override public int getFormat() { return 35; }
                @Override public int getWidth() { return w; }
                @Override public int getHeight() { return h; }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public void close() { }
                @Override public Plane[] getPlanes() {
                    return new Plane[]{plane(buffer, 0, 1), plane(buffer, w * h, 2), plane(buffer, w * h + 1, 2)};
                }

                private Plane plane(ByteBuffer all, int offset, int pixelStride) {
                    ByteBuffer slice = ((ByteBuffer) all.duplicate().clear().position(offset)).slice();
                    return new Plane() {
                        @Override public int getRowStride() { return w; }
                        @Override public int getPixelStride() { return pixelStride; }
                        @Override public ByteBuffer getBuffer() { return slice; }
                    };
                }
            };
        }
    }
}
