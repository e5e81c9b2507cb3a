/*
 * One notification type inside NotifyDataBean: a tag, an on/off status and a display name. It is
 * parcelled so the settings list can move between Android components.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyItemBean implements Parcelable {
    private String tag;
    private boolean status;
    private String tag_name;

    /**
     * NotifyDataBean.setPush_params uses this to add items by tag only, so status starts false and
     * tag_name starts null.
     */
    public NotifyItemBean() {
    }

    public NotifyItemBean(Parcel in) {
        tag = in.readString();
        // The boolean travels as one byte, and any nonzero byte reads back as true, matching the 1
        // or 0 written in writeToParcel.
        status = in.readByte() != 0;
        tag_name = in.readString();
    }

    public String getTag() {
        return tag;
    }

    public String getTag_name() {
        return tag_name;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    @Override
    public String toString() {
        return "NotifyItemBean{" +
                "tag='" + tag + '\'' +
                ", status=" + status +
                ", tag_name='" + tag_name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor: tag, status, tag_name.
        dest.writeString(tag);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeString(tag_name);
    }

    public static final Creator<NotifyItemBean> CREATOR = new Creator<NotifyItemBean>() {
        @Override
        public NotifyItemBean createFromParcel(Parcel in) {
            return new NotifyItemBean(in);
        }

        @Override
        public NotifyItemBean[] newArray(int size) {
            return new NotifyItemBean[size];
        }
    };
}
