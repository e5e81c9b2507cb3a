package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One timer task of a device, as the device's 20-byte record holds it: record size, start and end
 * time of day, state, repeat days and action. oldState marks a task the user selected in the list
 * (1), which is left out when the list is sent back.
 */
public class TimeActionBean implements Parcelable {
    public static final int RECORD_SIZE = 20;

    /** A time of day as the device writes it: one byte each. */
    public static class TimeDay {
        public byte hour;
        public byte minute;
        public byte second;
        public byte reserved;

        /** "HH:mm". */
        public String getTimeStr() {
            return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
        }
    }

    public int size = RECORD_SIZE;
    public TimeDay from = new TimeDay();
    public TimeDay to = new TimeDay();
    public short state;
    public short repeat;
    public int action;
    public int oldState;

    public TimeActionBean() {
    }

    protected TimeActionBean(Parcel in) {
        size = in.readInt();
        from.hour = in.readByte();
        from.minute = in.readByte();
        from.second = in.readByte();
        from.reserved = in.readByte();
        to.hour = in.readByte();
        to.minute = in.readByte();
        to.second = in.readByte();
        to.reserved = in.readByte();
        state = (short) in.readInt();
        repeat = (short) in.readInt();
        action = in.readInt();
        oldState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size);
        dest.writeByte(from.hour);
        dest.writeByte(from.minute);
        dest.writeByte(from.second);
        dest.writeByte(from.reserved);
        dest.writeByte(to.hour);
        dest.writeByte(to.minute);
        dest.writeByte(to.second);
        dest.writeByte(to.reserved);
        dest.writeInt(state);
        dest.writeInt(repeat);
        dest.writeInt(action);
        dest.writeInt(oldState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeActionBean> CREATOR = new Creator<TimeActionBean>() {
        @Override
        public TimeActionBean createFromParcel(Parcel in) {
            return new TimeActionBean(in);
        }

        @Override
        public TimeActionBean[] newArray(int size) {
            return new TimeActionBean[size];
        }
    };
}
