/*
 * Routes each decoded video frame of a VideoReceiveWorker's channel to one listener, using the
 * worker's camera, channel and subTypeSeen. A channel that is showing and has a listener in
 * onICameraAVListenerMap gets the frame exclusively. Otherwise the camera's primary listener gets
 * it, as sub-video when subTypeSeen is set and the frame's subtype is nonzero, or as normal video
 * in all other cases.
 */
package com.tg.app.camera;

import androidx.core.util.Consumer;

import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;

public final class VideoFrameConsumer implements Consumer<AVFrames> {
    public final VideoReceiveWorker source;

    public VideoFrameConsumer(VideoReceiveWorker source) {
        this.source = source;
    }

    @Override
    public final void accept(AVFrames avFrames) {
        OnICameraAVListener listener = source.camera.onICameraAVListenerMap.get(source.channel);
        if (source.camera.isChannelShowing(source.channel) && listener != null) {
            listener.receiveVideoData(avFrames);
            return;
        }
        OnICameraAVListener cameraListener = source.camera.cameraAVListener;
        // Sub-stream frames never fall through to receiveVideoData; with no primary listener they
        // are dropped.
        if (source.subTypeSeen && avFrames.getSubType() != 0) {
            if (cameraListener != null) {
                cameraListener.receiveSubVideoData(avFrames);
            }
            return;
        }
        if (cameraListener != null) {
            cameraListener.receiveVideoData(avFrames);
        }
    }
}
