package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A device's alert tone capabilities, from its reply to command 1052 (reply 1053). The reply is a
 * little-endian record: file format, audio codec, number of supported codecs, sample rate, bits
 * per sample, channels, maximum tone size, then the current tone id at offset 28.
 */
public class AlarmToneCapBean implements Parcelable {
    public static final int CODEC_PCM = 1;
    public static final int CODEC_G711A = 2;
    public static final int CODEC_AAC = 3;
    public static final int FORMAT_RAW = 0;
    public static final int FORMAT_WAV = 1;
    public static final int FORMAT_MP3 = 2;

    public String uuid;
    /** The capability came from a lamp's sound list. */
    public boolean mFromLamp;
    public boolean getDataSuccess;
    public int fileFormats;
    public int audioCodecs;
    public int nSupportedAudioCodecs;
    public int mSamplePerSecs = 8000;
    public int mBitsPerSample = 16;
    public int mChannels = 1;
    public int maxFileSize;
    public int currentToneId;
    /** fileFormats and audioCodecs as the names the tone list query takes. */
    public StringBuilder strFormats;
    public StringBuilder strCodecs;

    public AlarmToneCapBean() {
    }

    public AlarmToneCapBean(String uuid, boolean fromLamp) {
        this.uuid = uuid;
        this.mFromLamp = fromLamp;
    }

    /** Reads the capability reply; a reply shorter than the record leaves the bean unset. */
    public void receiveIOCtrlData(byte[] data) {
        if (data == null || data.length < 32) {
            getDataSuccess = false;
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        fileFormats = buffer.getInt(0);
        audioCodecs = buffer.getInt(4);
        nSupportedAudioCodecs = buffer.getInt(8);
        int sampleRate = buffer.getInt(12);
        int bits = buffer.getInt(16);
        int channels = buffer.getInt(20);
        maxFileSize = buffer.getInt(24);
        currentToneId = buffer.getInt(28);
        if (sampleRate > 0) {
            mSamplePerSecs = sampleRate;
        }
        if (bits > 0) {
            mBitsPerSample = bits;
        }
        if (channels > 0) {
            mChannels = channels;
        }
        strFormats = new StringBuilder(formatName(fileFormats));
        strCodecs = new StringBuilder(codecName(audioCodecs));
        getDataSuccess = true;
    }

    public static String formatName(int format) {
        switch (format) {
            case FORMAT_WAV:
                return "wav";
            case FORMAT_MP3:
                return "mp3";
            default:
                return "raw";
        }
    }

    public static String codecName(int codec) {
        switch (codec) {
            case CODEC_G711A:
                return "g711a";
            case CODEC_AAC:
                return "aac";
            default:
                return "pcm";
        }
    }

    protected AlarmToneCapBean(Parcel in) {
        uuid = in.readString();
        mFromLamp = in.readByte() != 0;
        getDataSuccess = in.readByte() != 0;
        fileFormats = in.readInt();
        audioCodecs = in.readInt();
        nSupportedAudioCodecs = in.readInt();
        mSamplePerSecs = in.readInt();
        mBitsPerSample = in.readInt();
        mChannels = in.readInt();
        maxFileSize = in.readInt();
        currentToneId = in.readInt();
        String formats = in.readString();
        String codecs = in.readString();
        strFormats = formats == null ? null : new StringBuilder(formats);
        strCodecs = codecs == null ? null : new StringBuilder(codecs);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeByte((byte) (mFromLamp ? 1 : 0));
        dest.writeByte((byte) (getDataSuccess ? 1 : 0));
        dest.writeInt(fileFormats);
        dest.writeInt(audioCodecs);
        dest.writeInt(nSupportedAudioCodecs);
        dest.writeInt(mSamplePerSecs);
        dest.writeInt(mBitsPerSample);
        dest.writeInt(mChannels);
        dest.writeInt(maxFileSize);
        dest.writeInt(currentToneId);
        dest.writeString(strFormats == null ? null : strFormats.toString());
        dest.writeString(strCodecs == null ? null : strCodecs.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlarmToneCapBean> CREATOR = new Creator<AlarmToneCapBean>() {
        @Override
        public AlarmToneCapBean createFromParcel(Parcel in) {
            return new AlarmToneCapBean(in);
        }

        @Override
        public AlarmToneCapBean[] newArray(int size) {
            return new AlarmToneCapBean[size];
        }
    };
}
