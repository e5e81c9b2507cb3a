/*
 * Runnable that takes downloaded buffers from a blocking queue and splits each into frames, each
 * frame led by a 16-byte header. It DES-decrypts frames marked as encrypted, wraps each frame as
 * an AVFrames and hands video and audio frames to a listener. Producers call addData, and the
 * thread tells the empty listener just before it blocks on an empty queue. stop clears the running
 * flag and enqueues an empty array to wake the blocked take. setDesKey must be called before run
 * starts, because run reads the key only once.
 */
package com.tg.app.media;

import com.welveto.custom.base.InfoHelper;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.DESDecrypt;
import com.tg.appcommon.android.Packet;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

public class CloudDecodeThread implements Runnable {

    /**
     * Media type values taken from byte 1 of the header; type 0 is routed as video with codec 0.
     */
    private static final int MEDIATYPE_VIDEO_TIMESTAMP = 0;
    private static final int MEDIATYPE_VIDEO_H264 = 1; //1
    private static final int MEDIATYPE_AUDIO_G711A = 2;
    private static final int MEDIATYPE_VIDEO_H265 = 13; //13

    private String desKey;
    private OnCloudDecodeListener listener;
    private OnCloudDecodeEmptyListener emptyListener;
    /**
     * Unbounded queue, so offer always succeeds and addData never blocks the producer.
     */
    private LinkedBlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
   private volatile boolean isPlayThreadRunning = true;
    /**
     * When set, the current buffer stops being parsed at the next frame, and its remaining frames
     * are neither delivered nor requeued.
     */
    private boolean isPause = false;

    public void setEmptyListener(OnCloudDecodeEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void setListener(OnCloudDecodeListener listener) {
        WeakReference<OnCloudDecodeListener> weakReference = new WeakReference<>(listener);
        this.listener = weakReference.get();
    }

    public void setDesKey(String desKey) {
        this.desKey = desKey;
    }

    public void addData(byte[] bytes){
        dataQueue.offer(bytes);
    }

    public void clearData(){
        dataQueue.clear();
    }

    public void pause() {
        isPause = true;
    }

    public void resume() {
        isPause = false;
    }

    public void start() {

    }

    public void stop(){
        isPlayThreadRunning = false;
        // The empty array unblocks take, so the loop sees the cleared flag and exits.
        dataQueue.offer(new byte[0]);
    }

    @Override
    public void run() {
        DESDecrypt desDecrypt = new DESDecrypt();
        desDecrypt.setDesKey(desKey);
        while (isPlayThreadRunning) {
            try {
                LogUtils.d("GetCloudFileThread CloudDecodeThread  start");
                // Fires each time the thread is about to block on an empty queue, so its owner can
                // supply more data.
                if (dataQueue.size() == 0 && emptyListener != null) {
                    emptyListener.onCloudDecodeEmpty();
                }
                byte[] bytes = dataQueue.take();//获取阻塞队列中的数据，如果队列中没有数据，会阻塞
                if (!isPlayThreadRunning) {
                    break;
                }
                long dataLength = bytes.length;
                InfoHelper.McFrameHeader frameHeader = new InfoHelper.McFrameHeader();
                int offset = 0;
                // A header is parsed only while at least 16 bytes remain; a shorter tail is
                // ignored.
                while (offset < dataLength && offset + 16 <= dataLength) {
                    byte[] frameHeadBuff = new byte[16];
                    System.arraycopy(bytes, offset, frameHeadBuff, 0, frameHeadBuff.length);
                    // The media type is byte 1 alone, and subType is the big-endian short at
                    // offset 0 shifted right by 8; for example, a short of 0x0201 gives media type
                    // 1 (H264) and sub type 2.
                    frameHeader.mediaType = frameHeadBuff[1] & 0xFF;
                    frameHeader.keyFrame = Packet.byteArrayToShort_Big(frameHeadBuff, 2);
                    short frametype = Packet.byteArrayToShort_Big(frameHeadBuff, 0);
                    int subType = frametype >> 8;
                    frameHeader.length = Packet.byteArrayToInt_Big(frameHeadBuff, 4);
                    frameHeader.timestamp = Packet.byteArrayToInt_Big(frameHeadBuff, 8);
                    frameHeader.encodeType = Packet.byteArrayToInt_Big(frameHeadBuff, 12);
                    if (isPause) {
                        break;
                    }
                    // A non-positive length cannot be framed, so a file error is reported and the
                    // rest of the buffer is abandoned.
                    if (frameHeader.length <= 0) {
                        if (listener != null) {
                            listener.onCloudDecodeFileError();
                        }
                        break;
                    }
                    offset += frameHeadBuff.length;
                    byte[] frameBuff = new byte[frameHeader.length];
                    // A frame that runs past the buffer end stops parsing, and its bytes are not
                    // joined with the next queued buffer.
                    if (frameHeader.length + offset > dataLength) {
                        break;
                    }
                    System.arraycopy(bytes, offset, frameBuff, 0, frameBuff.length);// 读取帧数据
                    // An encodeType of 1 marks a DES-encrypted payload; a failed decrypt stops
                    // parsing this buffer.
                    if (frameHeader.encodeType == 1){//加密
                        try {
                            frameBuff = desDecrypt.decrypt(frameBuff);
                        } catch (Exception e) {
                            LogUtils.e("解密失败  %s ",e.toString());
                            break;
                        }
                    }
                    if (frameBuff != null && listener != null) {
                        LogUtils.d("CloudDecodeThread GetCloudFileThread mediaType:%d ,keyFrame:%d length:%d timestamp:%d ,encodeType:%d subType:%d"
                                , frameHeader.mediaType, frameHeader.keyFrame, frameHeader.length, frameHeader.timestamp, frameHeader.encodeType,subType);
                        // The header's keyFrame value becomes the frame's flags, and the header's
                        // timestamp becomes the frame's timestamp.
                        AVFrames avFrames = new AVFrames(frameHeader.keyFrame, frameBuff, frameHeader.timestamp);
                        avFrames.setSubType(subType);
                        // Video and timestamp frames go to onCloudDecodeVideoData tagged 78, 80 or
                        // 0, and G711A frames go to audio with no codec id; any other media type
                        // is skipped, but its bytes are still stepped over.
                        if (frameHeader.mediaType == MEDIATYPE_VIDEO_H264
                                || frameHeader.mediaType == MEDIATYPE_VIDEO_H265
                                || frameHeader.mediaType == MEDIATYPE_VIDEO_TIMESTAMP) {
                            if (frameHeader.mediaType == MEDIATYPE_VIDEO_H264) {
                                avFrames.setMediaCodec(78);
                            } else if (frameHeader.mediaType == MEDIATYPE_VIDEO_H265) {
                                avFrames.setMediaCodec(80);
                            } else if (frameHeader.mediaType == MEDIATYPE_VIDEO_TIMESTAMP) {
                                avFrames.setMediaCodec(0);
                            }
                            if (listener != null){
                                listener.onCloudDecodeVideoData(avFrames);
                            }
                        } else if (frameHeader.mediaType == MEDIATYPE_AUDIO_G711A) {
                            if (listener != null) {
                                listener.onCloudDecodeAudioData(avFrames);
                            }
                        }
                    }
                    offset += frameHeader.length;
                } // while
                // Sent after every buffer unless paused, including when parsing stopped early on a
                // bad frame.
                if (!isPause) {
                    if (listener != null) {
                        listener.onCloudDecodeFileStart();
                    }
                }
                LogUtils.d("GetCloudFileThread CloudDecodeThread  end");
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }
}
