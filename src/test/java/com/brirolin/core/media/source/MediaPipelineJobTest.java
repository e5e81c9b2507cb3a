package com.brirolin.core.media.source;

import static org.junit.Assert.assertEquals;

import androidx.core.util.Consumer;

import com.tg.data.http.entity.AVFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
