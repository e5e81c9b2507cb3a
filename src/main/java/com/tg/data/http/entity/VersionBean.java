/*
 * Carries version and firmware fields as five strings and passes them through an Android Parcel.
 * writeToParcel and the Parcel constructor use the same field order, and CREATOR calls that
 * constructor when a Parcel is read back.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionBean implements Parcelable {
    private String version_code;
    private String version_no;
    private String firmware_id;
    private String update_time;
    private String content;

    public String getContent() {
        return content;
    }

    public String getFirmware_id() {
        return firmware_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getVersion_no() {
        return version_no;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFirmware_id(String firmware_id) {
        this.firmware_id = firmware_id;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public void setVersion_no(String version_no) {
        this.version_no = version_no;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order version_code, version_no, firmware_id, update_time, content. The Parcel
     * constructor must read in this order, and null strings come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version_code);
        dest.writeString(this.version_no);
        dest.writeString(this.firmware_id);
        dest.writeString(this.update_time);
        dest.writeString(this.content);
    }

    public VersionBean() {
    }

    /**
     * Mirrors writeToParcel field by field. Reordering one side alone shifts every later value
     * into the wrong field.
     */
    public VersionBean(Parcel in) {
        this.version_code = in.readString();
        this.version_no = in.readString();
        this.firmware_id = in.readString();
        this.update_time = in.readString();
        this.content = in.readString();
    }

    /**
     * Lets Parcel readers rebuild the bean. newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<VersionBean> CREATOR = new Creator<VersionBean>() {
        @Override
        public VersionBean createFromParcel(Parcel source) {
            return new VersionBean(source);
        }

        @Override
        public VersionBean[] newArray(int size) {
            return new VersionBean[size];
        }
    };
}
