/*
 * Describes one time zone choice, pairing an offset label with a zone name and a selected marker,
 * and parcels those three values. The static getTimeZone builds a comma-joined string from the
 * toolkit's time-zone value and the device's default zone ID, and it does not depend on any
 * instance.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolin.base.toolkit.DateUtil;
import com.tg.appcommon.android.TGLog;

import java.util.TimeZone;

public class TimeZoneBean implements Parcelable {

    private String time;  //当前选中时间时区 GTM+0000
    private String zone;    //具体时区名称 Europe/London
    private int selected;

    public static String getTimeZone() {
        // The result is the DateUtil value, a comma, then the default zone ID, shaped like
        // "<DateUtil value>,Europe/London". It is logged before being returned.
        String result = String.format("%s,%s", DateUtil.getTimeZone(), TimeZone.getDefault().getID());
        TGLog.i("getTimeZone", "loadAdvert result = " + result);
        return result;
    }

    public int getSelected() {
        return selected;
    }

    public String getTime() {
        return time;
    }

    public String getZone() {
        return zone;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.zone);
        dest.writeInt(this.selected);
    }

    public TimeZoneBean() {
    }

    public TimeZoneBean(Parcel in) {
        this.time = in.readString();
        this.zone = in.readString();
        this.selected = in.readInt();
    }

    public static final Creator<TimeZoneBean> CREATOR = new Creator<TimeZoneBean>() {
        @Override
        public TimeZoneBean createFromParcel(Parcel source) {
            return new TimeZoneBean(source);
        }

        @Override
        public TimeZoneBean[] newArray(int size) {
            return new TimeZoneBean[size];
        }
    };
}
