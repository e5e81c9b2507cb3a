/*
 * Holds one alert message filter tag with its name, type, retention day counts and status, and
 * passes between Android components as a Parcelable. Only tag and tag_name travel through the
 * parcel, so the other fields fall back to their defaults on the receiving side.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlertMessageFilterBean implements Parcelable {
    private String tag;
    private String tag_name;
    /**
     * Defaults when nothing is set: 0 lock days, 30 save days and status 1.
     */
    private int lock_days = 0;
    private int save_days = 30;
    private int status = 1;
    private String tag_type;

    public int getLock_days() {
        return lock_days;
    }

    public void setLock_days(int lock_days) {
        this.lock_days = lock_days;
    }

    public int getSave_days() {
        return save_days;
    }

    public void setSave_days(int save_days) {
        this.save_days = save_days;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getTag_type() {
        return tag_type;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public boolean isAiType() {
        // Matches the exact lowercase value "ai"; a null tag_type returns false because equals is
        // called on the literal.
        return "ai".equals(tag_type);
    }

    @Override
    public String toString() {
        // Prints only tag, tag_name and save_days; lock_days, status and tag_type are left out.
        return "MessageFilterBean{" +
                "tag='" + tag + '\'' +
                ", tag_name='" + tag_name + '\'' +
                ", save_days='" + save_days + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only tag and tag_name are written, and the Parcel constructor must read them back in
        // this same order. An unparcelled copy therefore has lock_days 0, save_days 30, status 1
        // and tag_type null.
        dest.writeString(this.tag);
        dest.writeString(this.tag_name);
    }

    public AlertMessageFilterBean() {
    }

    public AlertMessageFilterBean(Parcel in) {
        this.tag = in.readString();
        this.tag_name = in.readString();
    }

    public static final Parcelable.Creator<AlertMessageFilterBean> CREATOR = new Parcelable.Creator<AlertMessageFilterBean>() {
        @Override
        public AlertMessageFilterBean createFromParcel(Parcel source) {
            return new AlertMessageFilterBean(source);
        }

        @Override
        public AlertMessageFilterBean[] newArray(int size) {
            return new AlertMessageFilterBean[size];
        }
    };
}
