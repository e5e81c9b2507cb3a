/*
 * Plain holder for one media frame: the payload array, a key flag, a timestamp, a sub type, a
 * codec id and a sort number, all set by the constructor or by setters; no field is validated and
 * the array is stored as the caller's reference, not copied.
 */
package com.tg.app.media;

public class AVFrames {

    /**
     * Codec id; it stays 0 unless set, and 0 makes isVideoMediaFormat return false.
     */
    private int mediaCodec;
    private int flags;// 关键帧
    private byte[] data;// 字节数组
    private long timestamp;// 时间戳
    private int subType;//帧子类型

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getSortNo() {
        return sortNo;
    }

    private int sortNo;



    public AVFrames(){

    }

    public AVFrames(int flags, byte[] data, long timestamp){
        this.flags = flags;
        this.data = data;
        this.timestamp = timestamp;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
    public int getMediaCodec() {
        return mediaCodec;
    }

    public void setMediaCodec(int mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * True only for codec ids 78 and 80, so frames the decode thread tags with codec 0 (its
     * timestamp media type) fail this test.
     */
    public boolean isVideoMediaFormat(){

        // 78: H264, 80: H265
        return mediaCodec == 78
                || mediaCodec == 80;

    }

}
