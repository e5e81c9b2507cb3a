package com.tg.app.media;

import android.view.TextureView;

import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

/**
 * The video synchronizer of a split cloud clip (CloudDecodeThread frames): it queues the frames
 * and plays them on a TextureView at their own pace, through the decoder of the frames' codec.
 */
public class MediaSync2 {

    private VideoDecoder decoder;
    private int codecId = -1;
    private int playType = VideoDecoder.MEDIA_PLAY_TYPE_CLOUD;
    private OnMediaPlayListener playListener;

    /** Binds the view and starts playing; a new codec gets a new decoder. */
    public synchronized void initMediaSync(TextureView view, int nCodecId) {
        if (decoder == null || codecId != nCodecId) {
            if (decoder != null) {
                decoder.stop();
            }
            decoder = VideoDecoderFactory.create(nCodecId);
            codecId = nCodecId;
            decoder.setPlayType(playType);
            decoder.setPlayListener(playListener);
        }
        decoder.initMediaSync(view, nCodecId);
        start();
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
        if (decoder != null && frames != null) {
            decoder.addVideo(toFrames(frames));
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
