package com.welveto.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A guard zone's plan: flag 0 closed, 1 all day, 2 a custom window (start/end "HH:mm" on the days
 * of the week mask, bit 0 first), and the event types it reports.
 */
public class DefenceBean implements Parcelable {
    private int flag;
    private int eventMask;
    private String startTime;
    private String endTime;
    private int weekDays;

    public DefenceBean() {
    }

    protected DefenceBean(Parcel in) {
        flag = in.readInt();
        eventMask = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        weekDays = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flag);
        dest.writeInt(eventMask);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(weekDays);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DefenceBean> CREATOR = new Creator<DefenceBean>() {
        @Override
        public DefenceBean createFromParcel(Parcel in) {
            return new DefenceBean(in);
        }

        @Override
        public DefenceBean[] newArray(int size) {
            return new DefenceBean[size];
        }
    };

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isClosed() {
        return flag == 0;
    }

    public int getEventMask() {
        return eventMask;
    }

    public void setEventMask(int eventMask) {
        this.eventMask = eventMask;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(int weekDays) {
        this.weekDays = weekDays;
    }
}
