/*
 * Holds a do-not-disturb window as an on/off string plus start and end times in five-character
 * "HH:mm" text, and parcels the three strings in order. buildUndisturbedBean checks the times
 * before switching the window on. When they do not fit, it falls back to an "off" bean with no
 * times.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolin.base.toolkit.StringUtils;

public class UndisturbedBean implements Parcelable {

    private String on_off;
    private String start;      //防打扰开始时间   12:00
    private String end;        //防打扰结束时间   21:00

    public UndisturbedBean() {
    }

    /**
     * Empty strings, or strings without a colon, give "off" with null start and end, whatever open
     * is. A leading "+" is stripped, so "+08:30" becomes "08:30". After that, both times must be
     * exactly five characters, so "8:30" is rejected as "off". Only a valid pair takes on or off
     * from open and keeps its times.
     */
    public static UndisturbedBean buildUndisturbedBean(String start, String end, boolean open) {
        UndisturbedBean bean = new UndisturbedBean();
        if (StringUtils.isEmpty(start) || StringUtils.isEmpty(end) || !start.contains(":") || !end.contains(":")) {
            bean.setOn_off("off");
            return bean;
        }
        if (start.startsWith("+")) {
            // replace removes every plus sign in the string, not only the leading one.
            start = start.replace("+", "");
        }
        if (end.startsWith("+")) {
            end = end.replace("+", "");
        }
        if (start.length() != 5 || end.length() != 5) {
            bean.setOn_off("off");
            return bean;
        }
        bean.setOn_off(open ? "on" : "off");
        bean.setStart(start);
        bean.setEnd(end);
        return bean;
    }

    public String getEnd() {
        return end;
    }

    public String getOn_off() {
        return on_off;
    }

    public String getStart() {
        return start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setOn_off(String on_off) {
        this.on_off = on_off;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.on_off);
        dest.writeString(this.start);
        dest.writeString(this.end);
    }

    public UndisturbedBean(Parcel in) {
        this.on_off = in.readString();
        this.start = in.readString();
        this.end = in.readString();
    }

    public static final Creator<UndisturbedBean> CREATOR = new Creator<UndisturbedBean>() {
        @Override
        public UndisturbedBean createFromParcel(Parcel source) {
            return new UndisturbedBean(source);
        }

        @Override
        public UndisturbedBean[] newArray(int size) {
            return new UndisturbedBean[size];
        }
    };
}
