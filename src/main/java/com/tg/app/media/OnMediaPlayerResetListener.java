package com.tg.app.media;

public interface OnMediaPlayerResetListener {

    /**
     *
     * 实时播放重置
     */
     void onMediaPlayerReset();

}
