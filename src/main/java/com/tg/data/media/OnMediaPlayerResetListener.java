/*
 * Callback interface with one method that receives a codec id.
 */
package com.tg.data.media;

public interface OnMediaPlayerResetListener {

    /**
     *
     * 实时播放重置
     */
     void onMediaPlayerReset(int codecId);

}
