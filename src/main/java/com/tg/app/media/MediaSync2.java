package com.tg.app.media;

import android.view.TextureView;

import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

/**
 * The video synchronizer of a split cloud clip (CloudDecodeThread frames): it queues the frames
 * and plays them on a TextureView at their own pace, through the decoder of the frames' codec
 * (frames that come before the view is bound wait in the decoder's queue).
 */
public class MediaSync2 {

    private VideoDecoder decoder;
    private int playType = VideoDecoder.MEDIA_PLAY_TYPE_CLOUD;
    private OnMediaPlayListener playListener;

    /** Binds the view and starts playing; the decoder is made for the first codec seen. */
    public synchronized void initMediaSync(TextureView view, int nCodecId) {
        decoder(nCodecId).initMediaSync(view, nCodecId);
        start();
    }

    private VideoDecoder decoder(int nCodecId) {
        if (decoder == null) {
            decoder = VideoDecoderFactory.create(nCodecId);
            decoder.setPlayType(playType);
            decoder.setPlayListener(playListener);
        }
        return decoder;
    }

    public synchronized void setPlayType(int playType) {
        this.playType = playType;
        if (decoder != null) {
            decoder.setPlayType(playType);
        }
    }

    public synchronized void setPlayListener(OnMediaPlayListener listener) {
        playListener = listener;
        if (decoder != null) {
            decoder.setPlayListener(listener);
        }
    }

    public synchronized void addVideo(AVFrames frames) {
        if (frames != null) {
            decoder(frames.getMediaCodec()).addVideo(toFrames(frames));
        }
    }

    /** A live camera's frame, which the decoder takes as it is. */
    public synchronized void addVideo(com.tg.data.http.entity.AVFrames frames) {
        if (frames != null) {
            decoder(frames.getMediaCodec()).addVideo(frames);
        }
    }

    public synchronized void start() {
        if (decoder != null) {
            decoder.resume();
            decoder.start();
        }
    }

    public synchronized void pause() {
        if (decoder != null) {
            decoder.pause();
        }
    }

    public synchronized void stop() {
        if (decoder != null) {
            decoder.stop();
        }
    }

    static com.tg.data.http.entity.AVFrames toFrames(AVFrames frames) {
        com.tg.data.http.entity.AVFrames out =
                new com.tg.data.http.entity.AVFrames(frames.getFlags(), frames.getData(), frames.getTimestamp());
        out.setMediaCodec(frames.getMediaCodec());
        out.setSubType(frames.getSubType());
        out.setSortNo(frames.getSortNo());
        return out;
    }
}
